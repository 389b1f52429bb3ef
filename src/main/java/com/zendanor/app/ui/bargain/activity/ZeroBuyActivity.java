/*
 * Shows a paged, pull-to-refresh list of zero-buy products near a stored location. initData resets
 * page to 1, requests 10 items and replaces the adapter. The load-more listener requests the
 * current page and appends it instead. Both read "location" from shared preferences as
 * "longitude,latitude" and fall back to "0" for each part. page is the cursor both paths share:
 * each successful response advances it. MultipleStatusView switches between loading, content,
 * empty and error, and its retry button reruns initData.
 */
package com.zendanor.app.ui.bargain.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.app.bean.Goods;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.ui.bargain.adapter.ZeroBuyAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.statelayout.MultipleStatusView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class ZeroBuyActivity extends AppCompatActivity {
    /**
     * Next page number to request, starting at 1. Refresh resets it, and each successful load
     * increments it.
     */
    private int page=1;
    private MultipleStatusView multipleStatusView;
    private RecyclerView zero_buy_recy;
    private SmartRefreshLayout zero_buy_refreshLayout;
    private ZeroBuyAdapter adapter = new ZeroBuyAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zero_buy);
        initView();
        initData();
    }

    private void initData(){
        // 重新加载时从第一页开始
        page=1;
        //判断本地是否存储位置,若无默认为0
        Object location = SharedPreferencesUtils.getParam("location", "");
        // Example: a stored "12.5,34.0" gives pLong "12.5" and pLat "34.0". With nothing stored,
        // both stay "0".
        String pLong="0",pLat="0";
        if (location!=""){
            pLong=location.toString().split(",")[0];
            pLat=location.toString().split(",")[1];
        }
        // The path carries the page number and a fixed page size of 10. On this path the page
        // number is always 1.
        XHttp.get("/webapp/product/list/"+page+"/10?zeroBuyCountType=true&pLong="+pLong+"&pLat="+pLat).execute(new SimpleCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) throws Throwable {
                // A new adapter makes the first page fully replace any rows loaded before,
                // including pages appended by load-more.
                adapter=new ZeroBuyAdapter();
                // After the first page arrives, page becomes 2, so the next load-more asks for
                // page 2.
                page++;
                JsonArray list = response.getAsJsonArray("list");
                List<Goods> goodsList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    Goods goods = new Gson().fromJson(list.get(i).getAsJsonObject(), Goods.class);
                    goodsList.add(goods);
                }
                // The status view follows this page alone: with zero products it shows the empty
                // state instead of the list.
                if (goodsList.size()>0){
                    multipleStatusView.showContent();
                }else {
                    multipleStatusView.showEmpty();
                }
                adapter.refresh(goodsList);
                zero_buy_recy.setAdapter(adapter);
                zero_buy_refreshLayout.finishRefresh();
            }

            @Override
            public void onError(ApiException e) {
                zero_buy_refreshLayout.finishRefresh(false);
                // The error state's retry click is wired to initData, so retrying restarts from
                // page 1.
                multipleStatusView.showError();
            }
        });
    }

    private void initView(){
        TitleBar titleBar = findViewById(R.id.zero_buy_titlebar);
        titleBar.setLeftClickListener(view -> finish());
        zero_buy_recy = findViewById(R.id.zero_buy_recy);
        WidgetUtils.initRecyclerView(zero_buy_recy);
        // Attaches the initial empty adapter, so the RecyclerView has an adapter before the first
        // response arrives.
        zero_buy_recy.setAdapter(adapter);
        zero_buy_refreshLayout = findViewById(R.id.zero_buy_refreshLayout);
        multipleStatusView = findViewById(R.id.zero_buy_status_view);
        try {
            Class<?> aClass = Class.forName("com.scwang.smartrefresh.header.DeliveryHeader");
            Constructor<?> constructor = aClass.getConstructor(Context.class);
            zero_buy_refreshLayout.setRefreshHeader((RefreshHeader) constructor.newInstance(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        zero_buy_refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initData();
            }
        });
        zero_buy_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                //判断本地是否存储位置,若无默认为0
                Object location = SharedPreferencesUtils.getParam("location", "");
                String pLong="0",pLat="0";
                if (location!=""){
                    pLong=location.toString().split(",")[0];
                    pLat=location.toString().split(",")[1];
                }
                XHttp.get("/webapp/product/list/"+page+"/10?zeroBuyCountType=true&pLong="+pLong+"&pLat="+pLat).execute(new SimpleCallBack<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) throws Throwable {
                        // Loading stops once the server's total "count" equals the rows already
                        // shown. Example: count 23 after pages of 10, 10 and 3 rows gives 23 rows.
                        // The next pull then finishes with no more data, and page stays as it is.
                        if (response.get("count").getAsInt()==adapter.getItemCount()){
                            zero_buy_refreshLayout.finishLoadMoreWithNoMoreData();
                        }else {
                            // Advanced before appending, so page names the next page still to
                            // fetch.
                            page++;
                            JsonArray list = response.getAsJsonArray("list");
                            List<Goods> goodsList = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                Goods goods = new Gson().fromJson(list.get(i).getAsJsonObject(), Goods.class);
                                goodsList.add(goods);
                            }
                            // loadMore appends to the existing rows, unlike initData, which
                            // replaces the adapter.
                            adapter.loadMore(goodsList);
                            zero_buy_refreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        // A failure only ends the spinner and leaves page unchanged, so the next
                        // pull asks for the same page again.
                        zero_buy_refreshLayout.finishLoadMore();
                    }
                });
            }
        });
        // The loading state stays up until initData's callback switches to content, empty or
        // error.
        multipleStatusView.showLoading();
        multipleStatusView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
    }
}
