/*
 * Lists the products the signed-in user has collected. After initView prepares the title bar and
 * RecyclerView, initData fetches the collection by user id. It keeps only entries that still carry
 * a product and attaches a fresh CollectProductAdapter filled with them.
 */
package com.zendanor.app.ui.mine.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.app.utils.BeanData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.ui.mine.adapter.CollectProductAdapter;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class CollectProductActivity extends AppCompatActivity {

    /**
     * Set in initView and dereferenced by the success callback in initData, which is why onCreate
     * calls initView first.
     */
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_product);
        initView();
        initData();
    }

    private void initData() {
        // The response is read as a JsonObject whose "collectProducts" field must be an array.
        XHttp.get("/webapp/collect/getCProductList?uId=" + BeanData.getUserInfo().getUserId()).execute(new SimpleCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) throws Throwable {
                JsonArray jsonArray = response.get("collectProducts").getAsJsonArray();
                List<JsonObject> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                    // An entry with a JSON null "product" is skipped; for example, of four entries
                    // where one product is null, the adapter receives three.
                    if (!jsonObject.get("product").isJsonNull()) {
                        list.add(jsonObject);
                    }
                }
                // The adapter is filled with refresh before setAdapter, so the list shows the
                // whole filtered result as soon as it is attached.
                CollectProductAdapter adapter = new CollectProductAdapter();
                adapter.refresh(list);
                recyclerView.setAdapter(adapter);

            }

            @Override
            public void onError(ApiException e) {

            }
        });
    }

    private void initView() {
        TitleBar titleBar = findViewById(R.id.collect_product_titlebar);
        titleBar.setLeftClickListener(view -> finish());

        recyclerView = findViewById(R.id.collect_product_recy);
        WidgetUtils.initRecyclerView(recyclerView);
    }
}
