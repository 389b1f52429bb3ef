/*
 * Shows the brands under one parent category as scrollable tabs, one GoodsItems page per brand.
 * onCreate reads parentId (default 0) and title from the intent, binds the views, then requests
 * the brand list from HomeApi. onSuccess turns the brands into index-aligned name and id lists and
 * calls initTab. initTab builds one fragment and one tab per brand and links the tab bar to the
 * ViewPager, so tabs exist only after a successful response.
 */
package com.zendanor.app.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.app.bean.Brand;
import com.zendanor.app.R;
import com.zendanor.app.ui.home.HomeApi;
import com.zendanor.app.ui.home.fragment.GoodsItems;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.utils.DensityUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.tabbar.TabSegment;

import java.util.ArrayList;
import java.util.List;

public class ClassifyActivity extends AppCompatActivity {
    private TitleBar titleBar;
    private TabSegment mTabSegment;
    private ViewPager mContentViewPager;
    private int parentId;
    private String title;
    private List<Brand> brandList;
    private List<String> tabNames;
    private List<Integer> bIds;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify);
        Intent intent = getIntent();
        // Sent to HomeApi to pick which brands are listed; 0 is used when the intent carries no
        // value.
        parentId = intent.getIntExtra("parentId", 0);
        title = intent.getStringExtra("title");
        initView();
        initData();
    }

    private void initView() {
        titleBar = findViewById(R.id.classify_titlebar);
        titleBar.setTitle(title);
        titleBar.setLeftClickListener(view -> finish());
        mTabSegment = findViewById(R.id.classify_tabSegment);
        mContentViewPager = findViewById(R.id.classify_contentViewPager);
    }

    private void initData() {
        HomeApi.getBrandCategoryList(parentId, new SimpleCallBack<List<Brand>>() {
            @Override
            public void onSuccess(List<Brand> result) throws Throwable {
                brandList = result;
                tabNames = new ArrayList<>();
                bIds = new ArrayList<>();
                // tabNames and bIds are filled in the same order, so index i refers to the same
                // brand in both.
                for (int i = 0; i < brandList.size(); i++) {
                    tabNames.add(brandList.get(i).getbName());
                    bIds.add(brandList.get(i).getbId());
                }
                initTab();
            }

            @Override
            public void onError(ApiException e) {

            }
        });
    }

    private void initTab() {
        List<Fragment> fragmentList = new ArrayList<>();
        // Fragments and tabs are appended in the same loop, so tab i always shows page i.
        for (int i=0; i<tabNames.size(); i++) {
            // Each page is built around a single brand id taken from bIds at the same index as its
            // tab name.
            GoodsItems goodsItems = new GoodsItems(bIds.get(i));
            fragmentList.add(goodsItems);
            mTabSegment.addTab(new TabSegment.Tab(tabNames.get(i)));
        }
        BaseFragmentPagerAdapter mPagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        mContentViewPager.setAdapter(mPagerAdapter);
        // Keeps up to two pages on each side of the current one alive, so nearby brand pages are
        // not rebuilt on every swipe.
        mContentViewPager.setOffscreenPageLimit(2);
        // 15 dp is converted to pixels once and used both as the gap between tabs and as the bar's
        // side padding.
        final int space = DensityUtils.dp2px(this, 15);
        mTabSegment.setHasIndicator(true);
        mTabSegment.setMode(TabSegment.MODE_SCROLLABLE);
        mTabSegment.setItemSpaceInScrollMode(space);
        // Tabs were added by hand above; this ties the bar to the pager so selecting a tab and
        // swiping stay in step.
        mTabSegment.setupWithViewPager(mContentViewPager, false);
        mTabSegment.setPadding(space, 0, space, 0);
    }

    /**
     * Serves pages from a fixed list of fragments built in initTab; getItem returns the prebuilt
     * fragment instead of creating one, and the count is the list size.
     */
    private class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> mDataList;

        public BaseFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public BaseFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            mDataList = list;
        }

        @Override
        public Fragment getItem(int i) {
            return mDataList.get(i);
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }
    }
}
