/*
 * Shows a user's bargain orders as five tabs. Five BargainOrderFragment pages, each built with its
 * tab index, are bound to a ViewPager through EasyIndicator. The tab opened first comes from the
 * "status" intent extra. onCreate inflates the layout and reads that extra before initView looks
 * up the views and initTab wires them, so this order has to stay.
 */
package com.zendanor.app.ui.bargain.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.app.R;
import com.zendanor.app.ui.bargain.fragment.BargainOrderFragment;
import com.xuexiang.xui.adapter.FragmentAdapter;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.tabbar.EasyIndicator;

import java.util.ArrayList;
import java.util.List;

public class BargainOrderActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private EasyIndicator easyIndicator;
    private List<Fragment> fragments = new ArrayList<>();
    private int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bargain_order);
        // Defaults to 0, the first tab, when the caller passes no "status". The value is used
        // directly as a page index, so callers should pass 0 to 4.
        status = getIntent().getIntExtra("status",0);
        initView();
        initTab();
    }

    private void initView() {
        TitleBar order_titlebar = findViewById(R.id.order_titlebar);
        order_titlebar.setLeftClickListener(view -> finish());
        viewPager=findViewById(R.id.order_view_pager);
        easyIndicator=findViewById(R.id.easy_indicator);
    }

    private void initTab(){
        String[] strings = new String[]{"全部","砍价中","已完成","待收货","待评价"};
        // The loop count matches the five titles, so fragment i sits under title i and receives i
        // as its index.
        for (int i = 0; i < 5; i++) {
            fragments.add(new BargainOrderFragment(i));
        }
        easyIndicator.setTabTitles(strings);
        easyIndicator.setTabTitles(strings);
        easyIndicator.setViewPager(viewPager, new FragmentAdapter(getSupportFragmentManager(),fragments));
        // Keeps up to two pages on each side of the visible one alive instead of recreating them
        // while swiping.
        viewPager.setOffscreenPageLimit(2);
        // Runs after the adapter is attached, so the index selects an existing page.
        viewPager.setCurrentItem(status);
    }
}
