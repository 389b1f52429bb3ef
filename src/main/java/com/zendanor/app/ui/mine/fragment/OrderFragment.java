/*
 * Shows the orders for one status in a paged list with pull-to-refresh and load-more. initData
 * asks for page 1, builds a new OrderAdapter and switches the status view to content, empty or
 * error. The load-more listener asks for the page held in page and either appends it or stops once
 * the server's count equals the rows shown. initData runs from onCreateView, the retry button,
 * pull-to-refresh and every onResume, and each success resets page to 2. Load-more reads adapter,
 * which is only set by a successful initData.
 */
package com.zendanor.app.ui.mine.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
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
import com.xuexiang.xui.widget.statelayout.MultipleStatusView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends Fragment{


    /**
     * Kept in the arguments too, so a fragment the system rebuilds through the no-argument
     * constructor reads it back in onCreateView. It is passed unchanged to every getOrderList call.
     */
    private Integer status;
    private View view;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private MultipleStatusView mMultipleStatusView;
    private OrderAdapter adapter;
    /**
     * Page number sent by load-more: 2 after each first-page load, then advanced by every
     * load-more that appends.
     */
    private int page;

    public OrderFragment(int status) {
        this.status = status;
        Bundle args = new Bundle();
        args.putInt("status", status);
        setArguments(args);
    }

    /**
     * Used when the system rebuilds the fragment; status stays unset here and is filled from the
     * saved arguments in onCreateView.
     */
    public OrderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order, container, false);
        // Reloads status on every view creation so that both constructors end up with the same
        // value.
        status = getArguments().getInt("status");
        initView();
        initData();
        return view;
    }

    private void initView() {
        mMultipleStatusView = view.findViewById(R.id.order_multiple_status_view);
        // The loading state stays until initData's callback shows content, empty or error.
        mMultipleStatusView.showLoading();
        mMultipleStatusView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry asks for page 1 again, just as the first load does.
                initData();
            }
        });
        refreshLayout = view.findViewById(R.id.fragment_order_refreshLayout);
        recyclerView = view.findViewById(R.id.fragment_order_recy);
        WidgetUtils.initRecyclerView(recyclerView);
        try {
            // The delivery header is found by reflection; if that class or its Context constructor
            // cannot be loaded, the stack trace is printed and the layout keeps its default
            // header.
            Class<?> aClass = Class.forName("com.scwang.smartrefresh.header.DeliveryHeader");
            Constructor<?> constructor = aClass.getConstructor(Context.class);
            refreshLayout.setRefreshHeader((RefreshHeader) constructor.newInstance(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                initData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                MineApi.getOrderList(status, page, new SimpleCallBack<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) throws Throwable {
                        // Stops once the server's total equals the rows already shown; for
                        // example, with count 25 and 25 rows no request is appended, while with 20
                        // rows the next page is added.
                        if (response.get("count").getAsInt() == adapter.getItemCount()) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            // Advanced before appending, so the next load-more asks for the page
                            // after this one.
                            page++;
                            JsonArray jsonArray = response.get("orderStructList").getAsJsonArray();
                            List<Order> list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                list.add(new Gson().fromJson(jsonArray.get(i).getAsJsonObject(), Order.class));
                            }
                            adapter.loadMore(list);
                            refreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Marks the load as failed without changing page, so the next pull asks
                        // for the same page again.
                        refreshLayout.finishLoadMore(false);
                    }
                });
            }
        });
    }

    private void initData() {
        MineApi.getOrderList(status, 1, new SimpleCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) throws Throwable {
                // Page 1 has just been loaded, so load-more continues from page 2.
                page = 2;
                JsonArray jsonArray = response.get("orderStructList").getAsJsonArray();
                List<Order> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    list.add(new Gson().fromJson(jsonArray.get(i).getAsJsonObject(), Order.class));
                }
                // A new adapter replaces the old one, so a refresh discards every appended page
                // instead of merging into it.
                adapter = new OrderAdapter();
                adapter.refresh(list);
                // Ends the pull-to-refresh animation; on the first load no refresh is running.
                refreshLayout.finishRefresh();
                recyclerView.setAdapter(adapter);
                // An empty first page shows the empty view rather than an empty list.
                if (list.size() == 0) {
                    mMultipleStatusView.showEmpty();
                } else {
                    mMultipleStatusView.showContent();
                }
            }

            @Override
            public void onError(ApiException e) {
                // The error view's retry button calls initData again.
                mMultipleStatusView.showError();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so on the first show both onCreateView and onResume start a page 1
        // request.
        initData();
    }
}
