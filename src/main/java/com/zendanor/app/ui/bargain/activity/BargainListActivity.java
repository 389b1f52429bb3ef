/*
 * Lists the bargain entries for the current user, fetched as a JSON array, with pull-to-refresh
 * and a status view for loading, empty, content and error. initView sets up the views before
 * initData loads anything, and both a pull-to-refresh and a retry tap run initData again, which
 * rebuilds the adapter each time.
 */
package com.zendanor.app.ui.bargain.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.app.utils.BeanData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.ui.bargain.adapter.BargainAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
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

public class BargainListActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Replaced by a fresh adapter on every successful load, so items are never appended across
     * loads.
     */
    private BargainAdapter bargainAdapter = new BargainAdapter();
    private MultipleStatusView multipleStatusView;
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bargain_list);
        initView();
        initData();
    }

    private void initView() {
        TitleBar bar = this.findViewById(R.id.bargain_list_titlebar);
        bar.setLeftClickListener(v -> finish());

        refreshLayout = this.findViewById(R.id.bargain_list_refreshLayout);
        multipleStatusView = this.findViewById(R.id.bargain_list_status_view);

        // The header class is loaded by name, so if it is missing only the stack trace is printed
        // and the layout keeps its default header.
        try {
            Class<?> clazz = Class.forName("com.scwang.smartrefresh.header.DeliveryHeader");
            Constructor constructor = clazz.getConstructor(new Class[]{Context.class});
            refreshLayout.setRefreshHeader((RefreshHeader) constructor.newInstance(BargainListActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initData();
            }
        });
        recyclerView = this.findViewById(R.id.bargain_list_recy);
        WidgetUtils.initRecyclerView(recyclerView);
        // The loading state is shown only once, here; later loads switch directly to content,
        // empty or error.
        multipleStatusView.showLoading();
        multipleStatusView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });

    }

    private void initData() {
        // The user id comes from BeanData, so user info must be available before this screen
        // opens.
        XHttp.get("/webapp/bargain/getBargainInfoListOfHelp?uId=" + BeanData.getUserInfo().getUserId()).execute(new SimpleCallBack<JsonArray>() {
            @Override
            public void onSuccess(JsonArray data) throws Throwable {
                List<JsonObject> goods = new ArrayList<>();
                for (int j = 0; j < data.size(); j++) {
                    goods.add(data.get(j).getAsJsonObject());
                }
                // An empty array shows the empty state, but an empty adapter is still set and the
                // refresh still ends.
                if (goods.size() > 0) {
                    multipleStatusView.showContent();
                } else {
                    multipleStatusView.showEmpty();
                }
                bargainAdapter = new BargainAdapter();
                bargainAdapter.refresh(goods);
                recyclerView.setAdapter(bargainAdapter);
                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(ApiException e) {
                // finishRefresh(false) ends the pull animation as failed; the error view's retry
                // calls initData again.
                refreshLayout.finishRefresh(false);
                multipleStatusView.showError();
            }
        });
    }
}
