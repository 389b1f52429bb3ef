/*
 * Builds an order from the cart snapshot held in BeanData, shows its goods and total, lets the
 * user pick a delivery address and a payment method, then creates the order on the server and
 * starts WeChat or Alipay payment. A cart "type" of 1 takes the single-product path through
 * getOrder. Any other type groups cart item ids per shop group and goes through getCartOrder. Both
 * paths read the shared payType and address fields, which are set by the click handlers and by
 * onResume. Alipay results come back to the main thread through mHandler, which shows an alert
 * whose dismissal opens the order list and closes this screen.
 */
package com.zendanor.app.ui.home.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.zendanor.app.base.ActivityManager;
import com.zendanor.app.bean.Address;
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
import com.zendanor.app.ui.home.adapter.CreateOrderGoodsListAdapter;
import com.zendanor.app.ui.mine.activity.OrderActivity;
import com.zendanor.app.widget.FontIconView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.CallBack;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xhttp2.request.PostRequest;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;
import com.xuexiang.xui.widget.dialog.LoadingDialog;
import com.xuexiang.xui.widget.edittext.MultiLineEditText;
import com.xuexiang.xutil.app.ActivityUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@SuppressWarnings("unchecked")
public class CreateOrderActivity extends AppCompatActivity {
    private TitleBar create_order_titlebar;
    private RecyclerView create_order_goods_list;
    private RoundButton create_order_submit_btn;
    /**
     * Cart snapshot read in onCreate. It holds "type", "allPrice" and "list", an array of groups
     * that each carry a "productList" of items.
     */
    private JsonObject cart_list;
    private TextView allPrice, price, create_order_detail, create_order_user, create_order_address_detail;
    /**
     * Replaced on every onResume, so by the time the submit button can be tapped it holds either a
     * stored address or a fresh empty Address.
     */
    private Address address;
    private IWXAPI api;
    private RelativeLayout ali_pay, wechat_pay;
    private UserInfo userInfo;
    private MultiLineEditText create_order_message;
    private LoadingDialog mLoadingDialog;
    private FontIconView icon_ali_pay, icon_wechat_pay;
    /**
     * Set to 1 for WeChat and 2 for Alipay by the two payment rows. Because it starts at 1, WeChat
     * is used unless the Alipay row is tapped.
     */
    private int payType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_order);
        mLoadingDialog = WidgetUtils.getLoadingDialog(this)
                .setIconScale(0.4F)
                .setLoadingSpeed(8);

        // Registration must happen before WxPay calls sendReq on the same api instance.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        // Both snapshots are taken once here. Only userInfo is refreshed later, in onResume.
        userInfo = BeanData.getUserInfo();
        cart_list = BeanData.getCartList();
        // Paired with finishActivity in onDestroy.
        ActivityManager.getManager().addActivity(this);
        initView();
    }

    private void initView() {
        create_order_titlebar = findViewById(R.id.create_order_titlebar);
        create_order_titlebar.setLeftClickListener(view -> finish());
        create_order_goods_list = findViewById(R.id.create_order_goods_list);
        WidgetUtils.initRecyclerView(create_order_goods_list);
        // The adapter receives the same group array that the submit handler walks later, so the
        // shown goods and the submitted ids come from one source.
        CreateOrderGoodsListAdapter createOrderListAdapter = new CreateOrderGoodsListAdapter(this, cart_list.getAsJsonArray("list"));
        create_order_goods_list.setAdapter(createOrderListAdapter);
        allPrice = findViewById(R.id.create_order_all_price);
        price = findViewById(R.id.create_order_price);
        create_order_detail = findViewById(R.id.create_order_detail);
        create_order_user = findViewById(R.id.create_order_user);
        create_order_address_detail = findViewById(R.id.create_order_address_detail);
        // The total is printed with Java's default double formatting, so an allPrice of 12.5 shows
        // as "12.5" and 12 shows as "12.0".
        allPrice.setText("合计：￥" + cart_list.get("allPrice").getAsDouble());
        price.setText("￥" + cart_list.get("allPrice").getAsDouble());
        wechat_pay = findViewById(R.id.create_order_wechat_pay);
        ali_pay = findViewById(R.id.create_order_ali_pay);
        icon_ali_pay = findViewById(R.id.create_order_icon_ali_pay);
        icon_wechat_pay = findViewById(R.id.create_order_icon_wechat_pay);
        create_order_message = findViewById(R.id.create_order_message);
        findViewById(R.id.create_order_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only logged-in users reach the picker. The address chosen there is not returned
                // as a result; it is read from BeanData when onResume runs after the picker
                // closes.
                if (SettingSPUtils.getInstance().isLogin()) {
                    Intent intent = new Intent(CreateOrderActivity.this, AddressActivity.class);
                    intent.putExtra("isChoose", true);
                    startActivity(intent);
                } else {
                    ActivityUtils.startActivity(LoginActivity.class);
                }
            }
        });
        wechat_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Besides storing the choice, each row swaps the two check icons so exactly one of
                // them shows as checked.
                payType = 1;
                icon_ali_pay.setText(R.string.round_un_check);
                icon_wechat_pay.setText(R.string.round_check);
            }
        });
        ali_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType = 2;
                icon_ali_pay.setText(R.string.round_check);
                icon_wechat_pay.setText(R.string.round_un_check);
            }
        });

        create_order_submit_btn = findViewById(R.id.create_order_submit_btn);
        create_order_submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting needs an address that has an id and a logged-in session. An empty
                // Address created in onResume fails the id test when nothing has been chosen.
                if (address.getId() != null && SettingSPUtils.getInstance().isLogin()) {
                    // Type 1 is a direct purchase of one product. It skips the cart-id payload and
                    // uses the first item only.
                    if (cart_list.get("type").getAsInt() == 1) {
                        getOrder();
                    } else {
                        // Builds {aId, uId, reqOrderList}, with one entry per cart group. For
                        // example, groups holding cIds [3,4] and [7] give reqOrderList [{message,
                        // cIdList:[3,4]}, {message, cIdList:[7]}], and the same message text is
                        // copied into every entry.
                        JsonObject requestList = new JsonObject();
                        requestList.addProperty("aId", address.getId());
                        requestList.addProperty("uId", userInfo.getUserId());
                        JsonArray list = new JsonArray();
                        for (int i = 0; i < cart_list.get("list").getAsJsonArray().size(); i++) {
                            JsonObject cartGroup = cart_list.get("list").getAsJsonArray().get(i).getAsJsonObject();
                            JsonObject requestOrderList = new JsonObject();
                            requestOrderList.addProperty("message", create_order_message.getContentText());
                            JsonArray cIdList = new JsonArray();
                            for (int j = 0; j < cartGroup.get("productList").getAsJsonArray().size(); j++) {
                                JsonObject jsonObject = cartGroup.get("productList").getAsJsonArray().get(j).getAsJsonObject();
                                cIdList.add(jsonObject.get("cId").getAsInt());
                            }
                            requestOrderList.add("cIdList", cIdList);
                            list.add(requestOrderList);
                        }
                        requestList.add("reqOrderList", list);
                        getCartOrder(requestList);
                    }
                } else {
                    XToastUtils.toast("请先登录或选择地址");
                }
            }
        });
    }

    private void getCartOrder(JsonObject requestList) {
        // Creates one or more orders from cart items. The loading dialog shown in onStart stays up
        // through the payment request that follows and is closed by WxPay or mHandler.
        PostRequest cartOrder = XHttp.post("/webapp/order/generateOrdersFromCar")
                .upJson(new Gson().toJson(requestList));
        cartOrder.execute(new CallBack<JsonObject>() {
            @Override
            public void onStart() {
                mLoadingDialog.show();
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(ApiException e) {
                // A failed order request only closes the dialog; no error text is shown on this
                // path.
                mLoadingDialog.dismiss();
            }

            @Override
            public void onSuccess(JsonObject response) throws Throwable {
                if (payType == 1) {
                    // On the cart path the amount comes from the local cart total, and the
                    // server's orderInfoList is passed through unchanged as the WeChat order list.
                    WxPay(cart_list.get("allPrice").getAsDouble(), null, null, response.get("orderInfoList").getAsJsonArray());
                } else {
                    JsonObject requestAlipayOrder = new JsonObject();
                    // The Alipay request carries the same cart total and order list. The server's
                    // string reply is the order string handed to payV2.
                    requestAlipayOrder.addProperty("amount", cart_list.get("allPrice").getAsDouble());
                    requestAlipayOrder.add("list", response.get("orderInfoList").getAsJsonArray());
                    PostRequest alipayReprocess = XHttp.post("/webapp/alipay/order")
                            .upJson(new Gson().toJson(requestAlipayOrder));
                    alipayReprocess.execute(new SimpleCallBack<String>() {
                        @Override
                        public void onError(ApiException e) {
                            mLoadingDialog.dismiss();
                            XToastUtils.error(e.getMessage());
                        }

                        @Override
                        public void onSuccess(String response) throws Throwable {
                            // payV2 blocks until the Alipay flow ends, so it runs off the main
                            // thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(CreateOrderActivity.this);
                                    // The result map is posted to mHandler with what = 1, which
                                    // turns it into the success or failure alert on the main
                                    // thread.
                                    Map<String, String> result = alipay.payV2(response, true);
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            }).start();
                        }
                    });
                }
            }
        });
    }

    private void getOrder() {
        // Only the first product of the first group is read, matching the single-item type-1 cart.
        JsonArray jsonArray = cart_list.get("list").getAsJsonArray().get(0).getAsJsonObject().get("productList").getAsJsonArray();

        JsonObject requestOrder = new JsonObject();
        requestOrder.addProperty("uId", userInfo.getUserId());
        requestOrder.addProperty("aId", address.getId());
        requestOrder.addProperty("pId", jsonArray.get(0).getAsJsonObject().get("pid").getAsInt());
        requestOrder.addProperty("specId", jsonArray.get(0).getAsJsonObject().get("specId").getAsInt());
        // The quantity is sent as a string, while the product and spec ids are sent as ints. The
        // message is always empty on this path.
        requestOrder.addProperty("pNum", jsonArray.get(0).getAsJsonObject().get("num").getAsString());
        requestOrder.addProperty("message", "");
        PostRequest postRequest = XHttp.post("/webapp/order/generateOrderImmediately")
                .upJson(new Gson().toJson(requestOrder));
        postRequest.execute(new CallBack<JsonObject>() {
            @Override
            public void onStart() {
                mLoadingDialog.show();
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(ApiException e) {
                mLoadingDialog.dismiss();
            }

            @Override
            public void onSuccess(JsonObject response) throws Throwable {
                if (payType == 1) {
                    // Unlike the cart path, the amount here is the price returned by the server,
                    // together with its order code and name.
                    WxPay(response.get("price").getAsDouble(), response.get("orderCode").getAsString(), response.get("orderName").getAsString(), null);
                } else {
                    AliPay(response.get("price").getAsDouble(), response.get("orderCode").getAsString(), response.get("orderName").getAsString());
                }
            }
        });
    }

    /**
     * Requests a signed Alipay order string for one order through a plain OkHttp call, then runs
     * payV2 directly in the response callback.
     */
    private void AliPay(double price, String orderCode, String orderName) {
        JsonObject requestOrderList = new JsonObject();
        requestOrderList.addProperty("outTradeNo", orderCode);
        requestOrderList.addProperty("subject", orderName);
        requestOrderList.addProperty("amount", price);
        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, new Gson().toJson(requestOrderList));
        // The same three values go both into the query string, appended as they are, and into the
        // JSON body.
        Request request = new Request.Builder()
                .url(XHttp.getBaseUrl() + "/webapp/alipay/reprocess?outTradeNo=" + orderCode + "&subject=" + orderName + "&amount=" + price)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp callbacks run off the main thread, so the dialog and the toast are moved
                // onto the UI thread.
                CreateOrderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                        XToastUtils.error("请求失败,请重试!");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onResponse already runs on a background thread, so the blocking payV2 call can
                // run here without a separate Thread, unlike getCartOrder.
                String orderInfo = response.body().string();
                PayTask alipay = new PayTask(CreateOrderActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * The amount is sent in whole cents, for example 12.5 becomes 1250 and 19.99 becomes 1999.
     */
    private void WxPay(double price, String orderCode, String orderName, JsonArray response) {
        JsonObject requestBody = new JsonObject();
        // Rounding instead of truncating keeps values such as 19.99 correct, since 19.99 * 100
        // evaluates to 1998.9999999999998 as a double and Math.round brings it to 1999.
        requestBody.addProperty("amount", Math.round(price * 100));
        // A null list means the single-order path, so a one-element list is built from the code
        // and name. The cart path passes the server's order list as it is.
        if (response == null) {
            JsonArray list = new JsonArray();
            JsonObject item = new JsonObject();
            item.addProperty("orderCode", orderCode);
            item.addProperty("orderName", orderName);
            list.add(item);
            requestBody.add("list", list);
        } else {
            requestBody.add("list", response);
        }
        PostRequest weChat = XHttp.post("/webapp/wechat/order")
                .upJson(new Gson().toJson(requestBody));
        weChat.execute(new CallBack<String>() {
            // Left empty because the order request has already shown the loading dialog.
            @Override
            public void onStart() {

            }

            // On the WeChat path the loading dialog is dismissed here when the request succeeded,
            // and in onError when it failed.
            @Override
            public void onCompleted() {
                mLoadingDialog.dismiss();
            }

            @Override
            public void onError(ApiException e) {
                mLoadingDialog.dismiss();
                XToastUtils.error(e.getMessage());
            }

            @Override
            public void onSuccess(String response) throws Throwable {
                // The server reply supplies every PayReq field. sendReq hands the request to the
                // WeChat app, and no payment result is handled in this class.
                JsonObject asJsonObject = new JsonParser().parse(response).getAsJsonObject();
                PayReq payReq = new PayReq();
                payReq.appId = asJsonObject.get("appid").getAsString();
                payReq.partnerId = asJsonObject.get("mch_id").getAsString();
                payReq.prepayId = asJsonObject.get("prepay_id").getAsString();
                payReq.packageValue = asJsonObject.get("package").getAsString();
                payReq.nonceStr = asJsonObject.get("nonceStr").getAsString();
                payReq.timeStamp = asJsonObject.get("timestamp").getAsString();
                payReq.sign = asJsonObject.get("sign").getAsString();
                api.sendReq(payReq);
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so messages from the payment
     * threads are handled on the main thread. Only Alipay results are posted here, and msg.what is
     * not checked.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            payResult.getResult();
            String resultStatus = payResult.getResultStatus();
            mLoadingDialog.dismiss();
            // The "9000" status selects the success alert. Any other status, including null, shows
            // the failure alert.
            if (TextUtils.equals(resultStatus, "9000")) {//9000支付成功
                showAlert(CreateOrderActivity.this, "支付成功");
            } else {
                showAlert(CreateOrderActivity.this, "支付失败");
            }
        }
    };

    /**
     * 提示框
     */
    private void showAlert(Context ctx, String info) {
        // Both outcomes lead to the same exit: dismissing the alert opens OrderActivity with
        // status 0 and finishes this activity.
        new AlertDialog.Builder(ctx)
                .setMessage(info)
                .setPositiveButton("确认", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialog.dismiss();
                        ActivityUtils.startActivity(OrderActivity.class, "status", 0);
                        finish();
                    }
                }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An address from BeanData.getAddress takes priority over the chosen address. If neither
        // exists, the empty Address stays and the early return also skips refreshing userInfo.
        address = new Address();
        if (BeanData.getAddress() != null) {
            address = BeanData.getAddress();
        } else if (BeanData.getChosenAddress() != null) {
            address = BeanData.getChosenAddress();
        } else {
            create_order_detail.setText("请选择地址");
            return;
        }
        // Shows the detail and code, then the name and phone, then the full address in the three
        // text views.
        create_order_detail.setText(address.getDetail() + " " + address.getCode());
        create_order_user.setText(address.getName() + " " + address.getTel());
        create_order_address_detail.setText(address.getAddress());
        userInfo = BeanData.getUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-open loading dialog from outliving the activity window.
        mLoadingDialog.dismiss();
        ActivityManager.getManager().finishActivity(this);
        // Clears the stored "address" preference so the next order screen starts without it.
        SharedPreferencesUtils.clear("address");
    }
}
