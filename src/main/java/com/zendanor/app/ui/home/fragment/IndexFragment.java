/*
 * Builds the home tab: a banner, a brand grid and a two-column goods list, each filled by its own
 * HomeApi request, with pull-to-refresh and paged load-more. onCreateView inflates the layout and
 * creates the loading dialog, initView binds views and listeners, and then initData fires the
 * three requests; a refresh runs initData again. The page field is shared: the first-page load
 * sets it to 2, and load-more requests that page and advances it only when items arrive. The
 * bargain status read in initData picks the brand request's second argument and which brand ids
 * are dropped, and brand clicks branch on the brand id.
 */
package com.zendanor.app.ui.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.app.bean.Brand;
import com.zendanor.app.bean.Goods;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.SettingSPUtils;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.zendanor.app.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.activity.LoginActivity;
import com.zendanor.app.ui.bargain.activity.BargainListActivity;
import com.zendanor.app.ui.bargain.activity.ZeroBuyActivity;
import com.zendanor.app.ui.home.HomeApi;
import com.zendanor.app.ui.home.activity.ClassifyActivity;
import com.zendanor.app.ui.home.activity.ClassifyGoodsActivity;
import com.zendanor.app.ui.home.activity.GoodsDetailActivity;
import com.zendanor.app.ui.home.adapter.BrandAdapter;
import com.zendanor.app.ui.home.adapter.GoodsAdapter;
import com.zendanor.app.widget.BannerLoader;
import com.zendanor.app.widget.MyGridView;
import com.zendanor.videolibrary.PlayActivity;
import com.zendanor.videolibrary.bean.TiktokBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.utils.DensityUtils;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.dialog.LoadingDialog;
import com.xuexiang.xutil.app.ActivityUtils;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class IndexFragment extends Fragment {
    //轮播
    private Banner banner;
    /**
     * Banner image URLs, rebuilt from each item's sPic field on every slideshow response.
     */
    private ArrayList<String> list;
    //品牌
    private MyGridView brand_grid, brand_grid_two;
    //商品
    private RecyclerView goods_recy;
    /**
     * Created up front so load-more always has an adapter, even before the first page arrives;
     * each first-page load swaps in a new one.
     */
    private GoodsAdapter goodsAdapter =new GoodsAdapter();
    /**
     * Next page number for load-more: starts at 1, becomes 2 after the first page loads, and rises
     * by one after each non-empty extra page.
     */
    private int page=1;
    private SmartRefreshLayout refreshLayout;

    //界面
    private View view;
    /**
     * Used only around the video-list request for brand id 16, and dismissed on both success and
     * error.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_index,container,false);
        // Created before initData, because the brand click handlers registered there show and
        // dismiss it.
        mLoadingDialog=WidgetUtils.getLoadingDialog(getContext()).setIconScale(0.4F).setLoadingSpeed(8);
        // initView must run first, because the callbacks in initData write to banner, brand_grid,
        // goods_recy and refreshLayout, which are looked up there.
        initView();
        initData();
        return view;
    }

    private void initView(){
        banner= view.findViewById(R.id.banner);
        // Every slide opens the same ClassifyGoodsActivity, whatever the position, with upId 93
        // and a fixed title.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Intent intent=new Intent(getContext(), ClassifyGoodsActivity.class);
                intent.putExtra("upId",93);
                intent.putExtra("title","\u4e24\u8f6e\u7535\u52a8\u8f66");
                startActivity(intent);
            }
        });
        brand_grid= view.findViewById(R.id.brand_grid);
        brand_grid_two= view.findViewById(R.id.brand_grid_two);
        goods_recy= view.findViewById(R.id.recy_home_goods);

        // Two columns with zero spacing.
        WidgetUtils.initGridRecyclerView(goods_recy, 2, DensityUtils.dp2px(0));
        // The RecyclerView does not handle nested scrolling itself, so its scrolling is left to
        // the parent.
        goods_recy.setNestedScrollingEnabled(false);

        refreshLayout= view.findViewById(R.id.refreshLayout);
        // The header is loaded by reflection. If the class or constructor is absent, or
        // construction fails, the exception is printed and the layout keeps its default header.
        try {
            Class<?> delivery = Class.forName("com.scwang.smartrefresh.header.DeliveryHeader");
            Constructor<?> constructor = delivery.getConstructor(Context.class);
            refreshLayout.setRefreshHeader((RefreshHeader) constructor.newInstance(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh reloads all three sections. Only the goods callback calls
                // finishRefresh, so the indicator follows the goods request alone.
                initData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Asks for the current page, which is 2 right after a successful initial load.
                HomeApi.getGoodsList(page, new SimpleCallBack<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) throws Throwable {
                        JsonArray jsonArray=response.getAsJsonArray("list");
                        // An empty page ends paging and leaves page unchanged.
                        if(jsonArray.size()==0){
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        // Advanced only after a non-empty page, so a failed request retries the
                        // same page on the next pull.
                        page++;
                        List<Goods> goodsList=new ArrayList<>();
                        for(int i=0;i<jsonArray.size();i++){
                            Goods goods=new Gson().fromJson(jsonArray.get(i).getAsJsonObject(), Goods.class);
                            goodsList.add(goods);
                        }
                        // Appends to the existing items; setting the same adapter again keeps the
                        // click listener from the first-page load.
                        goodsAdapter.loadMore(goodsList);
                        goods_recy.setAdapter(goodsAdapter);
                        refreshLayout.finishLoadMore();
                    }
                    @Override
                    public void onError(ApiException e) {
                        // Marks the load as failed; page is untouched.
                        refreshLayout.finishLoadMore(false);
                    }
                });
            }
        });
    }
    /**
     * Fires the banner, brand and first-page goods requests independently; none waits for another,
     * so their callbacks can finish in any order.
     */
    private void initData(){
        HomeApi.getSlideshow(new SimpleCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) throws Throwable {
                // A new list on each response, so the banner shows only the latest images.
                list=new ArrayList<>();
                JsonArray jsonArray=response.getAsJsonArray("list");
                for(int i=0;i<jsonArray.size();i++){
                    JsonObject jsonObject=jsonArray.get(i).getAsJsonObject();
                    list.add(jsonObject.get("sPic").getAsString());
                }
                banner.setImages(list);
                // Each slide shows for 5000 ms; start comes after the images and the loader are
                // set.
                banner.setDelayTime(5000);
                banner.setImageLoader(new BannerLoader());
                banner.start();
            }

            @Override
            public void onError(ApiException e) {
            }
        });
        // The status picks the request argument: 1 gives "9", 2 gives "8", and any other value
        // gives "10".
        int status=SettingSPUtils.getInstance().isShowBargain();
        System.out.println(status);
        HomeApi.getBrandList("0", status==1 ? "9" : status==2 ?"8" : "10", new SimpleCallBack<List<Brand>>() {
            @Override
            public void onSuccess(List<Brand> brandList) throws Throwable {
                //按砍价显示状态隐藏对应品牌
                if(status == 1){
                    // The i-- after remove re-checks the element that shifted into index i. For
                    // example, ids [69, 69, 5] lose both 69s. With status 2, nothing is removed.
                    for(int i=0;i<brandList.size();i++) {
                        if (brandList.get(i).getbId()==69) {
                            brandList.remove(i);
                            i--;
                        }
                    }
                }
                // Status 0 drops ids 68 and 69. Any status other than 0, 1 or 2 removes nothing
                // but still requests "10".
                if(status == 0){
                    for(int i=0;i<brandList.size();i++) {
                        if (brandList.get(i).getbId()==69 || brandList.get(i).getbId()==68) {
                            brandList.remove(i);
                            i--;
                        }
                    }
                }
                // The adapter and click listener are rebuilt on each response, and click positions
                // index the filtered brandList.
                BrandAdapter brandAdapter=new BrandAdapter(getContext(), brandList);
                brand_grid.setAdapter(brandAdapter);
                brand_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch(brandList.get(position).getbId()){
                            case 16:
                                mLoadingDialog.show();
                                // The location is kept as "long,lat". For "120.1,30.2", pLong
                                // becomes "120.1" and pLat becomes "30.2"; an empty value leaves
                                // both at "0".
                                Object location= SharedPreferencesUtils.getParam("location","");
                                String pLong="0";
                                String pLat="0";
                                if(!"".equals(location)){
                                    pLong=location.toString().split(",")[0];
                                    pLat=location.toString().split(",")[1];
                                }
                                // Requests the first page of ten videos, passing the coordinates
                                // as query parameters.
                                XHttp.get("/webapp/product/videoList/1/10?pLong="+pLong+"&pLat="+pLat).execute(new SimpleCallBack<JsonObject>() {

                                    @Override
                                    public void onSuccess(JsonObject response) throws Throwable {
                                        mLoadingDialog.dismiss();
                                        JsonArray jsonArray=response.getAsJsonArray("list");
                                        // Each Goods becomes a TiktokBean; a null pId or mId
                                        // becomes 0.
                                        ArrayList<TiktokBean> list=new ArrayList<>();
                                        for(int i=0;i<jsonArray.size();i++){
                                            Goods g=new Gson().fromJson(jsonArray.get(i).getAsJsonObject(), Goods.class);
                                            TiktokBean bean=new TiktokBean();
                                            bean.pId=g.getPid()==null ? 0 : g.getPid();
                                            bean.coverImgUrl=g.getImgUrl();
                                            bean.title=g.getName();
                                            bean.videoDownloadUrl=g.getVideoInfoAddress();
                                            bean.distance=g.getDistance();
                                            bean.address=g.getAddress();
                                            bean.dynamicCover=g.getMerchantHeadImg();
                                            bean.price=g.getPrice();
                                            bean.mId=g.getMid()==null ? 0 : g.getMid();
                                            bean.merchantHeadImg=g.getMerchantHeadImg();
                                            bean.userHeadImageUrl=g.getUserHeadImageUrl();
                                            bean.mLong=g.getMlong();
                                            bean.mLat=g.getMlat();
                                            bean.relationType=g.getRelationType();
                                            bean.relationId=g.getRelationId();
                                            bean.videoId=g.getVideoId();
                                            bean.collectVideo=g.isCollectVideo();
                                            bean.collectVideoNum=g.getCollectVideoNum();
                                            bean.mPhone=g.getMphone();
                                            bean.coverPath = g.getCoverPath();
                                            // uId is filled only for a logged-in user and
                                            // otherwise keeps the bean's default.
                                            if(SettingSPUtils.getInstance().isLogin()){
                                                bean.uId=BeanData.getUserInfo().getUserId();
                                            }
                                            list.add(bean);
                                        }
                                        Bundle bundle = new Bundle();
                                        // The whole converted list goes to PlayActivity under the
                                        // key videoList.
                                        bundle.putSerializable("videoList",list);
                                        Intent intent = new Intent(getContext(), PlayActivity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onError(ApiException e) {
                                        mLoadingDialog.dismiss();
                                    }
                                });
                                break;
                            // Id 69 opens ZeroBuyActivity with no login check, unlike 63 and 68.
                            case 69:
                                ActivityUtils.startActivity(ZeroBuyActivity.class);
                            break;
                            case 63:
                                // Without a login this opens LoginActivity and returns, so the web
                                // page never opens.
                                if(!SettingSPUtils.getInstance().isLogin()){
                                    ActivityUtils.startActivity(LoginActivity.class);
                                    return;
                                }
                                // Opens the bundled asset page, passing the user id in the hash
                                // route's query.
                                Utils.goWebView(getContext(),"file:android_asset/index.html#/pages/index/index?uId="+BeanData.getUserInfo().getUserId());
                                break;
                            case 68:
                                // Same login gate as case 63, in front of the bargain list.
                                if(!SettingSPUtils.getInstance().isLogin()){
                                    ActivityUtils.startActivity(LoginActivity.class);
                                    return;
                                }
                                Intent bargainListIntent=new Intent(getContext(), BargainListActivity.class);
                                startActivity(bargainListIntent);
                                break;
                            default:
                                // Any other id opens ClassifyActivity, passing the brand id as
                                // parentId and its name as title.
                                Intent classify=new Intent(getContext(), ClassifyActivity.class);
                                classify.putExtra("parentId",brandList.get(position).getbId());
                                classify.putExtra("title",brandList.get(position).getbName());
                                startActivity(classify);
                                break;
                        }
                    }
                });
            }
            @Override
            public void onError(ApiException e) {
            }
        });

        // Always requests page 1, whatever the page field holds.
        HomeApi.getGoodsList(1, new SimpleCallBack<JsonObject>() {

            @Override
            public void onSuccess(JsonObject response) throws Throwable {
                //第一页已加载，下一次加载更多从第二页开始
                page = 2;
                // Resets the pager so that the next load-more asks for page 2.
                JsonArray jsonArray=response.getAsJsonArray("list");
                List<Goods> goodsList=new ArrayList<>();
                for(int i=0;i<jsonArray.size();i++){
                    Goods goods=new Gson().fromJson(jsonArray.get(i).getAsJsonObject(), Goods.class);
                    goodsList.add(goods);
                }
                // A fresh adapter drops every page appended earlier. Load-more keeps using this
                // instance, so the listener below also covers appended items.
                goodsAdapter = new GoodsAdapter();
                goodsAdapter.refresh(goodsList);
                goods_recy.setAdapter(goodsAdapter);
                // Here the lambda's view parameter is the clicked item, not the fragment's view
                // field.
                goodsAdapter.setOnItemClickListener((view,goods, position)->{
                    Intent intent=new Intent(getContext(), GoodsDetailActivity.class);
                    intent.putExtra("pId",goods.getPid());
                    intent.putExtra("mPic",goods.getMerchantHeadImg());
                    intent.putExtra("distance",goods.getDistance());
                    intent.putExtra("address",goods.getAddress());
                    intent.putExtra("imgUrl",goods.getImgUrl());
                    startActivity(intent);
                });
                // Also called on the first load, when no refresh is under way.
                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(ApiException e) {
                // Marks the refresh as failed; the old list and the page value stay as they were.
                refreshLayout.finishRefresh(false);
            }
        });

    }

}
