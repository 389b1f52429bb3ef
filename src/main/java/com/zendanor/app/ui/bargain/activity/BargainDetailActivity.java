/*
 * Shows one bargain order read from shared preferences, works out the price left after the cuts
 * already made, and lets the buyer invite more cuts or pay with WeChat Pay or Alipay. onCreate
 * parses the order. initView then binds the views and handlers, and after that initData fills in
 * the address, the goods list and the payable amount. The order object and payType are shared
 * state: onResume and the address callback write the order's address id, the payment rows set
 * payType, and the pay button reads both. Alipay results come back on a background thread and
 * reach the UI through mHandler.
 */
package com.zendanor.app.ui.bargain.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zendanor.app.base.ActivityManager;
import com.zendanor.app.bean.Address;
import com.zendanor.app.bean.Order;
import com.zendanor.app.bean.PayResult;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.zendanor.app.utils.WxShareUtils;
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
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BargainDetailActivity extends AppCompatActivity {
    /**
     * Base for the status images; a file name from imgList is appended to it.
     */
    private static String webURL = "https://www.thorui.cn/wx/static/images/mall/order/";
    /**
     * statusList, reasonList and imgList are parallel arrays indexed by order status minus one, so
     * the order status must lie between 1 and 5.
     */
    private String[] statusList = new String[] {
            "等待您付款",
            "付款成功",
            "待收货",
            "订单已完成",
            "交易关闭"
    };
    /**
     * The fourth entry is empty, so a status-4 order shows no reason text.
     */
    private String[] reasonList = new String[] {
            "等待付款",
            "等待卖家发货",
            "等待确认收货",
            "",
            "超时未付款，订单自动取消"
    };
    private String[] imgList = new String[] {
            "img_order_payment3x.png",
            "img_order_send3x.png",
            "img_order_received3x.png",
            "img_order_signed3x.png",
            "img_order_closed3x.png"
    };
    private RecyclerView recyclerView;
    private LoadingDialog mLoadingDialog;
    /**
     * Parsed once in onCreate. Its aid may later be overwritten by onResume, and the pay button
     * requires it to be positive.
     */
    private Order order;
    private TextView priceAll, address_name, address_phone, address_detail;
    private View bargain_detail_address_layout;
    private RelativeLayout wechat_pay, ali_pay;
    private FontIconView icon_ali_pay, icon_wechat_pay;
    private JsonObject cart_list;
    private Address address;
    /**
     * WeChat API handle registered in onCreate; WxPay uses it to hand the signed request to the
     * WeChat client.
     */
    private IWXAPI api;
    /**
     * 1 selects WeChat Pay and any other value selects Alipay. The pay button branches on it, and
     * the two payment rows set it to 1 or 2.
     */
    private int payType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bargain_detail);
        mLoadingDialog = WidgetUtils.getLoadingDialog(this)
                .setIconScale(0.4F)
                .setLoadingSpeed(8);
        // Registration happens before any payment so that api.sendReq in WxPay can reach the
        // WeChat client.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        ActivityManager.getManager().addActivity(this);
        // The order must already be stored as JSON under order_detail when this screen opens,
        // because everything below reads from it.
        order = new Gson().fromJson(SharedPreferencesUtils.getParam("order_detail", "").toString(), Order.class);
        // initView must run first, because initData writes into recyclerView, priceAll and the
        // address fields that initView looks up.
        initView();
        initData();
    }

    /**
     * Fills the address block, the goods list and the payable amount. The products are wrapped as
     * a single merchant group, which is the shape passed to CreateOrderGoodsListAdapter, and each
     * line total is price times quantity.
     */
    private void initData() {
        if ((order.getAid() != null) && (order.getAid() > 0)) {
            // The address is fetched asynchronously, so it can arrive before or after onResume
            // writes an address from BeanData; whichever arrives last is what the fields show. On
            // error the fields are left as they are.
            MineApi.getAddressById(order.getAid(), new SimpleCallBack<JsonObject>() {
                @Override
                public void onSuccess(JsonObject data) throws Throwable {
                    JsonObject address = data.get("address").getAsJsonObject();
                    address_name.setText(address.get("aName").getAsString());
                    address_phone.setText(address.get("aPhone").getAsString());
                    // Province, city and area are joined without separators, followed by a space
                    // and the detail line.
                    address_detail.setText(address.get("aPro").getAsString() + address.get("aCity").getAsString() + address.get("aArea").getAsString() + " " + address.get("aDesc").getAsString());
                }

                @Override
                public void onError(ApiException e) {

                }
            });
        } else {
            address_name.setText("请选择地址");
        }
        JsonArray list = new JsonArray();
        JsonArray productList = new JsonArray();
        JsonObject json = new JsonObject();
        json.addProperty("merchantName", order.getMerchantName());
        for (int j = 0; j < order.getProductStructList().size(); j++) {
            Order.productStructList productStructList = order.getProductStructList().get(j);
            JsonObject item = new JsonObject();
            item.addProperty("imgUrl", productStructList.getImgUrl());
            item.addProperty("name", productStructList.getName());
            item.addProperty("specJson", productStructList.getSpecJson());
            item.addProperty("price", productStructList.getPrice());
            item.addProperty("pid", productStructList.getPid());
            item.addProperty("num", productStructList.getNum());
            item.addProperty("allPrice", productStructList.getPrice() * productStructList.getNum());
            productList.add(item);
        }
        json.add("productList", productList);
        list.add(json);


        // The per-cut amount is the first product's bargain price divided by its bargain count,
        // rounded up to 2 decimals; only product 0's configuration counts. For example, a per-cut
        // value of 3.333… becomes 3.34, so 3 cuts take 10.02 off a price of 50.00 and 39.98
        // remains.
        BigDecimal perCut = new BigDecimal(String.valueOf(order.getProductStructList().get(0).getBargainCfg().getBargainPrice() / order.getProductStructList().get(0).getBargainCfg().getBargainCount())).setScale(2, BigDecimal.ROUND_UP);
        // Building from the string form keeps the printed digits of the price.
        BigDecimal orderPrice = new BigDecimal(String.valueOf(order.getPrice()));
        BigDecimal cutCount = new BigDecimal(String.valueOf(order.getProductStructList().get(0).getAlreadyBargainCount()));
        BigDecimal cutAmount = perCut.multiply(cutCount).setScale(2, BigDecimal.ROUND_UP);
        BigDecimal payAmount = orderPrice.subtract(cutAmount).setScale(2, BigDecimal.ROUND_UP);
    

        ((TextView) (this.findViewById(R.id.order_detail_bargain_price))).setText("已砍"+cutCount+"刀\n已砍"+cutAmount+"元");
        // A fully cut or over-cut price is clamped to 0.01 so that a positive amount is always
        // shown. The pay button repeats this rule, so both places must change together.
        if (payAmount.compareTo(BigDecimal.ZERO) <= 0) {
            payAmount = new BigDecimal("0.01");
        }
        priceAll.setText("￥" + payAmount);
        CreateOrderGoodsListAdapter createOrderGoodsListAdapter = new CreateOrderGoodsListAdapter(this, list);
        recyclerView.setAdapter(createOrderGoodsListAdapter);
    }

    /**
     * Status image, texts and button visibility all depend on order.getStatus(), so the order must
     * be loaded before this runs.
     */
    private void initView() {
        TitleBar bar = this.findViewById(R.id.order_detail_titlebar);
        bar.setLeftClickListener(v -> finish());
        ImageView status_img = this.findViewById(R.id.order_detail_status_img);
        TextView status_text = this.findViewById(R.id.order_detail_status_text);
        TextView reason_text = this.findViewById(R.id.order_detail_reason_text);
        // Image, status and reason share the index status minus one; for example, status 3 picks
        // the third image and the third texts.
        Glide.with(this).load(webURL + imgList[order.getStatus() - 1]).into(status_img);

        status_text.setText(statusList[order.getStatus() - 1]);
        reason_text.setText(reasonList[order.getStatus() - 1]);
        recyclerView = this.findViewById(R.id.order_detail_recy);
        WidgetUtils.initRecyclerView(recyclerView);
        TextView price = this.findViewById(R.id.order_detail_price);
        priceAll = this.findViewById(R.id.order_detail_price_all);
        // Shows the original order price; priceAll, filled in by initData, shows the price after
        // cuts.
        price.setText("￥" + order.getPrice());
        address_name = this.findViewById(R.id.order_detail_address_name);
        address_phone = this.findViewById(R.id.order_detail_address_phone);
        address_detail = this.findViewById(R.id.order_detail_address_detail);
        bargain_detail_address_layout = this.findViewById(R.id.bargain_detail_address_layout);
        // Opens the address list in choose mode. onResume rereads BeanData when this screen comes
        // back, and that is where a chosen address is applied.
        bargain_detail_address_layout.setOnClickListener(v -> ActivityUtils.startActivity(AddressActivity.class, "isChoose", true));
        wechat_pay = this.findViewById(R.id.order_detail_wechat_pay);
        ali_pay = this.findViewById(R.id.order_detail_ali_pay);
        icon_ali_pay = this.findViewById(R.id.order_detail_icon_ali_pay);
        icon_wechat_pay = this.findViewById(R.id.order_detail_icon_wechat_pay);
        // The two payment rows act as a radio pair: each one sets payType and swaps the check
        // icons.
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
        LinearLayout pay_way = this.findViewById(R.id.order_detail_pay_way);
        TextView order_code = this.findViewById(R.id.order_detail_order_code);
        TextView order_time = this.findViewById(R.id.order_detail_order_time);
        order_code.setText(order.getOrderCode());
        order_time.setText(order.getCreateTime());
        RoundButton inviteBtn = this.findViewById(R.id.order_detail_submit_btn);
        RoundButton payBtn = this.findViewById(R.id.order_detail_cancel_btn);
        // The payment block and both buttons are made visible only for status 1, the
        // awaiting-payment entry in statusList.
        if (order.getStatus() == 1) {
            pay_way.setVisibility(View.VISIBLE);
            inviteBtn.setVisibility(View.VISIBLE);
            payBtn.setVisibility(View.VISIBLE);
        }
        // Shares a link carrying the current user's id, with the first product's image as the
        // thumbnail. If the image fails to load, the same share is sent without a thumbnail.
        inviteBtn.setOnClickListener(v -> {
            Glide.with(this)
                    .asBitmap()
                    .load(order.getProductStructList().get(0).getImgUrl())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            WxShareUtils.shareWeb(BargainDetailActivity.this, "YOUR_WECHAT_APP_ID", "https://shop.example/bargain?uId=" + BeanData.getUserInfo().getUserId(), "请好友帮忙砍一刀", "我在【示例商城】购买这款商品砍价比较便宜，请好友帮忙砍一刀。谢谢！", resource, 1);

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            WxShareUtils.shareWeb(BargainDetailActivity.this, "YOUR_WECHAT_APP_ID", "https://shop.example/bargain?uId=" + BeanData.getUserInfo().getUserId(), "请好友帮忙砍一刀", "我在【示例商城】购买这款商品砍价比较便宜，请好友帮忙砍一刀。谢谢！", null, 1);
                        }
                    });
        });
        // Recomputes the payable amount with the same formula and the same 0.01 floor as initData.
        // It then requires a positive address id, which comes from the stored order or from
        // onResume.
        payBtn.setOnClickListener(v -> {
            BigDecimal perCut = new BigDecimal(String.valueOf(order.getProductStructList().get(0).getBargainCfg().getBargainPrice() / order.getProductStructList().get(0).getBargainCfg().getBargainCount())).setScale(2, BigDecimal.ROUND_UP);
            BigDecimal cutAmount = perCut.multiply(new BigDecimal(String.valueOf(order.getProductStructList().get(0).getAlreadyBargainCount()))).setScale(2, BigDecimal.ROUND_UP);
            BigDecimal payAmount = new BigDecimal(String.valueOf(order.getPrice())).subtract(cutAmount).setScale(2, BigDecimal.ROUND_UP);
            if (payAmount.compareTo(BigDecimal.ZERO) <= 0) {
                payAmount = new BigDecimal("0.01");
            }
            if ((order.getAid() != null) && (order.getAid() > 0)) {
                String orderName = order.getOrderName();
                // Without a stored order name, one is built from the merchant and the first
                // product. With several products it also adds the count; for example, 3 products
                // give a name ending in 等3件商品.
                if (orderName == null || orderName.isEmpty()) {
                    if (order.getProductStructList().size() > 1) {
                        orderName = "在" + order.getMerchantName() + "购买" + order.getProductStructList().get(0).getName() + "等" + order.getProductStructList().size() + "件商品";
                    } else {
                        orderName = "在" + order.getMerchantName() + "购买" + order.getProductStructList().get(0).getName();
                    }
                }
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
     * Sends the trade number, subject and amount both as query parameters and in the JSON body,
     * with the address id only in the body. The response body is used as the order string for the
     * Alipay SDK, and the SDK's result map is passed to mHandler.
     */
    private void AliPay(BigDecimal price, String orderCode, String orderName) {
        JsonObject json = new JsonObject();
        json.addProperty("outTradeNo", orderCode);
        json.addProperty("subject", orderName);
        json.addProperty("amount", price);
        json.addProperty("aId", order.getAid());
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(json));
        HttpUrl url = HttpUrl.parse(XHttp.getBaseUrl() + "/webapp/alipay/reprocess").newBuilder()
                .addQueryParameter("outTradeNo", orderCode)
                .addQueryParameter("subject", orderName)
                .addQueryParameter("amount", String.valueOf(price))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                        XToastUtils.error("请求失败,请重试!");
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String post_result = response.body().string();  //服务端返回的支付订单信息

                // payV2 blocks until the user finishes in Alipay, which is why it runs here on
                // OkHttp's background callback thread and posts its result to mHandler instead of
                // touching views.
                PayTask alipay = new PayTask(BargainDetailActivity.this);
                Map<String, String> result = alipay.payV2(post_result, true);

                Message msg = new Message();
                // mHandler does not check what; it reads every message as an Alipay result map.
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Asks the backend to create a WeChat prepay order and passes the returned signed fields to
     * the WeChat client. The amount is sent in hundredths, so 39.98 becomes 3998.00. When
     * orderList is null, as in the only call here, a one-item list is built from this order.
     */
    private void WxPay(BigDecimal price, String orderCode, String orderName, JsonArray orderList) {
        JsonObject json = new JsonObject();
        json.addProperty("amount", price.multiply(new BigDecimal("100")));
        if (orderList == null) {
            JsonArray list = new JsonArray();
            JsonObject item = new JsonObject();
            item.addProperty("orderCode", orderCode);
            item.addProperty("orderName", orderName);
            item.addProperty("aId", order.getAid());
            list.add(item);
            json.add("list", list);
        } else {
            json.add("list", orderList);
        }
        XHttp.post("/webapp/wechat/order").upJson(new Gson().toJson(json)).execute(new CallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {
                mLoadingDialog.dismiss();
            }


            @Override
            public void onError(ApiException e) {
            }

            @Override
            public void onSuccess(String data) throws Throwable {
                // The response must contain all seven fields below as strings before sendReq can
                // be reached.
                JsonObject res = new JsonParser().parse(data).getAsJsonObject();

                PayReq req = new PayReq();
                req.appId = res.get("appid").getAsString();
                req.partnerId = res.get("mch_id").getAsString();
                req.prepayId = res.get("prepay_id").getAsString();
                req.packageValue = res.get("package").getAsString();
                req.nonceStr = res.get("nonceStr").getAsString();
                req.timeStamp = res.get("timestamp").getAsString();
                req.sign = res.get("sign").getAsString();

                // sendReq only hands the request to the WeChat client; this class shows no result
                // for it.
                api.sendReq(req);
            }
        });
    }

    /**
     * Shows a message with a single confirm button; it is used for the Alipay outcome.
     */
    private void showAlert(Context ctx, String msg) {
        new AlertDialog.Builder(ctx)
                .setMessage(msg)
                .setPositiveButton("确认", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Created with the activity on the main thread, so the Alipay result posted from the network
     * thread updates the UI here.
     */
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultInfo = payResult.getResult();
            String resultStatus = payResult.getResultStatus();
            mLoadingDialog.dismiss();
            // Only a resultStatus of "9000" counts as success; any other value, including a
            // missing one, shows the failure alert.
            if (TextUtils.equals(resultStatus, "9000")) {
                showAlert(BargainDetailActivity.this, "支付成功");
            } else {
                showAlert(BargainDetailActivity.this, "支付失败");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with addActivity in onCreate.
        ActivityManager.getManager().finishActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        address = new Address();
        if (BeanData.getAddress() != null) {
            address = BeanData.getAddress();
        } else if (BeanData.getChosenAddress() != null) {
            address = BeanData.getChosenAddress();
        } else {
            address_name.setText("请选择地址");
            return;
        }
        address_name.setText(address.getName());
        address_phone.setText(address.getTel());
        address_detail.setText(address.getAddress());
        order.setAid(address.getId());
    }
}
