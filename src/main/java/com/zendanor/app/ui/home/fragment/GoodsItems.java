/*
 * Lists the goods of one brand id in a two-column grid that is loaded a page at a time from
 * HomeApi.getBrandGoodsList. onCreateView reads the id from the arguments, then initView sets up
 * the views and getGoods fetches page 1 into a new adapter, setting the page counter to 2. Each
 * load-more fetch uses that counter, appends to the current adapter and increments it, until the
 * response's count equals the item count already shown. Retry and pull-to-refresh both go back
 * through getGoods, dropping all appended pages.
 */
package com.zendanor.app.ui.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.app.bean.Goods;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.ui.home.HomeApi;
import com.zendanor.app.ui.home.activity.GoodsDetailActivity;
import com.zendanor.app.ui.home.adapter.GoodsAdapter;
import com.zendanor.app.widget.MyGridView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.utils.DensityUtils;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.statelayout.MultipleStatusView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class GoodsItems extends Fragment {
    private SmartRefreshLayout cf_refreshLayout;
    private RecyclerView recy_cf_goods;
    private MyGridView cf_brand_grid;
    private View view;
    /**
     * A new instance replaces this on each successful getGoods; load more appends to the current
     * one.
     */
    private GoodsAdapter goodsAdapter= new GoodsAdapter();
    private int bId;//  brand 品牌id
    /**
     * Page to request on the next load more; 2 right after page 1 arrives, then 3, 4 and so on per
     * appended page.
     */
    private int page = 1;
    private MultipleStatusView mMultipleStatusView;
    /**
     * Used when the system recreates the fragment. bId is then read back in onCreateView from the
     * arguments that the other constructor keeps it in.
     */
    public GoodsItems(){

    }
    /**
     * Keeps bId in the arguments bundle so an instance rebuilt through the empty constructor can
     * read it back.
     */
    public GoodsItems(int  bId){
        this.bId=bId;
        Bundle args = new Bundle();
        args.putInt("bId", bId);
        setArguments(args);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException when the fragment has no arguments.
        bId = requireArguments().getInt("bId");
        view=inflater.inflate(R.layout.item_goods_layout,container,false);
        initView();
        getGoods();
        return view;
    }

    private void initView() {
        mMultipleStatusView = view.findViewById(R.id.classify_status_view);
        // Loading is shown until getGoods answers.
        mMultipleStatusView.showLoading();
        // Retry starts again from page 1.
        mMultipleStatusView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGoods();
            }
        });
        recy_cf_goods = view.findViewById(R.id.recy_cf_goods);
        WidgetUtils.initGridRecyclerView(recy_cf_goods, 2, DensityUtils.dp2px(0.0f));
        recy_cf_goods.setNestedScrollingEnabled(false);
        cf_brand_grid = view.findViewById(R.id.cf_brand_grid);
        // This layout's upper grid has no role for brand goods and is hidden.
        cf_brand_grid.setVisibility(View.GONE);
        cf_refreshLayout = view.findViewById(R.id.cf_refreshLayout);
        // The refresh header is created by reflection from its class name; if that fails, the
        // exception is only printed and the layout keeps its existing header.
        try {
            Class<?> refreshHeaderCls = Class.forName("com.scwang.smartrefresh.header.DeliveryHeader");
            Constructor<?> constructor = refreshHeaderCls.getConstructor(Context.class);
            cf_refreshLayout.setRefreshHeader((RefreshHeader) constructor.newInstance(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pull-to-refresh reloads from page 1 and replaces all items.
        cf_refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getGoods();
            }
        });
        cf_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The current page is used as is; it grows only after a page has been appended.
                HomeApi.getBrandGoodsList(page, bId, new SimpleCallBack<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) throws Throwable {
                        // Stops once the server's count equals the items already shown, before the
                        // fetched list is used. Example: count 30 and 30 shown means no more data;
                        // count 30 and 20 shown appends the page.
                        if (response.get("count").getAsInt() == goodsAdapter.getItemCount()) {
                            cf_refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            page++;
                            JsonArray list = response.getAsJsonArray("list");
                            List<Goods> goods = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                goods.add(new Gson().fromJson(list.get(i).getAsJsonObject(), Goods.class));
                            }
                            goodsAdapter.loadMore(goods);
                            // The same adapter is set again after appending.
                            recy_cf_goods.setAdapter(goodsAdapter);
                            cf_refreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Reports the failed load; page keeps its value, so the next attempt asks
                        // for the same page.
                        cf_refreshLayout.finishLoadMore(false);
                    }
                });
            }
        });
    }


    private void getGoods() {
        HomeApi.getBrandGoodsList(1, bId, new SimpleCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) throws Throwable {
                // A fresh adapter discards any appended pages, so paging starts over from this
                // result.
                goodsAdapter = new GoodsAdapter();
                // first page loaded, the next load continues with page 2
                page = 2;
                JsonArray list = response.getAsJsonArray("list");
                List<Goods> goods = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    goods.add(new Gson().fromJson(list.get(i).getAsJsonObject(), Goods.class));
                }
                // Content for a non-empty first page, the empty state otherwise.
                if (goods.size()>0) {
                    mMultipleStatusView.showContent();
                } else {
                    mMultipleStatusView.showEmpty();
                }
                goodsAdapter.refresh(goods);
                recy_cf_goods.setAdapter(goodsAdapter);
                // Attached again on each load because the adapter is new. A tap opens the detail
                // screen with the goods' pid, merchant image, distance, address and image URL.
                goodsAdapter.setOnItemClickListener(((view1, goods1, position) -> {
                    Intent intent=new Intent(getContext(), GoodsDetailActivity.class);
                    intent.putExtra("pId",goods1.getPid());
                    intent.putExtra("mPic",goods1.getMerchantHeadImg());
                    intent.putExtra("distance",goods1.getDistance());
                    intent.putExtra("address",goods1.getAddress());
                    intent.putExtra("imgUrl",goods1.getImgUrl());
                    startActivity(intent);
                }));
                cf_refreshLayout.finishRefresh();
            }

            @Override
            public void onError(ApiException e) {
                // The error state lets the user retry through the listener from initView.
                mMultipleStatusView.showError();
                cf_refreshLayout.finishRefresh(false);
            }
        });

    }
}
