/*
 * Shows a two-column, pull-to-refresh grid of goods that match the "keyword" extra, fetched page
 * by page through HomeApi.getSearchGoodsList. initData loads page 1 and builds a new adapter, both
 * on first show and on every pull-to-refresh. Load-more requests the page number held in page,
 * appends the items and advances the counter. Tapping an item opens GoodsDetailActivity with that
 * item's fields as extras.
 */
package com.zendanor.app.ui.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.app.bean.Goods;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.ui.home.HomeApi;
import com.zendanor.app.ui.home.adapter.GoodsAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.utils.DensityUtils;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class SearchDetailActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * An empty adapter exists from the start so load-more can count items before the first load
     * succeeds. Each first-page success replaces it.
     */
    private GoodsAdapter goodsAdapter = new GoodsAdapter();
    private String keyword;
    /**
     * The next page load-more will request. It is 1-based, and each first-page load resets it to
     * 2.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_detail);

        keyword = getIntent().getStringExtra("keyword");

        initView();

        initData();
    }

    private void initData() {
        HomeApi.getSearchGoodsList(1,keyword, new SimpleCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jsonObject) throws Throwable {
                // first page loaded, next load continues with page 2
                page = 2;
                JsonArray list = jsonObject.getAsJsonArray("list");
                List<Goods> goodsList = new ArrayList<>();
                for (int i=0;i<list.size();i++){
                    // Each element of "list" is mapped to Goods with Gson, which matches JSON
                    // names to fields.
                    goodsList.add(new Gson().fromJson(list.get(i).getAsJsonObject(), Goods.class));
                }
                // A fresh adapter drops any pages appended earlier, so a refresh restarts the grid
                // from page 1.
                goodsAdapter = new GoodsAdapter();
                goodsAdapter.refresh(goodsList);
                recyclerView.setAdapter(goodsAdapter);
                goodsAdapter.setOnItemClickListener((itemView, item, position) -> {

                    Intent intent = new Intent(SearchDetailActivity.this, GoodsDetailActivity.class);
                    intent.putExtra("pId",item.getPid());
                    intent.putExtra("mPic",item.getMerchantHeadImg());
                    intent.putExtra("distance",item.getDistance());
                    intent.putExtra("address",item.getAddress());
                    intent.putExtra("imgUrl",item.getImgUrl());
                    startActivity(intent);
                });

                // Ends the pull animation as successful; onError ends it with the failure flag
                // instead.
                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(ApiException e) {
                refreshLayout.finishRefresh(false);
            }
        });
    }

    private void initView() {

        ((TitleBar)findViewById(R.id.search_detail_titlebar)).setLeftClickListener(v->{
            finish();
        });

        refreshLayout = findViewById(R.id.search_detail_refreshLayout);
        try {
            // The header class is looked up by name at runtime. If it is absent or cannot be
            // built, the exception is printed and the layout keeps its current header.
            Class<?> aClass = Class.forName("com.scwang.smartrefresh.header.DeliveryHeader");
            Constructor<?> constructor = aClass.getConstructor(Context.class);
            refreshLayout.setRefreshHeader((RefreshHeader) constructor.newInstance(SearchDetailActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initData();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                HomeApi.getSearchGoodsList(page,keyword, new SimpleCallBack<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) throws Throwable {
                        // Stops when the server's "count" equals the number of items already
                        // shown, for example count 40 with 40 displayed. page is not advanced in
                        // that case.
                        if (jsonObject.get("count").getAsInt() == goodsAdapter.getItemCount()){
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        // page advances only on success, so a failed load-more asks for the same
                        // page next time.
                        page ++;
                        JsonArray list = jsonObject.getAsJsonArray("list");
                        List<Goods> mList = new ArrayList<>();
                        for (int i=0;i<list.size();i++){
                            mList.add(new Gson().fromJson(list.get(i).getAsJsonObject(), Goods.class));
                        }
                        // Appends to the current adapter instead of replacing it.
                        goodsAdapter.loadMore(mList);
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(ApiException e) {
                        refreshLayout.finishLoadMore(false);
                    }
                });
            }
        });

        recyclerView = findViewById(R.id.search_detail_recy);
        // Two columns with no spacing between items.
        WidgetUtils.initGridRecyclerView(recyclerView,2,DensityUtils.dp2px(0));



    }
}
