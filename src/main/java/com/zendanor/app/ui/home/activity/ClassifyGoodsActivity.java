/*
 * Shows the sub-categories of one category as scrollable tabs, led by a "全部" tab for the parent
 * itself. onCreate reads upId (default 0) and title, binds the views, and fetches
 * /webapp/category/list with that upId through XHttp. onSuccess parses each entry of the reply's
 * list array into a Category, builds index-aligned name and id lists, and calls initTab. initTab
 * puts the parent's page first and one CategoryGoodsItems page per sub-category after it, so
 * sub-category i sits at page i + 1.
 */
package com.zendanor.app.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.app.bean.Category;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.ui.home.fragment.CategoryGoodsItems;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.utils.DensityUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.tabbar.TabSegment;

import java.util.ArrayList;
import java.util.List;

public class ClassifyGoodsActivity extends AppCompatActivity {
    private TitleBar titleBar;
    private TabSegment mTabSegment;
    private ViewPager mContentViewPager;
    private int upId;
    private String title;
    private List<Category> categories;
    private List<String> tabNames;
    private List<Integer> cIds;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the same layout and view ids as ClassifyActivity.
        setContentView(R.layout.activity_classify);
        Intent intent = getIntent();
        // Used both as the query parameter for the sub-category list and as the id of the leading
        // "全部" page.
        upId = intent.getIntExtra("upId", 0);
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
        XHttp.get("/webapp/category/list?upId=" + upId).execute(new SimpleCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) throws Throwable {
                // Logs the whole reply under the "response" tag before parsing.
                Log.d("response", new Gson().toJson(result));
                categories = new ArrayList<>();
                // The reply must hold a "list" array; each element must be a JSON object, or
                // getAsJsonObject throws.
                JsonArray jsonArray = result.getAsJsonArray("list");
                for (int i=0; i<jsonArray.size(); i++) {
                    // Gson maps each element onto Category by field name, giving the cName and cId
                    // read below.
                    Category category = new Gson().fromJson(jsonArray.get(i).getAsJsonObject(), Category.class);
                    categories.add(category);
                }
                tabNames = new ArrayList<>();
                cIds = new ArrayList<>();
                // tabNames and cIds stay index-aligned, which initTab relies on.
                for (int i=0; i<categories.size(); i++) {
                    tabNames.add(categories.get(i).getcName());
                    cIds.add(categories.get(i).getcId());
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
        // first tab shows all goods of the parent category
        CategoryGoodsItems allGoodsItems = new CategoryGoodsItems(upId);
        fragmentList.add(allGoodsItems);
        mTabSegment.addTab(new TabSegment.Tab("全部"));
        // The loop starts after the "全部" page, so with three sub-categories there are four pages
        // and the one at index 1 shows on page 2.
        for (int i=0; i<tabNames.size(); i++) {
            // Each sub-category page is built around its own id, taken from cIds at the same index
            // as its tab name.
            CategoryGoodsItems goodsItems = new CategoryGoodsItems(cIds.get(i));
            fragmentList.add(goodsItems);
            mTabSegment.addTab(new TabSegment.Tab(tabNames.get(i)));
        }
        BaseFragmentPagerAdapter mPagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        mContentViewPager.setAdapter(mPagerAdapter);
        // Keeps up to two pages on each side of the current one alive, including the leading "全部"
        // page.
        mContentViewPager.setOffscreenPageLimit(2);
        // 15 dp is converted to pixels once and used for both the tab gap and the bar's side
        // padding.
        final int space = DensityUtils.dp2px(this, 15);
        mTabSegment.setHasIndicator(true);
        mTabSegment.setMode(TabSegment.MODE_SCROLLABLE);
        mTabSegment.setItemSpaceInScrollMode(space);
        // Links the hand-added tabs to the pager; tab and page counts match because both include
        // the leading "全部" entry.
        mTabSegment.setupWithViewPager(mContentViewPager, false);
        mTabSegment.setPadding(space, 0, space, 0);
    }

    /**
     * Returns the prebuilt fragments from the list filled in initTab, and its page count includes
     * the leading "全部" page.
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
