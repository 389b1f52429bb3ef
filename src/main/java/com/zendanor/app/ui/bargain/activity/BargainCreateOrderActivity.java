/*
 * Checkout screen for a bargain purchase. On creation it reads the cart JSON and the user from
 * BeanData, lists the goods and shows the cart total. onResume reloads the delivery address from
 * BeanData each time the screen comes back into view. The submit button needs a login and an
 * address id; getOrder then posts the first product to the order endpoint and opens
 * BargainOrderActivity. AliPay and WxPay get signed payment data from the server and pass it to
 * the matching SDK; the Alipay result returns through mHandler, whose dialog opens OrderActivity
 * and closes this screen.
 */
package com.zendanor.app.ui.bargain.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.zendanor.app.base.ActivityManager;
import com.zendanor.app.bean.Address;
import com.zendanor.app.bean.Order;
import com.zendanor.app.bean.PayResult;
import com.zendanor.app.bean.UserInfo;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.SettingSPUtils;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.zendanor.app.utils.XToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendanor.app.R;
import com.zendanor.app.activity.LoginActivity;
import com.zendanor.app.ui.home.activity.AddressActivity;
import com.zendanor.app.ui.home.adapter.CreateOrderGoodsListAdapter;
import com.zendanor.app.ui.mine.activity.OrderActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.CallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;
import com.xuexiang.xui.widget.dialog.LoadingDialog;
import com.xuexiang.xui.widget.edittext.MultiLineEditText;
import com.xuexiang.xutil.app.ActivityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BargainCreateOrderActivity extends AppCompatActivity {

    private RecyclerView create_order_goods_list;
    private TextView allPrice;
    private View pay_type_layout;
    private LoadingDialog mLoadingDialog;
    private TextView price;
    private RoundButton create_order_submit_btn;
    private TextView create_order_detail;
    private TextView create_order_user;
    private TextView create_order_address_detail;

    private IWXAPI api;
    private UserInfo userInfo;
    private Address address;
    /**
     * Built up across calls: aid is set in onResume, product fields in getOrder, and orderCode,
     * orderName and price from the server response.
     */
    private Order order = new Order();
    private MultiLineEditText create_order_message;
    /**
     * Expected to be an object with a numeric "allPrice" and a "list" array whose entries carry
     * "merchantName" and "productList"; read once in onCreate.
     */
    private JsonObject cart_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_order);
        mLoadingDialog = WidgetUtils.getLoadingDialog(this).setIconScale(0.4f).setLoadingSpeed(8);
        // Registering the app with this id is what lets api.sendReq in WxPay reach the WeChat
        // client.
        api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
//        将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
        userInfo = BeanData.getUserInfo();
        cart_list = BeanData.getCartList();
        // Paired with finishActivity in onDestroy, so the manager's list drops this screen when it
        // is destroyed.
        ActivityManager.getManager().addActivity(this);
        initView();
    }

    private void initView() {
        TitleBar titleBar = findViewById(R.id.create_order_titlebar);
        titleBar.setLeftClickListener(view -> {
            finish();
        });
        create_order_goods_list = findViewById(R.id.create_order_goods_list);
        WidgetUtils.initRecyclerView(create_order_goods_list);
        // The adapter gets the whole "list" array and displays every merchant entry, while
        // getOrder submits only the first product of the first entry.
        CreateOrderGoodsListAdapter goodsListAdapter = new CreateOrderGoodsListAdapter(this, cart_list.getAsJsonArray("list"));
        create_order_goods_list.setAdapter(goodsListAdapter);
        allPrice = findViewById(R.id.create_order_all_price);
        pay_type_layout = findViewById(R.id.pay_type_layout);
        pay_type_layout.setVisibility(View.GONE);
        price = findViewById(R.id.create_order_price);
        create_order_detail = findViewById(R.id.create_order_detail);
        create_order_user = findViewById(R.id.create_order_user);
        create_order_address_detail = findViewById(R.id.create_order_address_detail);
        //设置金额
        allPrice.setText("合计：￥"+cart_list.get("allPrice").getAsDouble());
        price.setText("￥"+cart_list.get("allPrice").getAsDouble());
        //获取留言
        create_order_message = findViewById(R.id.create_order_message);
        findViewById(R.id.create_order_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes isChoose=true to AddressActivity; the picked address is not returned as
                // an activity result but read back from BeanData in onResume.
                if (SettingSPUtils.getInstance().isLogin()){
                    Intent intent = new Intent(BargainCreateOrderActivity.this, AddressActivity.class);
                    intent.putExtra("isChoose",true);
                    startActivity(intent);
                }else {
                    ActivityUtils.startActivity(LoginActivity.class);
                }
            }
        });
        create_order_submit_btn = findViewById(R.id.create_order_submit_btn);
        create_order_submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onResume always runs before the user can tap, so address is non-null here; when
                // no address exists it is a fresh Address with a null id, and this check shows the
                // toast.
                if (address.getId() == null || !SettingSPUtils.getInstance().isLogin()){
                    XToastUtils.toast("请先登录或选择地址");
                    return;
                }
                getOrder();
            }
        });

    }

    private void getOrder() {
        // Only index 0 of "list" and of its "productList" is used; an empty array makes
        // JsonArray.get throw IndexOutOfBoundsException.
        JsonArray jsonArray = cart_list.get("list").getAsJsonArray();
        JsonArray products = jsonArray.get(0).getAsJsonObject().get("productList").getAsJsonArray();
        order.setMerchantName(cart_list.get("list").getAsJsonArray().get(0).getAsJsonObject().get("merchantName").getAsString());
        order.setPnum(products.get(0).getAsJsonObject().get("num").getAsInt());
        // Both the order and its single product entry start with status 1.
        order.setStatus(1);
        List<Order.productStructList> productStructLists = new ArrayList<>();
        Order.productStructList productStructList = new Order.productStructList();
        productStructList.setImgUrl(products.get(0).getAsJsonObject().get("imgUrl").getAsString());
        productStructList.setName(products.get(0).getAsJsonObject().get("name").getAsString());
        productStructList.setNum(products.get(0).getAsJsonObject().get("num").getAsInt());
        productStructList.setPid(products.get(0).getAsJsonObject().get("pid").getAsInt());
        productStructList.setPrice(products.get(0).getAsJsonObject().get("price").getAsDouble());
        productStructList.setSpecJson(products.get(0).getAsJsonObject().get("specJson").getAsString());
        productStructList.setStatus(1);
        productStructLists.add(productStructList);
        order.setProductStructList(productStructLists);

        JsonObject param = new JsonObject();
        param.addProperty("uId",userInfo.getUserId());
        param.addProperty("cfgId",products.get(0).getAsJsonObject().get("cfgId").getAsInt());
        param.addProperty("pId",products.get(0).getAsJsonObject().get("pid").getAsInt());
        param.addProperty("specId",products.get(0).getAsJsonObject().get("specId").getAsInt());
        // Sent as a string although the Order keeps num as an int; getAsString on a numeric
        // element gives its text, so 2 is sent as "2".
        param.addProperty("pNum",products.get(0).getAsJsonObject().get("num").getAsString());
        // The buyer's note from the multi-line box; it may be empty.
        param.addProperty("message",create_order_message.getContentText());
        XHttp.post("/webapp/order/generateOrderImmediately")
                .upJson(new Gson().toJson(param))
                .execute(new CallBack<JsonObject>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(JsonObject res) throws Throwable {
                        // The generated code, name and price are stored in order, and
                        // BargainOrderActivity opens with status 1 while this screen stays on the
                        // back stack.
                        order.setOrderCode(res.get("orderCode").getAsString());
                        order.setOrderName(res.get("orderName").getAsString());
                        order.setPrice(res.get("price").getAsDouble());
                        ActivityUtils.startActivity(BargainOrderActivity.class,"status",1);
                    }

                    @Override
                    public void onError(ApiException e) {
                        XToastUtils.error(e.getMessage());
                    }

                    @Override
                    public void onCompleted() {
                        // Runs once the request ends, so the loading dialog closes after both
                        // success and error.
                        mLoadingDialog.dismiss();
                    }
                });
    }

    /**
     * Sends outTradeNo, subject and amount both as a JSON body and as query parameters; the raw
     * response body is treated as the order string for PayTask.
     */
    private void AliPay(double amount,String orderCode,String orderName) {
        JsonObject param = new JsonObject();
        param.addProperty("outTradeNo",orderCode);
        param.addProperty("subject",orderName);
        param.addProperty("amount",amount);
        // A plain OkHttpClient is used here, so both callbacks run on an OkHttp worker thread;
        // that is why onFailure uses runOnUiThread and onResponse goes through mHandler.
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                ,new Gson().toJson(param));
        Request request = new Request.Builder()
                .url(XHttp.getBaseUrl()+"/webapp/alipay/reprocess?outTradeNo="+orderCode+"&subject="+orderName+"&amount="+amount)
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                        XToastUtils.error("请求失败,请重试!");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole response body into one string.
                String result = response.body().string();
                //            主动调用支付
                PayTask alipay = new PayTask(BargainCreateOrderActivity.this);
                // payV2 blocks until the payment flow finishes, so it is called here on the worker
                // thread rather than on the main thread.
                Map<String, String> payResult = alipay.payV2(result, true);
                // handleMessage does not check what, so any message it receives is treated as a
                // payment result map.
                Message message = new Message();
                message.what = 1;
                message.obj = payResult;
                mHandler.sendMessage(message);
            }
        });
    }

    private void WxPay(double price,String orderCode,String orderName,JsonArray orders) {
        JsonObject param = new JsonObject();
        // The price is scaled by 100 before sending, so 12.5 becomes 1250.0 as a JSON number.
        param.addProperty("amount",price*100);
        // With no order array given, a one-element list is built from orderCode and orderName so
        // the request always carries a list.
        if (orders == null){
            JsonArray jsonArray = new JsonArray();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("orderCode",orderCode);
            jsonObject.addProperty("orderName",orderName);
            jsonArray.add(jsonObject);
            param.add("list",jsonArray);
        }else {
            param.add("list",orders);
        }

        XHttp.post("/webapp/wechat/order")
                .upJson(new Gson().toJson(param))
                .execute(new CallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String res) throws Throwable {
                        // Each field copied into PayReq must be present in the response; a missing
                        // key makes get return null and getAsString throw inside onSuccess.
                        JsonObject jsonObject = new JsonParser().parse(res).getAsJsonObject();
                        PayReq request = new PayReq();
                        request.appId = jsonObject.get("appid").getAsString();
                        request.partnerId = jsonObject.get("mch_id").getAsString();
                        request.prepayId= jsonObject.get("prepay_id").getAsString();
                        request.packageValue = jsonObject.get("package").getAsString();
                        request.nonceStr= jsonObject.get("nonceStr").getAsString();
                        request.timeStamp= jsonObject.get("timestamp").getAsString();
                        request.sign= jsonObject.get("sign").getAsString();
                        // Hands the signed request to the WeChat client; this class does not
                        // receive the outcome.
                        api.sendReq(request);

                    }

                    @Override
                    public void onError(ApiException e) {

                    }

                    @Override
                    public void onCompleted() {
                        mLoadingDialog.dismiss();
                    }
                });

    }

    /**
     * Created without a Looper argument during activity construction, so it is bound to the main
     * thread and handleMessage can update the UI directly.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            /**
             *        对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            String resultInfo = payResult.getResult();// 同步返回需要验证的信息
            String resultStatus = payResult.getResultStatus();
            mLoadingDialog.dismiss();
            // Only status "9000" counts as success; every other value, including an empty status,
            // shows the failure dialog.
            if (TextUtils.equals(resultStatus, "9000")) {
                showAlert(BargainCreateOrderActivity.this,"支付成功");
            }
            else {
                showAlert(BargainCreateOrderActivity.this,"支付失败");
            }
        }
    };

    private void showAlert(Context ctx, String info) {
        new AlertDialog.Builder(ctx)
                .setMessage(info)
                .setPositiveButton("确认",null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                        ActivityUtils.startActivity(OrderActivity.class,"status",0);
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh Address on each resume clears the previous pick; BeanData.getAddress takes
        // priority over getChosenAddress, and if neither exists only the prompt is set and order
        // aid is left unchanged.
        address = new Address();
        if (BeanData.getAddress() != null){
            address = BeanData.getAddress();
        }else {
            if (BeanData.getChosenAddress() != null){
                address = BeanData.getChosenAddress();
            }else {
                create_order_detail.setText("请选择地址");
                return;
            }
        }
        create_order_detail.setText(address.getDetail()+" "+address.getCode());
        create_order_user.setText(address.getName()+" "+address.getTel());
        create_order_address_detail.setText(address.getAddress());
        order.setAid(address.getId());
        // Reloaded so that a login completed in LoginActivity is picked up before getOrder reads
        // the user id.
        userInfo = BeanData.getUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog so it is not left attached to a destroyed window.
        mLoadingDialog.dismiss();
        ActivityManager.getManager().finishActivity(this);
        // Removes the stored "address" key when the screen is destroyed.
        SharedPreferencesUtils.clear("address");
    }
}
