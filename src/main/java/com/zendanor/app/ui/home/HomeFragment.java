/*
 * Home screen with a search bar, a QR-scan button and a scrollable tab strip tied to a ViewPager.
 * onCreateView inflates the layout, initView wires the listeners, and initData asks the server for
 * the top-level categories. Only when that answer arrives does initTab add a fixed "推荐" page and
 * then one page per category, so the strip and pager stay empty until then, and for good if the
 * request fails. The scan comes back through onActivityResult under request code 1, and only http
 * links in it are opened.
 */
package com.zendanor.app.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.app.utils.Utils;
import com.zendanor.app.utils.XToastUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.ui.home.activity.SearchActivity;
import com.zendanor.app.ui.home.fragment.ClassifyFragment;
import com.zendanor.app.ui.home.fragment.IndexFragment;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xqrcode.XQRCode;
import com.xuexiang.xui.utils.DensityUtils;
import com.xuexiang.xui.utils.StatusBarUtils;
import com.xuexiang.xui.widget.dialog.LoadingDialog;
import com.xuexiang.xui.widget.tabbar.TabSegment;
import com.xuexiang.xutil.app.ActivityUtils;
import com.xuexiang.xutil.common.StringUtils;
import com.xuexiang.xutil.tip.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    private View view;
    /**
     * tabNames and cIds are parallel lists, filled together so that index i in both is the same
     * category; both are null until the category answer arrives.
     */
    private List<String> tabNames;//分类
    private List<Integer> cIds;//分类Id
    private ViewPager mContentViewPager;
    private TabSegment mTabSegment;
    private LoadingDialog mLoadingDialog;
    /**
     * Index of the last selected tab, compared with the new one to tell the direction of movement.
     */
    private int offsetIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        initView();
        initData();
        return view;
    }

    private void initView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The top margin is the status bar height plus 20px.
        layoutParams.setMargins(0, StatusBarUtils.getStatusBarHeight(getContext()) + 20, 0, 0);
        view.findViewById(R.id.home_search_bar).setLayoutParams(layoutParams);//搜索栏下移到状态栏之下
        view.findViewById(R.id.btn_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 is the value onActivityResult checks before reading the scan
                // result.
                XQRCode.startScan(HomeFragment.this, 1, R.style.XQRCodeTheme_Custom);
            }
        });
        view.findViewById(R.id.edt_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.startActivity(SearchActivity.class, "index", 0);
            }
        });
        mTabSegment = view.findViewById(R.id.tabSegment);
        mContentViewPager = view.findViewById(R.id.contentViewPager);
        mTabSegment.addOnTabSelectedListener(new TabSegment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                // Tab indexes count the "推荐" tab, but tabNames does not. With 10 categories
                // there are 11 tabs, and moving left scrolls the strip back only for indexes below
                // 7. Moving right past index 3 scrolls it forward by 150px.
                if (index > 3 && offsetIndex < index) {
                    mTabSegment.smoothScrollBy(150, 0);
                }
                if (index < tabNames.size() - 3 && offsetIndex > index) {
                    mTabSegment.smoothScrollBy(-150, 0);
                }
                // offsetIndex remembers the last selected tab, so the next selection can tell
                // which way the user moved. This listener fires only after initTab, when
                // tabNames is already set.
                offsetIndex = index;
            }

            @Override
            public void onTabUnselected(int index) {

            }

            @Override
            public void onTabReselected(int index) {

            }

            @Override
            public void onDoubleTap(int index) {

            }
        });
    }

    private void initData() {
        HomeApi.getCategoryList(new SimpleCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) throws Throwable {
                // The user may have left the home screen before the answer came.
                if (!isAdded()) {
                    return;
                }
                tabNames = new ArrayList<String>();
                cIds = new ArrayList<Integer>();
                // The answer must hold a "list" array whose objects carry "cName" and "cId"; tabs
                // follow the array order.
                JsonArray list = response.getAsJsonArray("list");
                for (int i = 0; i < list.size(); i++) {
                    JsonObject asJsonObject = list.get(i).getAsJsonObject();
                    tabNames.add(asJsonObject.get("cName").getAsString());
                    cIds.add(asJsonObject.get("cId").getAsInt());
                }
                // Runs only on success; onError just shows a toast and builds no tabs.
                initTab();
            }

            @Override
            public void onError(ApiException e) {
                XToastUtils.error(e.getDisplayMessage());
            }
        });
    }

    private void initTab() {
        List<Fragment> fragments = new ArrayList<>();
        // The "推荐" page sits at position 0, so category i is at pager and tab position i + 1.
        fragments.add(new IndexFragment());
        mTabSegment.addTab(new TabSegment.Tab("推荐"));
        for (int i = 0; i < tabNames.size(); i++) {
            fragments.add(new ClassifyFragment(cIds.get(i), tabNames.get(i)));
            mTabSegment.addTab(new TabSegment.Tab(tabNames.get(i)));
        }
        // The child fragment manager is used because these pages live inside this fragment.
        BaseFragmentPagerAdapter mBaseFragmentPagerAdapter = new BaseFragmentPagerAdapter(getChildFragmentManager(), fragments);
        mContentViewPager.setAdapter(mBaseFragmentPagerAdapter);
        // Keeps up to two pages on each side of the current one alive, so moving between nearby
        // tabs does not rebuild them.
        mContentViewPager.setOffscreenPageLimit(2);
        int spacing = DensityUtils.dp2px(getContext(), 15);
        mTabSegment.setHasIndicator(true);
        mTabSegment.setMode(TabSegment.MODE_SCROLLABLE);
        mTabSegment.setItemSpaceInScrollMode(spacing);
        // The adapter gives no page titles, so the labels are the tabs added above, in the same
        // order as the fragments.
        mTabSegment.setupWithViewPager(mContentViewPager, false);
        mTabSegment.setPadding(spacing, 0, spacing, 0);
    }

    /**
     * Serves a fixed list of pages; getCount is the list size and getItem returns the page at that
     * position.
     */
    private class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public BaseFragmentPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        /**
         * This constructor is the one initTab uses, and it keeps the caller's list as is.
         */
        public BaseFragmentPagerAdapter(@NonNull FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scan started with request code 1 is handled here, and only when it ends with
        // RESULT_OK.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                //处理扫描结果
                handleScanResult(data);
            }
        }
    }

    private void handleScanResult(Intent data) {
        if (null != data) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // result_type 1 carries the decoded text in result_data, and 2 means decoding failed;
            // any other value is ignored.
            if (bundle.getInt("result_type") == 1) {
                String content = bundle.getString("result_data");
                // Scanned content that is not a link is dropped without any message.
                if (isWeb(content)) {
                    Utils.goWeb(getContext(), content);
                }
            } else if (bundle.getInt("result_type") == 2) {
                ToastUtils.toast("解析二维码失败", Toast.LENGTH_LONG);
            }
        }
    }

    private boolean isWeb(String str) {
        if (StringUtils.isEmpty(str) || (!str.startsWith("http") && !str.startsWith("https"))) {
            return false;
        }
        return true;
    }
}
