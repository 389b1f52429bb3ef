/*
 * Shows orders in five tabs, each an OrderFragment built with its tab index and paged through a
 * ViewPager linked to an EasyIndicator. The intent extra "status" picks which tab opens first.
 */
package com.zendanor.app.ui.mine.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.app.R;
import com.zendanor.app.ui.mine.fragment.OrderFragment;
import com.xuexiang.xui.adapter.FragmentAdapter;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.tabbar.EasyIndicator;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends AppCompatActivity {
    /**
     * The tab index comes from the "status" extra and defaults to 0, the first tab.
     */
    private int status;
    private ViewPager viewPager;
    private EasyIndicator easyIndicator;
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        status = getIntent().getIntExtra("status",0);
        initView();
        initTab();
    }

    private void initView() {
        TitleBar titleBar = findViewById(R.id.order_titlebar);
        titleBar.setLeftClickListener(view -> finish());

        viewPager = findViewById(R.id.order_view_pager);
        easyIndicator = findViewById(R.id.easy_indicator);
    }

    private void initTab() {
        String[] titles = new String[]{"全部","待付款","待发货","待收货","待评价"};
        for (int i = 0; i < titles.length; i++) {
            // Each constructor receives its position i, so titles and fragments must stay in the
            // same order.
            fragments.add(new OrderFragment(i));
        }
        easyIndicator.setTabTitles(titles);
        easyIndicator.setTabTitles(titles);
        easyIndicator.setViewPager(viewPager, new FragmentAdapter(getSupportFragmentManager(), fragments));
        // Keeps two pages on each side of the current one alive instead of recreating them when
        // swiping.
        viewPager.setOffscreenPageLimit(2);
        // The tab is selected after the adapter is attached; for example, status 2 opens the third
        // tab.
        viewPager.setCurrentItem(status);
    }
}
