/*
 * Shows one shop's page, identified by the "mId" intent extra: the shop name in the title bar, a
 * follow toggle, one scrollable tab per product category, and a share sheet. initView binds the
 * views, then initData requests the shop info and, only when that succeeds, the category list,
 * which initTab turns into tabs and ShopInfoFragment pages. The fields filled from the shop info
 * (shopName, showImg, shopImgUrl) are read later by initTab and by the share sheet. Following and
 * unfollowing rebuild the title bar action each time, and onDestroy reverts the status bar and
 * back-icon styling set on creation.
 */
package com.zendanor.app.ui.shop.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.Utils;
import com.zendanor.app.utils.WxShareUtils;
import com.zendanor.app.utils.XToastUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.ui.shop.ShopApi;
import com.zendanor.app.ui.shop.fragment.ShopInfoFragment;
import com.zendanor.app.widget.FontIconView;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.utils.DensityUtils;
import com.xuexiang.xui.utils.ResUtils;
import com.xuexiang.xui.utils.StatusBarUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.bottomsheet.BottomSheet;
import com.xuexiang.xui.widget.tabbar.TabSegment;

import java.util.ArrayList;
import java.util.List;

public class ShopActivity extends AppCompatActivity {
    /**
     * Shop id from the launching intent; it is sent with every request and used in each page and
     * the share link.
     */
    int mId;
    private TitleBar titleBar;
    private TabSegment mTabSegment;
    private ViewPager mContentViewPager;
    /**
     * mcIds and tabNames are filled in the same loop, so index i in one matches index i in the
     * other.
     */
    private List<Integer> mcIds;
    private List<String> tabNames;
    /**
     * Set from the shop info reply and used as the title and inside the share texts.
     */
    String shopName="";
    private FontIconView shop_share_btn;
    /**
     * Stays empty unless the shop info has a non-null "showPic"; it is passed only to the first
     * page.
     */
    private String showImg="";
    /**
     * When empty, the share sheet falls back to its fixed image.
     */
    private String shopImgUrl="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setBarTranslucent(this);
        setContentView(R.layout.activity_shop);
        StatusBarUtils.setStatusBarLightMode(this);
        // A missing extra gives 0, which is then sent as the shop id.
        mId=getIntent().getIntExtra("mId",0);
        // Must run before initData, because the reply callbacks write to titleBar and the tab
        // views.
        initView();
        initData();
    }

    private void initData() {
        // The category request is started only from inside this success callback, so showImg is
        // already set when initTab builds page 0. Failures of either request are ignored and leave
        // the page without a title, follow action or tabs.
        ShopApi.getShopInfo(mId, new SimpleCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jsonObject) throws Throwable {
                // "name", "collectedByCurrentUser" and "imgUrl" are read without null checks, so
                // each must be present and non-null in the reply.
                shopName=jsonObject.get("name").getAsString();
                titleBar.setTitle(shopName);
                boolean isCollected=jsonObject.get("collectedByCurrentUser").getAsBoolean();
                if (!jsonObject.get("showPic").isJsonNull()){
                    showImg=jsonObject.get("showPic").getAsString();
                }
                shopImgUrl=jsonObject.get("imgUrl").getAsString();
                // The first follow action reflects the server state; after that, collected
                // replaces it on every tap.
                if (isCollected){
                    titleBar.addAction(new TitleBar.TextAction("已关注") {
                        @Override
                        public void performAction(View view) {
                            collected(true);
                        }
                    });
                }else {
                    titleBar.addAction(new TitleBar.TextAction("+ 关注") {
                        @Override
                        public void performAction(View view) {
                            collected(false);
                        }
                    });
                }
                ShopApi.getShopCategory(mId, new SimpleCallBack<JsonArray>() {
                    @Override
                    public void onSuccess(JsonArray jsonArray) throws Throwable {
                        mcIds=new ArrayList<>();
                        tabNames=new ArrayList<>();
                        // Example: the reply [{mcId:7,name:"A"},{mcId:9,name:"B"}] gives mcIds
                        // [7,9] and tabNames ["A","B"]; an empty array leaves both lists empty.
                        for (int i=0;i<jsonArray.size();i++){
                            mcIds.add(jsonArray.get(i).getAsJsonObject().get("mcId").getAsInt());
                            tabNames.add(jsonArray.get(i).getAsJsonObject().get("name").getAsString());
                        }
                        // Called once per successful category reply; calling it again would add a
                        // second set of tabs to mTabSegment.
                        initTab();
                    }
                    @Override
                    public void onError(ApiException e) {

                    }
                });
            }

            @Override
            public void onError(ApiException e) {

            }
        });


    }

    /**
     * isCollected is the current follow state: true sends the delete request and false sends the
     * insert. The button and toast flip right away without waiting for the reply, and both
     * callbacks ignore the result.
     */
    private void collected(boolean isCollected) {
        // Clears the old action first so the title bar shows only one follow button. Each new
        // action calls collected with the opposite flag, so repeated taps alternate between delete
        // and insert.
        titleBar.removeAllActions();
        if (isCollected){
            // The user id comes from BeanData and is put straight into the query string together
            // with mId.
            XHttp.get("/webapp/collect/deleteMerchant?uId="+ BeanData.getUserInfo().getUserId()+"&mId="+mId).execute(new SimpleCallBack<Object>() {
                @Override
                public void onSuccess(Object o) throws Throwable {

                }

                @Override
                public void onError(ApiException e) {

                }
            });
            XToastUtils.success("已取消关注");
            titleBar.addAction(new TitleBar.TextAction("+ 关注") {
                @Override
                public void performAction(View view) {
                    collected(false);
                }
            });
        }else {
            XHttp.get("/webapp/collect/insertMerchant?uId="+ BeanData.getUserInfo().getUserId()+"&mId="+mId).execute(new SimpleCallBack<Object>() {
                @Override
                public void onSuccess(Object o) throws Throwable {

                }

                @Override
                public void onError(ApiException e) {

                }
            });
            titleBar.addAction(new TitleBar.TextAction("已关注") {
                @Override
                public void performAction(View view) {
                    collected(true);
                }
            });
            XToastUtils.success("关注成功");
        }
    }

    private void initView() {
        titleBar=findViewById(R.id.shop_titlebar);
        // Back in the title bar finishes the activity.
        titleBar.setLeftClickListener(v -> finish());
        titleBar.setImmersive(true);
        // The white back icon is wrapped and tinted black to show against the light status bar;
        // onDestroy tints it white again.
        Drawable drawable = DrawableCompat.wrap(ResUtils.getDrawable(this, R.drawable.xui_ic_navigation_back_white));
        DrawableCompat.setTint(drawable, Color.BLACK);
        titleBar.setLeftImageDrawable(drawable);
        mTabSegment =findViewById(R.id.shop_tabSegment);
        mContentViewPager=findViewById(R.id.shop_contentViewPager);
        shop_share_btn=findViewById(R.id.shop_share_btn);
        // The share sheet reads shopName and shopImgUrl when it opens, so it shows the fixed image
        // and an empty name if the shop info has not arrived yet.
        shop_share_btn.setOnClickListener(v -> {
            showSimpleBottomSheetGrid();
        });
    }

    /**
     * Page 0 is always the "推荐" page, with an empty category id and the show image. Page i+1 maps
     * to mcIds[i] and tabNames[i], so fragments and tabs must be added in the same order and in
     * equal numbers.
     */
    private void initTab() {
        List<Fragment> fragments = new ArrayList<>();
        // The recommendation page gets an empty category id and the show image.
        fragments.add(new ShopInfoFragment(mId,"",showImg));
        mTabSegment.addTab(new TabSegment.Tab("推荐"));
        for (int i=0;i<tabNames.size();i++){
            // Category ids are passed as strings, with an empty show image. For the example above
            // this builds three pages: "推荐", then "7" and "9".
            fragments.add(new ShopInfoFragment(mId,String.valueOf(mcIds.get(i)),""));
            mTabSegment.addTab(new TabSegment.Tab(tabNames.get(i)));
        }
        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        mContentViewPager.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one alive while swiping.
        mContentViewPager.setOffscreenPageLimit(2);
        // 15dp converted to pixels (30px at density 2.0), used both between tabs and as the left
        // and right padding.
        int space = DensityUtils.dp2px(this, 15);
        mTabSegment.setHasIndicator(true);
        mTabSegment.setMode(TabSegment.MODE_SCROLLABLE);
        mTabSegment.setItemSpaceInScrollMode(space);
        // The tabs were added by hand above; passing false keeps them instead of taking titles
        // from the adapter, which defines none.
        mTabSegment.setupWithViewPager(mContentViewPager, false);
        mTabSegment.setPadding(space,0,space,0);
    }

    private void showSimpleBottomSheetGrid() {
        // Fixed image used for the share thumbnail when the shop has no imgUrl.
        String img="https://img.shop.example/20210314/5ee15fb6.png";
        if (!shopImgUrl.isEmpty()){
            img=shopImgUrl;
        }
        // The click lambda can only capture an effectively final variable, so the chosen URL is
        // copied here.
        String finalImg = img;
        new BottomSheet.BottomGridSheetBuilder(this)
                .addItem(R.drawable.icon_more_operation_share_friend, "分享到微信", 0, 0)
                .addItem(R.drawable.icon_more_operation_share_moment, "分享到朋友圈", 1, 0)
                .setOnSheetItemClickListener((dialog, itemView) -> {
                    dialog.dismiss();
                    // The tag is the third argument given to addItem: 0 for the WeChat chat item
                    // and 1 for the Moments item.
                    switch ((int) itemView.getTag()) {
                        case 0:
                            //分享到微信
                            Glide.with(ShopActivity.this).asBitmap().load(finalImg).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    WxShareUtils
                                            .shareWeb(ShopActivity.this, "YOUR_WECHAT_APP_ID",
                                                    "https://shop.example/h5/#/pages/shopDetail/shopDetail?mid="+mId+"&isShare=true"
                                                    , "我的【优选商城】"+shopName
                                                    , "我正在【优选商城】里面的"+shopName+"购买商品，赶紧跟我一起来吧！"
                                                    , resource, 1);
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    // On a failed load the same link is still shared, with a null
                                    // thumbnail.
                                    super.onLoadFailed(errorDrawable);
                                    WxShareUtils
                                            .shareWeb(ShopActivity.this, "YOUR_WECHAT_APP_ID",
                                                    "https://shop.example/h5/#/pages/shopDetail/shopDetail?mid="+mId+"&isShare=true"
                                                    , "我的【优选商城】"+shopName
                                                    , "我正在【优选商城】里面的"+shopName+"购买商品，赶紧跟我一起来吧！"
                                                    , null, 1);
                                }
                            });


                            break;
                        case 1:
                            //分享到朋友圈
                            Glide.with(ShopActivity.this).asBitmap().load(finalImg).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    WxShareUtils
                                            .shareWeb(ShopActivity.this, "YOUR_WECHAT_APP_ID",
                                                    "https://shop.example/h5/#/pages/shopDetail/shopDetail?mid="+mId+"&isShare=true"
                                                    , "我的【优选商城】"+shopName
                                                    , "我正在【优选商城】里面的"+shopName+"购买商品，赶紧跟我一起来吧！"
                                                    , resource, 2);
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    WxShareUtils
                                            .shareWeb(ShopActivity.this, "YOUR_WECHAT_APP_ID",
                                                    "https://shop.example/h5/#/pages/shopDetail/shopDetail?mid="+mId+"&isShare=true"
                                                    , "我的【优选商城】"+shopName
                                                    , "我正在【优选商城】里面的"+shopName+"购买商品，赶紧跟我一起来吧！"
                                                    , null, 2);
                                }
                            });
                            break;
                    }
                })
                .build()
                .show();
    }
    /**
     * Serves a fixed list of fragments; the page count is the list size.
     */
    private class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mDataList;

        /**
         * Leaves mDataList unset, so getItem and getCount work only when the two-argument
         * constructor is used, as initTab does.
         */
        public BaseFragmentPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        public BaseFragmentPagerAdapter(@NonNull FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.mDataList = list;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position matches the tab order built in initTab, with 0 being the recommendation
            // page.
            return mDataList.get(position);
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reverses the light status bar mode and the black back-icon tint set in onCreate and
        // initView.
        StatusBarUtils.setStatusBarDarkMode(this);
        Drawable drawable = DrawableCompat.wrap(ResUtils.getDrawable(this, R.drawable.xui_ic_navigation_back_white));
        DrawableCompat.setTint(drawable, Color.WHITE);
        titleBar.setLeftImageDrawable(drawable);
    }
}
