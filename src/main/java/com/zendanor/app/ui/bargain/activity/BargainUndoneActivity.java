/*
 * Lists the current user's bargain records. initData fetches a JSON array from the bargain info
 * endpoint, keyed by the user id. It wraps each element as a JsonObject and shows the list in a
 * RecyclerView through a new BargainOrderAdapter. The same request runs once at creation and again
 * on every pull-to-refresh, and both of its callbacks end the refresh animation. There is no
 * paging: each successful load replaces the whole list.
 */
package com.zendanor.app.ui.bargain.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.XToastUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.ui.bargain.adapter.BargainOrderAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class BargainUndoneActivity extends AppCompatActivity {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Starts as an empty adapter. initData does not update this instance; it swaps in a new one on
     * every successful load.
     */
    private BargainOrderAdapter bargainAdapter = new BargainOrderAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bargain_undone);
        initView();
        initData();
    }

    private void initView(){
        TitleBar order_titlebar = findViewById(R.id.order_titlebar);
        order_titlebar.setLeftClickListener(view -> finish());
        refreshLayout = findViewById(R.id.bargain_order_refreshLayout);
        // The header class is loaded by name through reflection. If the class or its Context
        // constructor cannot be used, the exception is printed and the layout keeps its default
        // header.
        try {
            Class<?> aClass = Class.forName("com.scwang.smartrefresh.header.DeliveryHeader");
            Constructor<?> constructor = aClass.getConstructor(Context.class);
            refreshLayout.setRefreshHeader((RefreshHeader) constructor.newInstance(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initData();
            }
        });
        recyclerView = findViewById(R.id.bargain_order_recy);
        WidgetUtils.initRecyclerView(recyclerView);
    }

    private void initData(){
        // The user id from BeanData is appended to the query string as is, so user info must
        // already be set when this runs.
        XHttp.get("/webapp/bargain/getBargainInfoList?uId="+ BeanData.getUserInfo().getUserId()).execute(new SimpleCallBack<JsonArray>() {
            @Override
            public void onSuccess(JsonArray response) throws Throwable {
                List<JsonObject> data = new ArrayList<>();
                // Every element is read as a JSON object. getAsJsonObject throws on any element of
                // another type.
                for (int i = 0; i < response.size(); i++) {
                    data.add(response.get(i).getAsJsonObject());
                }
                // A new adapter per response means the list shows only this response's rows, never
                // a merge with the old ones.
                bargainAdapter = new BargainOrderAdapter();
                bargainAdapter.refresh(data);
                recyclerView.setAdapter(bargainAdapter);
                // Called after the new adapter is attached, so the refresh header closes with the
                // fresh rows in place.
                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(ApiException e) {
                // Passing false marks the refresh as failed. The adapter is not touched, so rows
                // from the last successful load stay on screen.
                refreshLayout.finishRefresh(false);
                XToastUtils.error(e.getMessage());
            }
        });
    }
}
