/*
 * Shows the signed-in user's collected merchants in a list. onCreate sets up the title bar and
 * RecyclerView first, then requests the collection for the current user id. The asynchronous
 * response is filtered and handed to a new CollectMchAdapter, which is attached to the list.
 */
package com.zendanor.app.ui.mine.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.app.utils.BeanData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.ui.mine.adapter.CollectMchAdapter;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class CollectMchActivity extends AppCompatActivity {


    /**
     * Assigned in initView and read in the network callback, so initView has to run before
     * initData.
     */
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_mch);
        initView();
        initData();
    }

    private void initData() {
        // The user id from BeanData is appended as the uId query parameter, and the response
        // object is expected to hold a "merchants" array.
        XHttp.get("/webapp/collect/getCMerchantList?uId=" + BeanData.getUserInfo().getUserId()).execute(new SimpleCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) throws Throwable {
                JsonArray jsonArray = response.get("merchants").getAsJsonArray();
                List<JsonObject> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                    // Entries whose "merchant" value is JSON null are dropped, so three entries
                    // with one null merchant produce a two-item list.
                    if (!jsonObject.get("merchant").isJsonNull()) {
                        list.add(jsonObject);
                    }
                }
                // A new adapter is built for each response and replaces whatever the list showed
                // before.
                CollectMchAdapter adapter = new CollectMchAdapter();
                adapter.refresh(list);
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onError(ApiException e) {

            }
        });
    }

    private void initView() {
        TitleBar titleBar = findViewById(R.id.collect_mch_titlebar);
        titleBar.setLeftClickListener(view -> finish());

        recyclerView = findViewById(R.id.collect_mch_recy);
        WidgetUtils.initRecyclerView(recyclerView);

    }
}
