/*
 * Shows a paged list of bargain orders for one status, with pull-to-refresh, load-more and a
 * loading, empty or error status view. initData fetches page 1, builds a new adapter and chooses
 * content, empty or error; it runs on create, on resume, on pull-to-refresh and on retry. The
 * load-more listener requests the current page, stops when the server's count equals the rows
 * shown, and otherwise appends rows and advances the page. The two paths share the page field:
 * initData sets it to 2 and each successful load-more adds one.
 */
package com.zendanor.app.ui.bargain.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.app.bean.Order;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.ui.bargain.adapter.BargainOrderAdapter2;
import com.zendanor.app.ui.mine.MineApi;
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

public class BargainOrderFragment extends Fragment {

    private View view;

    private RecyclerView recyclerView;
    private MultipleStatusView mMultipleStatusView;

    private SmartRefreshLayout refreshLayout;
    private BargainOrderAdapter2 adapter = new BargainOrderAdapter2();
    /**
     * Passed unchanged to getBargainOrderList; it stays null when the no-argument constructor is
     * used.
     */
    private Integer status;
    /**
     * Next page that load-more will request; it stays 1 until the first successful initData sets
     * it to 2.
     */
    private int page = 1;

    public BargainOrderFragment(int status) {
        this.status = status;
    }

    public BargainOrderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order, container, false);
        // initView must come first, because the initData callbacks use refreshLayout, recyclerView
        // and mMultipleStatusView.
        initView();
        initData();

        return view;
    }

    private void initView() {
        mMultipleStatusView = view.findViewById(R.id.order_multiple_status_view);
        // The loading state stays until an initData callback switches to content, empty or error.
        mMultipleStatusView.showLoading();

        mMultipleStatusView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });

        refreshLayout = view.findViewById(R.id.fragment_order_refreshLayout);
        recyclerView = view.findViewById(R.id.fragment_order_recy);
        WidgetUtils.initRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);


        //通过反射加载 DeliveryHeader 刷新头
        Class<?> mClass = null;
        // If the header class is absent or cannot be built, the exception is printed and the
        // layout keeps its default header.
        try {
            mClass = Class.forName("com.scwang.smartrefresh.header.DeliveryHeader");
            Constructor con = mClass.getConstructor(Context.class);
            refreshLayout.setRefreshHeader((RefreshHeader) con.newInstance(getContext()));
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
                // Requests page itself, not page + 1, because page already names the first page
                // not yet shown. For example, after initData page is 2, so page 2 is fetched and
                // success moves page to 3.
                MineApi.getBargainOrderList(status,page,new SimpleCallBack<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) throws Throwable {

                        // The server's total equal to the rows already shown means everything is
                        // loaded, so page is left unchanged. For example, a count of 10 with 10
                        // rows shown stops load-more.
                        if (response.get("count").getAsInt() == adapter.getItemCount()){
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        page++;
                        JsonArray array = response.get("orderStructList").getAsJsonArray();
                        List<Order> bargainOrder = new ArrayList<>();
                        for (int i = 0;i< array.size();i++){
                            JsonObject object = array.get(i).getAsJsonObject();
                            Order order = new Gson().fromJson(object,Order.class);
                            bargainOrder.add(order);
                        }
                        // Appends to whichever adapter initData last attached, so the new rows
                        // follow the page-1 rows.
                        adapter.loadMore(bargainOrder);
                        refreshLayout.finishLoadMore();

                    }

                    // On failure page is not advanced, so the next load-more asks for the same
                    // page again.
                    @Override
                    public void onError(ApiException e) {
                        //加载失败
                        refreshLayout.finishLoadMore(false);
                    }
                });
            }
        });
    }



    /**
     * Reloads from page 1 and replaces everything shown, discarding rows that load-more appended
     * earlier.
     */
    private void initData() {
        MineApi.getBargainOrderList(status,1,new SimpleCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) throws Throwable {

                // Page 1 is shown now, so load-more goes on from page 2 after every refresh and
                // resume.
                page = 2;
                JsonArray array = response.get("orderStructList").getAsJsonArray();
                List<Order> bargainOrder = new ArrayList<>();
                for (int i = 0;i< array.size();i++){
                    JsonObject object = array.get(i).getAsJsonObject();
                    Order order = new Gson().fromJson(object,Order.class);
                    bargainOrder.add(order);
                }
                // Each reload builds a new adapter instead of clearing the old one; the field is
                // reassigned so that load-more appends to this one.
                adapter = new BargainOrderAdapter2();

                adapter.refresh(bargainOrder);
                refreshLayout.finishRefresh();
                recyclerView.setAdapter(adapter);
                // An empty first page shows the empty view, not an empty list.
                if (bargainOrder.size() == 0) {
                    mMultipleStatusView.showEmpty();
                } else {
                    mMultipleStatusView.showContent();
                }
            }

            @Override
            public void onError(ApiException e) {
                // Marks the refresh as failed and shows the error view, whose retry button calls
                // initData again.
                refreshLayout.finishRefresh(false);
                mMultipleStatusView.showError();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because onCreateView also calls initData, the first display of the fragment requests
        // page 1 twice.
        initData();
    }
}
