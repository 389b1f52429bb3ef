/*
 * Lists the user's saved addresses and reloads them from the server every time the screen resumes.
 * onResume calls initData, which asks HomeApi for the list. It splits each packed address string
 * into region, detail and code, and marks the entry whose id equals chosenAddressId as the
 * default. That entry is also written to shared preferences under chosen_address. The add button
 * opens AddressEditActivity, and because loading happens in onResume, a newly saved address shows
 * up on return.
 */
package com.zendanor.app.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.app.bean.Address;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.ui.home.HomeApi;
import com.zendanor.app.ui.home.adapter.AddressAdapter;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    /**
     * Taken from the isChoose extra, defaulting to true when absent, and copied onto every Address
     * built in initData for the adapter to read.
     */
    private boolean isChoose;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        isChoose = getIntent().getBooleanExtra("isChoose", true);
        initView();
    }

    private void initData() {
        HomeApi.getAddressList(new SimpleCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) throws Throwable {
                // Only the entry whose id equals this value becomes the default; if none match,
                // every entry is marked non-default and chosen_address is not rewritten.
                int chosenAddressId = response.get("chosenAddressId").getAsInt();
                List<Address> addressList = new ArrayList<>();
                JsonArray jsonArray = response.get("list").getAsJsonArray();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                    Address address = new Address();
                    // format: "province-city-area$detail code"; the code follows the last space, so
                    // the detail keeps any spaces of its own.
                    String[] addressStrings = jsonObject.get("address").getAsString().split("[$]");
                    // Example: "P-C-A$12 Main St 100000" gives addressStrings[1] = "12 Main St
                    // 100000", so codeAt is 10, the detail is "12 Main St" and the code is
                    // "100000". If the part after $ has no space, codeAt is -1 and substring(0,
                    // codeAt) throws.
                    int codeAt = addressStrings[1].lastIndexOf(" ");
                    String[] addressArr = addressStrings[0].split("-");
                    // Province, city and area are set only when the region part splits into
                    // exactly three dash-separated pieces; otherwise they are left unset, while
                    // the display text is built the same way in both branches.
                    if (addressArr.length == 3) {
                        address.setProvince(addressArr[0]);
                        address.setCity(addressArr[1]);
                        address.setArea(addressArr[2]);
                        address.setAddress(addressStrings[0] + (" " + addressStrings[1].substring(0, codeAt)));
                    } else {
                        address.setAddress(addressStrings[0] + (" " + addressStrings[1].substring(0, codeAt)));
                    }
                    address.setChoose(isChoose);
                    address.setDetail(addressStrings[1].substring(0, codeAt));
                    address.setCode(addressStrings[1].substring(codeAt + 1));
                    address.setId(jsonObject.get("id").getAsInt());
                    address.setName(jsonObject.get("name").getAsString());
                    address.setTel(jsonObject.get("tel").getAsString());
                    if (chosenAddressId == address.getId()) {
                        // Overwritten on every load, so the stored chosen_address follows the
                        // server's current choice.
                        SharedPreferencesUtils.setParam("chosen_address", new Gson().toJson(address));
                        address.setDefault(true);
                    } else {
                        address.setDefault(false);
                    }
                    addressList.add(address);
                }
                // A new adapter is built on each load and replaces the old one, so the list always
                // mirrors the latest response.
                AddressAdapter adapter = new AddressAdapter(AddressActivity.this);
                adapter.refresh(addressList);
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onError(ApiException e) {

            }
        });
    }

    private void initView() {
        TitleBar titleBar = findViewById(R.id.address_titlebar);
        titleBar.setLeftClickListener(view -> finish());
        recyclerView = findViewById(R.id.address_recy);
        WidgetUtils.initRecyclerView(recyclerView);
        findViewById(R.id.address_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddressActivity.this, AddressEditActivity.class);
                // AddressEditActivity treats any type other than "edit" as a new address.
                intent.putExtra("type", "add");
                startActivity(intent);
            }
        });
    }

    /**
     * Loading here instead of in onCreate is what refreshes the list after returning from the edit
     * screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }
}
