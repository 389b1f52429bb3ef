/*
 * Form for adding or editing one address and posting it to the server. onCreate first flattens
 * province.json from assets into three index-aligned picker lists through loadData, then binds the
 * views. It then either fills the form from an Address passed as JSON (type "edit") or starts a
 * blank Address. The region picker and the default switch write straight into the shared address
 * field, while onClick copies the text fields in, validates them and posts
 * HomeApi.saveAddress(address) as JSON through OkHttp. The screen closes only when the reply's
 * code equals Contents.SUCCESS_CODE.
 */
package com.zendanor.app.ui.home.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.app.bean.Address;
import com.zendanor.app.utils.Contents;
import com.zendanor.app.utils.XToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zendanor.app.R;
import com.zendanor.app.ui.home.HomeApi;
import com.zendanor.app.ui.home.bean.ProvinceInfo;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;
import com.xuexiang.xui.widget.button.switchbutton.SwitchButton;
import com.xuexiang.xui.widget.dialog.LoadingDialog;
import com.xuexiang.xui.widget.edittext.materialedittext.MaterialEditText;
import com.xuexiang.xui.widget.picker.widget.OptionsPickerView;
import com.xuexiang.xui.widget.picker.widget.builder.OptionsPickerBuilder;
import com.xuexiang.xutil.net.JsonUtil;
import com.xuexiang.xutil.resource.ResourceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AddressEditActivity extends AppCompatActivity implements View.OnClickListener {
    private MaterialEditText address_edit_name;
    private MaterialEditText address_edit_phone;
    private MaterialEditText area;
    private MaterialEditText address_edit_detail;
    private MaterialEditText address_edit_code;
    private SwitchButton address_edit_default;
    private RoundButton address_save;
    private LoadingDialog mLoadingDialog;
    private RoundButton address_del;
    private TitleBar titleBar;
    /**
     * The Address being built; the picker callback and switch listener update it as the user acts,
     * and onClick fills the remaining fields just before saving.
     */
    private Address address;
    /**
     * Read from the intent; only "edit" loads an existing address, and any other value or no value
     * starts a new one.
     */
    private String type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);
        mLoadingDialog = WidgetUtils.getLoadingDialog(this)
                .setIconScale(0.4F)
                .setLoadingSpeed(8);
        String jsonData = ResourceUtils.readStringFromAssert("province.json");//获取assets目录下的json文件数据
        List<ProvinceInfo> provinceBeanList = JsonUtil.fromJson(jsonData, new TypeToken<List<ProvinceInfo>>(){}.getType());//用Gson 转成实体
        // Filling the picker lists here sets mHasLoaded, so the picker can open as soon as the
        // screen shows.
        loadData(provinceBeanList);
        // Must run before the branch below, which writes into the views it looks up.
        initView();
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        if ("edit".equals(type)) {
            titleBar.setTitle("编辑地址");
            // The existing address arrives as a JSON string in the "address" extra and is parsed
            // back into an Address.
            address = new Gson().fromJson(intent.getStringExtra("address"), Address.class);
            address_edit_name.setText(address.getName());
            address_edit_phone.setText(address.getTel());
            address_edit_detail.setText(address.getDetail());
            // The area field is shown as "province-city-area" only when all three parts are
            // present, e.g. "P-C-A"; otherwise it stays blank.
            if (address.getProvince() != null && address.getCity() != null && address.getArea() != null) area.setText(address.getProvince()+"-"+address.getCity()+"-"+address.getArea());
            else area.setText("");
            address_edit_code.setText(address.getCode());
            address_edit_default.setChecked(address.isDefault());
        } else {
            // Province, city and code start as empty strings, so the matching save checks fail
            // until the user picks a region and types a code.
            address = new Address();
            address.setProvince("");
            address.setCity("");
            address.setCode("");
            titleBar.setTitle("新增地址");
        }
    }

    private void initView() {
        titleBar = findViewById(R.id.address_edit_titlebar);
        titleBar.setLeftClickListener(view -> finish());
        area = findViewById(R.id.address_edit_area);
        address_edit_name = findViewById(R.id.address_edit_name);
        address_edit_phone = findViewById(R.id.address_edit_phone);
        address_edit_detail = findViewById(R.id.address_edit_detail);
        address_edit_code = findViewById(R.id.address_edit_code);
        address_edit_default = findViewById(R.id.address_edit_default);
        address_save = findViewById(R.id.address_save);
        address_save.setOnClickListener(this);
        // Keeps the address's default flag in step with the switch, so onClick does not need to
        // read it back.
        address_edit_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                address.setDefault(b);
            }
        });
        findViewById(R.id.address_edit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPickerView();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the save button is routed here; every other view gets its own listener in initView.
        switch (view.getId()) {
            case R.id.address_save:
                // The fields are copied into address first because every check below reads address
                // rather than the views.
                address.setName(address_edit_name.getEditValue());
                address.setDetail(address_edit_detail.getEditValue());
                address.setCode(address_edit_code.getEditValue());
                address.setTel(address_edit_phone.getEditValue());
                // Phone validation is done by the edit text itself, and on failure the method
                // returns before any other check runs.
                if (!address_edit_phone.validate()) return;
                if (address.getName() == null || address.getName().isEmpty()) {
                    XToastUtils.error("输入收件人");
                    return;
                }
                // Province is set only by the picker or by edit data, so this check catches a
                // region that was never chosen.
                if (address.getProvince() == null || address.getProvince().isEmpty()) {
                    XToastUtils.error("请选择地区");
                    return;
                }
                if (address.getDetail() == null || address.getDetail().isEmpty()) {
                    XToastUtils.error("请输入详细地址");
                    return;
                }
                if (address.getCode() == null || address.getCode().isEmpty()) {
                    XToastUtils.error("请输入邮政编码");
                    return;
                }
                mLoadingDialog.show();
                OkHttpClient client = new OkHttpClient();
                // The request body is the JSON string HomeApi.saveAddress builds from address,
                // sent with a UTF-8 JSON content type.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), HomeApi.saveAddress(address));
                Request request = new Request.Builder()
                        .url(XHttp.getBaseUrl() + "/webapp/address/save")
                        .post(requestBody)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        AddressEditActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingDialog.hide();
                                XToastUtils.error("请求失败");
                            }
                        });
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        AddressEditActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is hidden on every response, whatever the server's
                                // code.
                                mLoadingDialog.hide();
                            }
                        });
                        // The reply is parsed on the background thread and must be a JSON object
                        // with an int code and, on failure, a string msg that is shown as a toast.
                        final JsonObject jsonObject = new JsonParser().parse(response.body().string()).getAsJsonObject();
                        if (jsonObject.get("code").getAsInt() == Contents.SUCCESS_CODE) {
                            AddressEditActivity.this.finish();
                        } else {
                            AddressEditActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    XToastUtils.error(jsonObject.get("msg").getAsString());
                                }
                            });
                        }
                    }
                });
                break;
        }
    }

    private void showPickerView() {// 弹出选择器
        // mHasLoaded is set by loadData in onCreate, so this guard only matters if the picker
        // opens before the lists are filled.
        if (!mHasLoaded) {
            XToastUtils.toast("数据加载中...");
            return;
        }
        int[] defaultCity;
        // Preselects the stored region in the picker; when any part is missing, all three wheels
        // start at index 0.
        if (address.getProvince() != null && address.getCity() != null && address.getArea() != null) defaultCity = getDefaultCity(address.getProvince(), address.getCity(), address.getArea());
        else defaultCity = new int[]{0, 0, 0};
        OptionsPickerView pvOptions = new OptionsPickerBuilder(AddressEditActivity.this, (v, options1, options2, options3) -> {
            //返回的分别是三个级别的选中位置
            String tx = options1Items.get(options1).getPickerViewText()
                    + "-" + options2Items.get(options1).get(options2)
                    + "-" + options3Items.get(options1).get(options2).get(options3);
            // Example: picking indices 1, 0, 2 sets the text to the province name at 1, its first
            // city, and that city's third area, joined by dashes.
            area.setText(tx);
            address.setProvince(options1Items.get(options1).getPickerViewText());
            address.setCity(options2Items.get(options1).get(options2));
            address.setArea(options3Items.get(options1).get(options2).get(options3));
            return false;
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .isRestoreItem(true)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .isDialog(false)
                .setSelectOptions(defaultCity[0], defaultCity[1], defaultCity[2])
                .build();
        // The three lists must stay index-aligned: city list i belongs to province i, and area
        // list [i][j] belongs to city j of province i.
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }

    /**
     * Set only at the end of loadData and cleared in onDestroy.
     */
    private boolean mHasLoaded = false;
    /**
     * Province entries; their display text fills the first picker column.
     */
    private List<ProvinceInfo> options1Items = new ArrayList<>();
    /**
     * For each province, the names of its cities in file order.
     */
    private List<List<String>> options2Items = new ArrayList<>();
    /**
     * For each province and city, its area names; a city with no areas holds a single empty
     * string.
     */
    private List<List<List<String>>> options3Items = new ArrayList<>();

    //解析数据
    private void loadData(List<ProvinceInfo> provinceList) {
        // This keeps a reference to the parsed list rather than a copy, so clearing it in
        // onDestroy clears that list.
        options1Items = provinceList;
        for (int i = 0; i < provinceList.size(); i++) { //遍历省份
            List<String> cityList = new ArrayList<>();//该省的城市列表（第二级）
            List<List<String>> province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < provinceList.get(i).getCityList().size(); c++) { //遍历该省份的所有城市
                String cityName = provinceList.get(i).getCityList().get(c).getName();
                cityList.add(cityName);//添加城市
                List<String> city_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果该城市没有地区，添加空字符串，防止NPE
                if (provinceList.get(i).getCityList().get(c).getArea() == null
                        || provinceList.get(i).getCityList().get(c).getArea().size() == 0) {
                    // Picking such a city gives text ending in a dash, e.g. "P-C-", and an empty
                    // area.
                    city_AreaList.add("");
                } else {
                    city_AreaList.addAll(provinceList.get(i).getCityList().get(c).getArea());
                }
                province_AreaList.add(city_AreaList);//添加该省所有地区数据
            }
            options2Items.add(cityList);
            options3Items.add(province_AreaList);
        }
        mHasLoaded = true;
    }

    /**
     * Returns picker indices for a stored region, falling back to 0 at the first level that does
     * not match. Example: province at 2, city at 1, unknown area gives {2, 1, 0}; an unknown
     * province gives {0, 0, 0}. Cities are matched through ProvinceInfo and areas through
     * options3Items, which line up because loadData built them in the same order.
     */
    private int[] getDefaultCity(String province, String city, String area) {
        for (int i = 0; i < options1Items.size(); i++) {//遍历省
            ProvinceInfo provinceInfo = options1Items.get(i);
            if (province.equals(provinceInfo.getName())) {
                int j;
                List<ProvinceInfo.City> cityList = provinceInfo.getCityList();
                for (j = 0; j < cityList.size(); j++) {//遍历省下的城市
                    ProvinceInfo.City cityInfo = cityList.get(j);
                    if (city.equals(cityInfo.getName())) {
                        List<String> areaList = options3Items.get(i).get(j);
                        for (int k = 0; k < areaList.size(); k++) {//遍历城市的地区
                            if (area.equals(areaList.get(k)))
                                return new int[]{i, j, k};
                        }
                        return new int[]{i, j, 0};
                    }
                }
                return new int[]{i, 0, 0};
            }
        }
        return new int[]{0, 0, 0};
    }

    @Override
    protected void onDestroy() {
        // Emptying the lists and resetting the flag makes the picker guard refuse to open if it is
        // somehow reached after destruction.
        options1Items.clear();
        options2Items.clear();
        options3Items.clear();
        mHasLoaded = false;
        super.onDestroy();
    }
}
