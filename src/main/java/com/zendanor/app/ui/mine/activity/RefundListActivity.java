/*
 * Shows the user's refund orders in a paged list with pull-to-refresh and load-more. initData
 * fetches page 1 through MineApi, marks each parsed Order as a refund, builds a fresh OrderAdapter
 * and switches the status view to content or empty. It runs at start, on pull-to-refresh and on
 * the error view's retry. Load-more requests the page held in page and appends rows until the
 * server's count equals the rows already shown.
 */
package com.zendanor.app.ui.mine.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.app.bean.Order;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.ui.mine.MineApi;
import com.zendanor.app.ui.mine.adapter.OrderAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.statelayout.MultipleStatusView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class RefundListActivity extends AppCompatActivity {

    private OrderAdapter adapter;
    /**
     * Page number sent by load-more: 2 after each first-page load, then advanced by every
     * load-more that adds rows.
     */
    private int page;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private MultipleStatusView mMultipleStatusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_list);
        initView();
        initData();
    }

    private void initView() {
        TitleBar titleBar = findViewById(R.id.refund_list_titlebar);
        titleBar.setLeftClickListener(v -> finish());
        mMultipleStatusView = findViewById(R.id.refund_list_multiple_status_view);
        // The loading view stays until the first initData response switches it to content, empty
        // or error.
        mMultipleStatusView.showLoading();
        mMultipleStatusView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        refreshLayout = findViewById(R.id.fragment_order_refreshLayout);
        recyclerView = findViewById(R.id.fragment_order_recy);
        WidgetUtils.initRecyclerView(recyclerView);
        try {
            // The delivery-style header is loaded by reflection. If that class cannot be found or
            // built, the exception is only printed and the layout keeps its default header.
            Constructor<?> constructor = Class.forName("com.scwang.smartrefresh.header.DeliveryHeader").getConstructor(Context.class);
            refreshLayout.setRefreshHeader((RefreshHeader) constructor.newInstance(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                MineApi.getRefundList(page, new SimpleCallBack<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) throws Throwable {
                        // Paging stops when the server's count equals the rows already shown; for
                        // example, count 25 with 25 rows ends load-more, and this response's rows
                        // are not added.
                        if (jsonObject.get("count").getAsInt() == adapter.getItemCount()) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            // page advances only when rows are added. A failed load-more leaves it
                            // unchanged, so the next attempt asks for the same page.
                            page++;
                            JsonArray jsonArray = jsonObject.get("orderStructList").getAsJsonArray();
                            List<Order> list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                Order order = new Gson().fromJson(jsonArray.get(i).getAsJsonObject(), Order.class);
                                // Each row is flagged as a refund before it reaches the adapter,
                                // the same as in initData.
                                order.setRefund(true);
                                list.add(order);
                            }
                            adapter.loadMore(list);
                            refreshLayout.finishLoadMore();
                        }

                    }

                    @Override
                    public void onError(ApiException e) {
                        refreshLayout.finishLoadMore(false);
                    }
                });
            }
        });
    }

    private void initData() {
        MineApi.getRefundList(1, new SimpleCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jsonObject) throws Throwable {
                // Reset to 2 on every first-page success, so a pull-to-refresh restarts paging
                // right after page 1.
                page = 2;
                JsonArray jsonArray = jsonObject.get("orderStructList").getAsJsonArray();
                List<Order> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    Order order = new Gson().fromJson(jsonArray.get(i).getAsJsonObject(), Order.class);
                    order.setRefund(true);
                    list.add(order);
                }
                // A new adapter replaces the old one, which drops any rows appended by earlier
                // load-more calls.
                adapter = new OrderAdapter();
                adapter.refresh(list);
                refreshLayout.finishRefresh();
                recyclerView.setAdapter(adapter);
                // An empty first page shows the empty view instead of an empty list.
                if (list.size() == 0){
                    mMultipleStatusView.showEmpty();
                }else{
                    mMultipleStatusView.showContent();
                }
            }

            @Override
            public void onError(ApiException e) {
                // A first-page failure shows the error view, whose retry click calls initData
                // again.
                mMultipleStatusView.showError();
            }
        });
    }
}
