/*
 * Shows one bargain (zero-price purchase) order read from shared preferences, and lets the user
 * either cut the price further or pay what is left. onCreate parses the order, then initView binds
 * the views and click handlers, and initData fills in the address, the goods list and the bargain
 * progress. The bargain counters start at -1 and stay there until the bargain-info request
 * succeeds, and both buttons refuse to act until then. Once every cut is done, the main button
 * places a free order; otherwise it requests another cut. The second button pays the remaining
 * amount through WeChat (a server-signed request sent to the WeChat SDK) or Alipay (an order
 * string passed to PayTask, with the result routed back through mHandler). onResume replaces the
 * order's address id with any address held in BeanData.
 */
package com.zendanor.app.ui.bargain.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.zendanor.app.base.ActivityManager;
import com.zendanor.app.bean.Address;
import com.zendanor.app.bean.BargainCfg;
import com.zendanor.app.bean.Order;
import com.zendanor.app.bean.PayResult;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.zendanor.app.utils.XToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendanor.app.R;
import com.zendanor.app.ui.home.activity.AddressActivity;
import com.zendanor.app.ui.home.adapter.CreateOrderGoodsListAdapter;
import com.zendanor.app.ui.mine.MineApi;
import com.zendanor.app.widget.FontIconView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.CallBack;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;
import com.xuexiang.xui.widget.dialog.LoadingDialog;
import com.xuexiang.xutil.app.ActivityUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ZeroBuyDetailActivity extends AppCompatActivity {
    /**
     * Base path put in front of the image names in imgList to load the status picture.
     */
    private static String webURL = "https://www.thorui.cn/wx/static/images/mall/order/";
    private Order order;
    /**
     * statusList, reasonList and imgList are parallel arrays indexed by order status minus one, so
     * a status must be 1 to 5; for example, status 5 selects the closed image and the auto-cancel
     * reason.
     */
    private String[] statusList = new String[]{"等待您付款","付款成功","待收货","订单已完成","交易关闭"};
    private String[] reasonList = new String[]{"等待付款","等待卖家发货","等待确认收货","","超时未付款，订单自动取消"};
    private String[] imgList = new String[]{"img_order_payment3x.png","img_order_send3x.png","img_order_received3x.png","img_order_signed3x.png","img_order_closed3x.png"};
    private RecyclerView recyclerView;
    private RoundButton bargainBtn;
    private RelativeLayout wechat_pay,ali_pay;
    /**
     * 1 selects WeChat and 2 selects Alipay for the pay button; the two pay-way rows set it and
     * swap their check icons.
     */
    private int payType = 1;
    private LoadingDialog mLoadingDialog;
    private TextView address_name,address_phone,address_detail,priceAll;
    private View bargain_detail_address_layout;
    private Address address;
    private FontIconView icon_ali_pay,icon_wechat_pay;
    private IWXAPI api;
    private JsonObject cart_list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bargain_detail);
        mLoadingDialog = WidgetUtils.getLoadingDialog(this)
                .setIconScale(0.4F)
                .setLoadingSpeed(8);
        api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID"); //第二个参数是你应用在微信开放平台上的AppID
        api.registerApp("YOUR_WECHAT_APP_ID");// 将该app注册到微信
        // Registered here and removed again in onDestroy, so the shared activity manager tracks
        // this screen while it exists.
        ActivityManager.getManager().addActivity(this);
        // The order must be parsed before initView and initData, which both read it; initView also
        // has to run first, because initData writes into the views that initView looks up.
        order = new Gson().fromJson(SharedPreferencesUtils.getParam("order_detail","").toString(), Order.class);
        initView();
        initData();
    }
    /**
     * -1 means bargain info has not loaded yet; only a successful getBargainInfo changes these, so
     * after an error both buttons keep showing the retry toast.
     */
    int helpBargainCount = -1,bargainCount = -1;
    double helpBargainPrice = -1,bargainPrice=-1;
    private void initData(){
        // A positive aid means the order already has an address, which is fetched and shown;
        // otherwise the address row shows a prompt to pick one.
        if (order.getAid() != null && order.getAid() > 0){
            MineApi.getAddressById(order.getAid(), new SimpleCallBack<JsonObject>() {
                @Override
                public void onSuccess(JsonObject data) throws Throwable {
                    JsonObject info = data.get("address").getAsJsonObject();
                    address_name.setText(info.get("aName").getAsString());
                    address_phone.setText(info.get("aPhone").getAsString());
                    // Province, city and area are joined with no separator, then a space and the
                    // detailed line follow.
                    address_detail.setText((info.get("aPro").getAsString() + info.get("aCity").getAsString() + info.get("aArea").getAsString() + " " + info.get("aDesc").getAsString()));
                }

                @Override
                public void onError(ApiException e) {

                }
            });
        }else{
            address_name.setText("请选择地址");
        }

        // The adapter takes a list of merchant groups; here there is always exactly one group,
        // holding every product of this order, each with allPrice equal to price times num (for
        // example, price 5 and num 3 give 15).
        JsonArray list=new JsonArray();
        JsonArray jsonArray = new JsonArray();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("merchantName",order.getMerchantName());
        for (int i = 0; i < order.getProductStructList().size(); i++) {
            Order.productStructList ps = order.getProductStructList().get(i);
            JsonObject object = new JsonObject();
            object.addProperty("imgUrl", ps.getImgUrl());
            object.addProperty("name", ps.getName());
            object.addProperty("specJson", ps.getSpecJson());
            object.addProperty("price", ps.getPrice());
            object.addProperty("pid", ps.getPid());
            object.addProperty("num", ps.getNum());
            object.addProperty("allPrice", ps.getPrice() * ps.getNum());
            jsonArray.add(object);
        }
        jsonObject.add("productList",jsonArray);
        list.add(jsonObject);
        CreateOrderGoodsListAdapter orderAdapter = new CreateOrderGoodsListAdapter(this,list);
        recyclerView.setAdapter(orderAdapter);

        // Loads the bargain progress for this order's shId; only the first element of the returned
        // array is read.
        XHttp.get("/webapp/bargain/getBargainInfo?shId="+order.getShId())
                .execute(new SimpleCallBack<JsonArray>() {
                    @Override
                    public void onSuccess(JsonArray data) throws Throwable {
                        JsonObject info =  data.get(0).getAsJsonObject();
                        BargainCfg bargainCfg = new Gson().fromJson(info.get("cfg").getAsJsonObject(), BargainCfg.class);
                        helpBargainCount = info.get("helpBargainCount").getAsInt();
                        bargainCount = info.get("bargainCount").getAsInt();
                        helpBargainPrice = info.get("helpBargainPrice").getAsDouble();
                        bargainPrice = info.get("bargainPrice").getAsDouble();
                        // When the number of help cuts equals the required cut count, the bargain
                        // is complete and the main button switches from requesting a cut to
                        // claiming the item for free.
                        if (bargainCount == helpBargainCount){
                            bargainBtn.setText("0元免拿");
                        } else {
                            bargainBtn.setText("立即砍价");
                        }
                        // Each cut is worth the config price divided by the config count, rounded
                        // up to cents: 10 over 3 cuts gives 3.34, so with 2 cuts done the cut
                        // amount is 6.68 and a 20.00 order shows 13.32 to pay. Going through
                        // String.valueOf keeps the double's decimal text rather than its exact
                        // binary value.
                        BigDecimal unit = new BigDecimal(String.valueOf(bargainCfg.getBargainPrice() / bargainCfg.getBargainCount())).setScale(2, RoundingMode.UP);
                        BigDecimal orderPrice = new BigDecimal(String.valueOf(order.getPrice()));
                        BigDecimal cutCount = new BigDecimal(String.valueOf(helpBargainCount));
                        BigDecimal cutAmount = unit.multiply(cutCount).setScale(2, RoundingMode.UP);
                        BigDecimal payAmount = orderPrice.subtract(cutAmount).setScale(2, RoundingMode.UP);
                        TextView bargainPriceText = findViewById(R.id.order_detail_bargain_price);
                        bargainPriceText.setText("已砍"+cutCount+"刀\n已砍"+cutAmount+"元");
                        priceAll.setText("￥" + payAmount);
                    }

                    @Override
                    public void onError(ApiException e) {

                    }
                });
    }
    private void initView(){
        TitleBar titleBar = findViewById(R.id.order_detail_titlebar);
        titleBar.setTitle("0元购详情");
        titleBar.setLeftClickListener(view -> finish());

        ImageView imageView = findViewById(R.id.order_detail_status_img);
        TextView status = findViewById(R.id.order_detail_status_text);
        TextView reason = findViewById(R.id.order_detail_reason_text);
        // Status minus one picks the matching image, title and reason; a status outside 1 to 5
        // throws ArrayIndexOutOfBoundsException here.
        Glide.with(this).load(webURL + imgList[order.getStatus() - 1]).into(imageView);
        status.setText(statusList[order.getStatus() - 1]);
        reason.setText(reasonList[order.getStatus() - 1]);

        recyclerView = findViewById(R.id.order_detail_recy);
        WidgetUtils.initRecyclerView(recyclerView);

        TextView price = findViewById(R.id.order_detail_price);
        priceAll = findViewById(R.id.order_detail_price_all);
        price.setText("￥" + order.getPrice());

        address_name = findViewById(R.id.order_detail_address_name);
        address_phone = findViewById(R.id.order_detail_address_phone);
        address_detail = findViewById(R.id.order_detail_address_detail);
        bargain_detail_address_layout = findViewById(R.id.bargain_detail_address_layout);
        // Opens the address list in choose mode; when this screen comes back to the front,
        // onResume reads whatever address BeanData then holds.
        bargain_detail_address_layout.setOnClickListener(view -> ActivityUtils.startActivity(AddressActivity.class,"isChoose",true));
        wechat_pay = findViewById(R.id.order_detail_wechat_pay);
        ali_pay = findViewById(R.id.order_detail_ali_pay);
        icon_ali_pay = findViewById(R.id.order_detail_icon_ali_pay);
        icon_wechat_pay = findViewById(R.id.order_detail_icon_wechat_pay);
        wechat_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        LinearLayout payWay = findViewById(R.id.order_detail_pay_way);
        TextView orderCode = findViewById(R.id.order_detail_order_code);
        TextView orderTime = findViewById(R.id.order_detail_order_time);
        orderCode.setText(order.getOrderCode());
        orderTime.setText(order.getCreateTime());

        bargainBtn = findViewById(R.id.order_detail_submit_btn);
        RoundButton payBtn = findViewById(R.id.order_detail_cancel_btn);
        // The pay-way selector and both action buttons are made visible only while the order is
        // awaiting payment (status 1).
        if (order.getStatus() == 1){
            payWay.setVisibility(View.VISIBLE);
            bargainBtn.setVisibility(View.VISIBLE);
            payBtn.setVisibility(View.VISIBLE);
        }
        bargainBtn.setOnClickListener(view -> {
            // Counters still at -1 mean the bargain info never arrived, so nothing is sent.
            if (bargainCount == -1) {
                XToastUtils.error("请求失败，请稍后重试");
                return;
            }
            // All required cuts are done, so a zero-amount order is submitted with a single entry
            // of order code, name and address id, and ZeroBuyPayCallBack handles the reply.
            if (bargainCount == helpBargainCount){
                // 0元购支付
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("amount",0);
                JsonArray jsonArray = new JsonArray();
                JsonObject jsonObject1 = new JsonObject();
                jsonObject1.addProperty("orderCode",order.getOrderCode());
                String orderName = order.getOrderName();
                // Without a stored name, one is built from the first product, adding the item
                // count when there are several (three products give 购买<first name>等3件商品); the
                // product list must not be empty, because get(0) is read.
                if (orderName == null || orderName.isEmpty()) {
                    if (order.getProductStructList().size() > 1) {
                        orderName = "购买" + order.getProductStructList().get(0).getName() + "等" + order.getProductStructList().size() + "件商品";
                    } else {
                        orderName = "购买" + order.getProductStructList().get(0).getName();
                    }
                }
                jsonObject1.addProperty("orderName",orderName);
                jsonObject1.addProperty("aId",order.getAid());
                jsonArray.add(jsonObject1);
                jsonObject.add("list",jsonArray);
                XHttp.post("/webapp/order/zeroBuyPay").upJson(new Gson().toJson(jsonObject))
                        .execute(new ZeroBuyPayCallBack(this));
            }else{
                // 砍价
                XHttp.get("/webapp/bargain?shId="+order.getShId()+"&uId="+BeanData.getUserInfo().getUserId())
                        .execute(new ZeroBuyBargainCallBack(this));
            }
        });
        payBtn.setOnClickListener(view -> {
            if (bargainCount == -1) {
                XToastUtils.error("请求失败，请稍后重试");
                return;
            }
            // A completed bargain is claimed through the main button, so paying here is refused.
            if (bargainCount == helpBargainCount){
                XToastUtils.info("您已砍价成功");
                return;
            }
            // Same remaining-amount formula as the display in initData, but built from the
            // server's bargainPrice and bargainCount rather than the config; for example, 10 over
            // 4 cuts gives 2.50 per cut.
            BigDecimal unit = new BigDecimal(String.valueOf(bargainPrice / bargainCount)).setScale(2, RoundingMode.UP);
            BigDecimal orderPrice = new BigDecimal(String.valueOf(order.getPrice()));
            BigDecimal cutCount = new BigDecimal(String.valueOf(helpBargainCount));
            BigDecimal cutAmount = unit.multiply(cutCount).setScale(2, RoundingMode.UP);
            BigDecimal payAmount = orderPrice.subtract(cutAmount).setScale(2, RoundingMode.UP);
            // Payment needs an address id, which either came with the order or was set by onResume
            // after the user picked an address.
            if (order.getAid() != null && order.getAid() > 0) {
                String orderName = order.getOrderName();
                if (orderName == null || orderName.isEmpty()) {
                    if (order.getProductStructList().size() > 1) {
                        orderName = "购买" + order.getProductStructList().get(0).getName() + "等" + order.getProductStructList().size() + "件商品";
                    } else {
                        orderName = "购买" + order.getProductStructList().get(0).getName();
                    }
                }
                // payType 1 goes to WeChat with a freshly built single-order list; any other value
                // goes to Alipay.
                if (payType == 1) {
                    WxPay(payAmount, order.getOrderCode(), orderName, null);
                } else {
                    AliPay(payAmount, order.getOrderCode(), orderName);
                }
            } else {
                XToastUtils.error("请选择地址");
            }
        });
    }

    /**
     * Builds the Alipay order through the backend: trade number, subject and amount go in both the
     * JSON body and the query string, aId goes only in the body, and the response body is the
     * order string handed to the Alipay SDK.
     */
    private void AliPay(BigDecimal price,String orderNo,String orderName) {
        JsonObject info = new JsonObject();
        info.addProperty("outTradeNo",orderNo);
        info.addProperty("subject",orderName);
        info.addProperty("amount",price);
        info.addProperty("aId",order.getAid());
        // A new OkHttpClient is used instead of XHttp; only XHttp's base URL is reused, so none of
        // XHttp's client settings apply to this call.
        OkHttpClient okHttpClient = new OkHttpClient();
        // 创建请求参数
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, new Gson().toJson(info));
        // 创建请求对象，查询参数逐个编码
        HttpUrl url = HttpUrl.parse(XHttp.getBaseUrl()+"/webapp/alipay/reprocess").newBuilder()
                .addQueryParameter("outTradeNo",String.valueOf(orderNo))
                .addQueryParameter("subject",String.valueOf(orderName))
                .addQueryParameter("amount",String.valueOf(price))
                .build();
        Request request = new Request.Builder()
                .url(url).post(requestBody).build();
        // 发送请求
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp callbacks run off the main thread, so the dialog and toast work is posted
                // back with runOnUiThread.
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
                // 读取接口的相应数据
                String data = response.body().string();
                // payV2 runs on OkHttp's worker thread, and its result map is forwarded to
                // mHandler so the alert is shown on the main thread.
                Map<String, String> resultPay = new PayTask(ZeroBuyDetailActivity.this).payV2(data, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = resultPay;
                mHandler.sendMessage(msg);
            }
        });
    }
    /**
     * Created while fields are initialised on the main thread, so this no-arg Handler is bound to
     * the main looper and can touch the UI; it expects msg.obj to be an Alipay result map.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            PayResult payResult = new PayResult((Map<String, String>)msg.obj);
            payResult.getResult();
            String resultStatus = payResult.getResultStatus();
            mLoadingDialog.dismiss();
            // Result status 9000 is treated as paid; every other status shows the failure alert.
            if (TextUtils.equals(resultStatus, "9000")) {
                showAlert(ZeroBuyDetailActivity.this, "支付成功");
            } else {
                showAlert(ZeroBuyDetailActivity.this, "支付失败");
            }
        }
    };

    /**
     * Creates a WeChat prepay order on the backend and launches the WeChat client with the signed
     * fields it returns. The amount is sent in hundredths: 13.32 becomes 1332.00, because
     * BigDecimal multiply adds the scales. A null list is replaced by one entry for this order; a
     * non-null list is sent as given.
     */
    private void WxPay(BigDecimal price,String orderCode,String orderName,JsonArray list){
        JsonObject rootJson = new JsonObject();
        rootJson.addProperty("amount",price.multiply(new BigDecimal("100")));
        if(list == null){
            list = new JsonArray();
            JsonObject info = new JsonObject();
            info.addProperty("orderCode",orderCode);
            info.addProperty("orderName",orderName);
            info.addProperty("aId",order.getAid());
            list.add(info);
            rootJson.add("list",list);
        }else{
            rootJson.add("list",list);
        }
        XHttp.post("/webapp/wechat/order").upJson(new Gson().toJson(rootJson)).execute(new CallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {
                // Runs after either success or error, so the loading dialog closes in both cases.
                mLoadingDialog.dismiss();
            }
            @Override
            public void onSuccess(String data) throws Throwable {
                // The reply must carry appid, mch_id, prepay_id, package, nonceStr, timestamp and
                // sign; a missing key makes get return null, and the call throws before sendReq.
                JsonParser parser = new JsonParser();
                JsonObject json = parser.parse(data).getAsJsonObject();
                PayReq request = new PayReq();
                request.appId = json.get("appid").getAsString();
                request.partnerId = json.get("mch_id").getAsString();
                request.prepayId= json.get("prepay_id").getAsString();
                request.packageValue = json.get("package").getAsString();
                request.nonceStr= json.get("nonceStr").getAsString();
                request.timeStamp= json.get("timestamp").getAsString();
                request.sign= json.get("sign").getAsString();
                // Sent through the api object created and registered in onCreate.
                api.sendReq(request);
            }
            @Override
            public void onError(ApiException e) {

            }
        });
    }
    /**
     * Plain message dialog with a single confirm button, used to report the Alipay outcome.
     */
    private  void showAlert(Context ctx, String info) {
        new AlertDialog.Builder(ctx)
                .setMessage(info)
                .setPositiveButton("确认", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        ActivityManager.getManager().finishActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the front. BeanData.getAddress takes priority
        // over getChosenAddress; when both are null, only the prompt is shown and the order keeps
        // its current aid.
        address = new Address();
        if (BeanData.getAddress() != null){
            address = BeanData.getAddress();
        }else if(BeanData.getChosenAddress() != null){
            address = BeanData.getChosenAddress();
        }else {
            address_name.setText("请选择地址");
            return;
        }
        address_name.setText(address.getName());
        address_phone.setText(address.getTel());
        address_detail.setText(address.getAddress());
        // Overwrites the order's address id, which both the payment and the zero-buy requests send
        // as aId.
        order.setAid(address.getId());
    }
}
