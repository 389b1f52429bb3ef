/*
 * Shows a paged list of zero-buy orders, filtered by the integer status passed in the launching
 * intent, inside a pull-to-refresh layout. onCreate reads the status, wires the views and
 * listeners in initView, then fetches the first page with initData. Pull-to-refresh resets the
 * shared page counter to 1 and reruns initData, which rebuilds the list. Load-more requests the
 * current page and appends to the adapter in use. Both paths advance page only on a successful
 * response, so a failed request leaves the same page to be asked for next time.
 */
package com.zendanor.app.ui.bargain.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.app.bean.Order;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.ui.bargain.adapter.ZeroBuyOrderAdapter;
import com.zendanor.app.ui.mine.MineApi;
import com.zendanor.app.utils.XToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class ZeroOrderListActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ZeroBuyOrderAdapter adapter = new ZeroBuyOrderAdapter();
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Next page number to request. It starts at 1, goes up after each successful load and is reset
     * to 1 by pull-to-refresh.
     */
    private int page = 1;
    /**
     * Order status filter sent with every request; it is 0 when the intent carries no status
     * extra.
     */
    private int status = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zero_order_list);
        status = getIntent().getIntExtra("status", 0);
        initView();
        initData();
    }

    private void initData() {
        MineApi.getZeroBuyOrderList(status, page, new SimpleCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject o) throws Throwable {
                // Advanced before parsing, so once the first page has loaded, page is 2 and the
                // next load-more asks for page 2.
                page++;
                JsonArray orderStructList = o.get("orderStructList").getAsJsonArray();
                List<Order> orderList = new ArrayList<>();
                for (int i = 0; i < orderStructList.size(); i++) {
                    // Each element of orderStructList is mapped to an Order by Gson, keeping the
                    // server's order.
                    Order order = new Gson().fromJson(orderStructList.get(i).getAsJsonObject(), Order.class);
                    orderList.add(order);
                }
                // A fresh adapter is created on each full load. Until one succeeds, load-more
                // appends to the empty adapter that initView attached.
                adapter = new ZeroBuyOrderAdapter();
                adapter.refresh(orderList);
                // Stops the refresh indicator as successful; onError stops it with a failure state
                // and shows the error message in a toast.
                smartRefreshLayout.finishRefresh();
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onError(ApiException e) {
                smartRefreshLayout.finishRefresh(false);
                XToastUtils.error(e.getMessage());
            }
        });
    }

    private void initView() {
        TitleBar titlebar_zero_buy = findViewById(R.id.zero_buy_order_titlebar);
        titlebar_zero_buy.setLeftClickListener(view -> finish());
        recyclerView = findViewById(R.id.zero_buy_order_recy);
        WidgetUtils.initRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        smartRefreshLayout = findViewById(R.id.zero_buy_order_refreshLayout);
        try {
            // refresh header is created via reflection
            @SuppressWarnings("unchecked")
            Class<RefreshHeader> headerClass = (Class<RefreshHeader>) Class.forName("com.scwang.smartrefresh.header.DeliveryHeader");
            Constructor<RefreshHeader> constructor = headerClass.getConstructor(Context.class);
            smartRefreshLayout.setRefreshHeader(constructor.newInstance(this));
        } catch (Exception e) {
            e.printStackTrace();

        }
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Restarting at page 1 makes initData fetch the first page again and rebuild the
                // list from it.
                page = 1;
                initData();
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                MineApi.getZeroBuyOrderList(status, page, new SimpleCallBack<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject o) throws Throwable {
                        // count is compared with the number of rows already shown. For example, 25
                        // of 25 stops paging, while 20 of 25 fetches and appends the next page.
                        int count = o.get("count").getAsInt();
                        if (count == adapter.getItemCount()) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            page++;
                            JsonArray orderStructList = o.get("orderStructList").getAsJsonArray();
                            List<Order> orderList = new ArrayList<>();
                            for (int i = 0; i < orderStructList.size(); i++) {
                                Order order = new Gson().fromJson(orderStructList.get(i).getAsJsonObject(), Order.class);
                                orderList.add(order);
                            }
                            // Appends to whichever adapter is current, which is the one made by
                            // the latest successful initData if there was one.
                            adapter.loadMore(orderList);
                            refreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Marks the load-more as failed without a toast, unlike the refresh path's
                        // onError.
                        refreshLayout.finishLoadMore(false);
                    }
                });
            }
        });
    }
}
