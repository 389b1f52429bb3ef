package com.zendanor.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zendanor.app.ui.chat.ChatFragment;
import com.zendanor.app.ui.home.HomeFragment;
import com.zendanor.app.ui.mine.MineFragment;
import com.zendanor.app.ui.shop.ShopFragment;
import com.zendanor.app.ui.shopList.ShopListFragment;

/**
 * The launcher: a bottom navigation over the five tabs (home, shops, cart, chat, mine).
 */
public class MainActivity extends AppCompatActivity {

    private final Fragment[] fragments = {new HomeFragment(), new ShopFragment(), new ShopListFragment(),
            new ChatFragment(), new MineFragment()};
    private Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navigation = findViewById(R.id.main_navigation);
        navigation.setOnNavigationItemSelectedListener(item -> {
            showTab(item.getOrder());
            return true;
        });
        showTab(0);
    }

    private void showTab(int index) {
        Fragment fragment = fragments[index];
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.main_container, fragment);
        }
        transaction.commitNow();
        current = fragment;
    }
}
