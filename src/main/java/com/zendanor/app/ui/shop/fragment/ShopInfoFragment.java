/*
 * Shows a two-column grid of goods requested with the ids mId and mcId, with an optional image
 * above it and pull-to-refresh plus load-more paging. The ids and the image URL travel in the
 * arguments and are read back in onCreateView. initView then sets up the views and listeners, and
 * initData fetches page 1. initData replaces goodsAdapter and resets page to 2, while load-more
 * requests the current page and appends to the same adapter. Tapping a product opens
 * GoodsDetailActivity with fields copied from its Goods.
 */
package com.zendanor.app.ui.shop.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zendanor.app.bean.Goods;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.ui.home.activity.GoodsDetailActivity;
import com.zendanor.app.ui.home.adapter.GoodsAdapter;
import com.zendanor.app.ui.shop.ShopApi;
import com.zendanor.app.utils.XToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.utils.DensityUtils;
import com.xuexiang.xui.utils.WidgetUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class ShopInfoFragment extends Fragment {

    private View view;
    private String mcId;
    private String showImg;
    private int mId;
    /**
     * Next page for load-more: 2 after initData, plus one per successful append.
     */
    private int page = 1;
    private ImageView imageView;
    private RecyclerView recyclerView;
    /**
     * Created up front so a load-more that runs before initData succeeds works against an empty
     * adapter; initData then swaps in a new instance.
     */
    private GoodsAdapter goodsAdapter = new GoodsAdapter();
    private SmartRefreshLayout refreshLayout;

    /**
     * Values passed to the second constructor are kept in the arguments too, so a fragment rebuilt
     * by the system through this no-arg constructor reads them back in onCreateView.
     */
    public ShopInfoFragment(){}
    /**
     * Values are kept both in the fields and in the arguments, and onCreateView reads them back
     * from the arguments.
     */
    public ShopInfoFragment(int mId,String mcId,String showImg){
        this.mId = mId;
        this.mcId = mcId;
        this.showImg = showImg;
        Bundle args = new Bundle();
        args.putInt("mId", mId);
        args.putString("mcId", mcId);
        args.putString("showImg", showImg);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_shop_info,container,false);
        // Reading from the arguments covers a fragment recreated through the no-arg constructor.
        // getArguments must be non-null here, so the fragment needs arguments before it is shown.
        mId = getArguments().getInt("mId");
        mcId = getArguments().getString("mcId");
        showImg = getArguments().getString("showImg");
        // initView must run first because initData's callbacks use recyclerView and refreshLayout.
        initView();
        initData();
        return view;
    }

    private void initData(){
        // Requests page 1. The response is expected to carry list as a JSON array of goods.
        ShopApi.getCategoryGoodsList(1,mId, mcId, new SimpleCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) throws Throwable {
                if (mcId.equals("")){

                }
                // Each full load builds a new adapter, which drops pages appended earlier.
                goodsAdapter = new GoodsAdapter();
                //已加载第1页，下一页为第2页
                page = 2;
                JsonArray list = response.getAsJsonArray("list");
                List<Goods> lists = new ArrayList<>();
                for (int i = 0; i< list.size(); i++){
                    lists.add(new Gson().fromJson(list.get(i).getAsJsonObject(), Goods.class));
                }
                //把拼接好的列表数据，放入adapter中等待填充
                goodsAdapter.refresh(lists);
                recyclerView.setAdapter(goodsAdapter);
                //设置条目点击事件
                goodsAdapter.setOnItemClickListener((itemView, item, position) -> {
                    // The detail screen gets the product id, plus the merchant image, distance,
                    // address and product image, all taken from the tapped Goods.
                    Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
                    intent.putExtra("pId", item.getPid());
                    intent.putExtra("mPic", item.getMerchantHeadImg());
                    intent.putExtra("distance", item.getDistance());
                    intent.putExtra("address", item.getAddress());
                    intent.putExtra("imgUrl", item.getImgUrl());
                    startActivity(intent);
                });
                //结束刷新动画
                refreshLayout.finishRefresh();
            }
            @Override
            public void onError(ApiException e) {
                // A failed request is shown as an error toast and the refresh ends as failed, with
                // page unchanged.
                XToastUtils.error(e.getMessage());
                refreshLayout.finishRefresh(false);
            }
        });
    }
    private void initView(){
        recyclerView = view.findViewById(R.id.shop_info_recy);
        refreshLayout = view.findViewById(R.id.shop_info_refreshLayout);
        recyclerView.setNestedScrollingEnabled(false);
        imageView = view.findViewById(R.id.shop_info_img);
        // The image view is made visible and loaded with Glide only when showImg is not an empty
        // string; otherwise it keeps its layout visibility.
        if (!showImg.equals("")){
            imageView.setVisibility(View.VISIBLE);
            Glide.with(this).load(showImg).into(imageView);
        }

        //两列网格列表
        WidgetUtils.initGridRecyclerView(recyclerView, 2, DensityUtils.dp2px(0));

        //设置刷新头部
        try {
            // The header class is built by reflection. On any failure the exception is printed and
            // the current header stays.
            Class<?> aClass = Class.forName("com.scwang.smartrefresh.header.DeliveryHeader");
            Constructor<?> con = aClass.getConstructor(Context.class);
            RefreshHeader header = (RefreshHeader) con.newInstance(getContext());
            refreshLayout.setRefreshHeader(header);
        } catch (Exception e){
            e.printStackTrace();
        }

        //设置刷新事件
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh reruns the full page-1 load.
                initData();
            }
        });

        //设置加载事件
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                ShopApi.getCategoryGoodsList(page, mId, mcId,new SimpleCallBack<JsonObject>(){
                    @Override
                    public void onSuccess(JsonObject response) throws Throwable {
                        // When the adapter already holds count goods, the list is marked finished.
                        // Otherwise the returned rows are appended and page advances: count 30
                        // with 20 shown appends the page-2 rows and sets page to 3.
                        if (response.get("count").getAsInt() == goodsAdapter.getItemCount()){
                            //做判断，如果加载的总数等于list列表数量，则显示完毕
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            //得页数
                            page ++;
                            //遍历array拼接数据
                            JsonArray list = response.getAsJsonArray("list");
                            List<Goods> lists = new ArrayList<>();
                            for (int i = 0; i<list.size(); i++){
                                lists.add(new Gson().fromJson(list.get(i).getAsJsonObject(), Goods.class));
                            }
                            goodsAdapter.loadMore(lists);
                            // After appending, the adapter is set on the RecyclerView again.
                            recyclerView.setAdapter(goodsAdapter);
                            //结束加载动画
                            refreshLayout.finishLoadMore();
                        }
                    }
                    @Override
                    public void onError(ApiException e) {
                        // A failed load-more keeps page, so the next pull retries the same page.
                        refreshLayout.finishLoadMore(false);
                    }
                });
            }
        });
    }
}
