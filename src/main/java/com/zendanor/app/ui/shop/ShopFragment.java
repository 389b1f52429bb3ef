/*
 * Builds the shop tab page: a search bar with a QR scan button, and a scrollable tab strip linked
 * to a ViewPager. initView wires up the buttons and the tab scroll behaviour. initData then
 * fetches the shop categories into two parallel lists, tabNames and cIds, and only then does
 * initTab create one NearShopFragment and one tab per category. The scan button starts XQRCode
 * with request code 1, and onActivityResult sends a successful result to handleScanResult, which
 * opens web links.
 */
package com.zendanor.app.ui.shop;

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
import com.zendanor.app.ui.shop.fragment.NearShopFragment;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xqrcode.XQRCode;
import com.xuexiang.xui.utils.DensityUtils;
import com.xuexiang.xui.utils.StatusBarUtils;
import com.xuexiang.xui.widget.tabbar.TabSegment;
import com.xuexiang.xutil.app.ActivityUtils;
import com.xuexiang.xutil.common.StringUtils;
import com.xuexiang.xutil.tip.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopFragment extends Fragment {

    private View view;
    /**
     * 标题
     */
    private TabSegment mTabSegment;
    /**
     * 内容
     */
    private ViewPager mContentViewPager;
    /**
     * tab偏移
     */
    private int offsetIndex = 0;
    private List<String> tabNames;
    private List<Integer> cIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_shop, container, false);
        initView();
        initData();
        return view;
    }

    private void initView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin is the status bar height plus 20 px, so the search bar sits below the
        // status bar.
        params.setMargins(0, StatusBarUtils.getStatusBarHeight(getContext()) + 20, 0, 0);
        view.findViewById(R.id.shop_search_bar).setLayoutParams(params);
        //扫描二维码
        view.findViewById(R.id.shop_btn_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the one that onActivityResult checks for.
                XQRCode.startScan(ShopFragment.this, 1, R.style.XQRCodeTheme_Custom);
            }
        });
        //搜索跳转
        view.findViewById(R.id.shop_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search screen with an "index" extra of 1.
                ActivityUtils.startActivity(SearchActivity.class, "index", 1);
            }
        });

        mTabSegment = view.findViewById(R.id.shop_tabSegment);
        mContentViewPager = view.findViewById(R.id.shop_contentViewPager);

        mTabSegment.addOnTabSelectedListener(new TabSegment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                // Moving forward to a tab past index 3 scrolls the strip 150 px right; for
                // example, with 10 tabs, going from 4 to 5 scrolls right.
                if (index > 3 && offsetIndex < index) {
                    mTabSegment.smoothScrollBy(150, 0);
                }
                // Moving backward to a tab below size minus 3 scrolls 150 px left; with 10 tabs,
                // going from 6 to 5 (5 < 7) scrolls left.
                if (index < tabNames.size() - 3 && offsetIndex > index) {
                    mTabSegment.smoothScrollBy(-150, 0);
                }
                // Keeps the last selected index so the next selection can tell its direction.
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
        ShopApi.getCategoryList(new SimpleCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) throws Throwable {
               // The two lists are filled together, so the name and the category id at the same
               // index belong to the same category.
               tabNames = new ArrayList<>();
                cIds= new ArrayList<>();
                JsonArray jsonArray = response.getAsJsonArray("list");
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                    tabNames.add(jsonObject.get("cName").getAsString());
                    cIds.add(jsonObject.get("cId").getAsInt());
                }
                // Tabs and pages are built only after the categories arrive.
                initTab();
            }

            @Override
            public void onError(ApiException e) {
                // On failure a toast shows the error and no tabs are created.
                XToastUtils.error(e.getDisplayMessage());
            }
        });
    }

    private void initTab() {
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < tabNames.size(); i++){
            //给ViewPager添加页面
            fragments.add(NearShopFragment.newInstance(cIds.get(i)));
            //设置TabSegment表头
            TabSegment.Tab tab = new TabSegment.Tab(tabNames.get(i));
            mTabSegment.addTab(tab);
        }
        // Child fragment manager, since the pages are nested inside this fragment.
        BaseFragmentPagerAdapter pagerAdapter = new BaseFragmentPagerAdapter(getChildFragmentManager(), fragments);
        mContentViewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side of the current one alive.
        mContentViewPager.setOffscreenPageLimit(2);

        // 15 dp converted to pixels, used both for the space between items and for the strip's
        // side padding.
        int space = DensityUtils.dp2px(getContext(), 15);
        //显示指示器
        mTabSegment.setHasIndicator(true);
        mTabSegment.setMode(TabSegment.MODE_SCROLLABLE);
        mTabSegment.setItemSpaceInScrollMode(space);
        // Passing false keeps the tabs added above instead of taking titles from the adapter,
        // which defines no page titles.
        mTabSegment.setupWithViewPager(mContentViewPager, false);
        mTabSegment.setPadding(space, 0, space, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the scan request, and only when it finished with RESULT_OK.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            handleScanResult(data);
        }
    }

    private void handleScanResult(Intent data) {
        if (null != data) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // result_type 1 carries the decoded text in result_data; 2 means decoding failed; any
            // other value is ignored.
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_data");
                // Text that does not look like a web link is dropped with no message.
                if (isWeb(result)) {
                    Utils.goWeb(getContext(), result);
                }
            } else if (bundle.getInt("result_type") == 2) {
                ToastUtils.toast("解析二维码失败", Toast.LENGTH_LONG);
            }
        }
    }

    private boolean isWeb(String result) {
        // True only for non-empty text that starts with "http".
        return !StringUtils.isEmpty(result) && (result.startsWith("http") || result.startsWith("https"));
    }

    /**
     * Serves a fixed list of fragments built ahead of time; the tab count and the page count both
     * come from that same list.
     */
    private class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> mDataList;

        public BaseFragmentPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        public BaseFragmentPagerAdapter(FragmentManager fm, List<Fragment> dataList) {
            super(fm);
            mDataList = dataList;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for the position is already in
            // the manager, so the prebuilt instance is reused.
            return mDataList.get(position);
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }
    }

}
