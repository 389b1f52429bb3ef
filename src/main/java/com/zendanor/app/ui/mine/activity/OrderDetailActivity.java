/*
 * Reads the order saved as JSON under ORDER_DETAIL and fills the bargain detail layout with it.
 * For an order awaiting payment it also shows the pay-way choice and the pay button. Goods are
 * rewrapped as a one-shop list for CreateOrderGoodsListAdapter, and the address is fetched by its
 * id. Paying posts to the WeChat or Alipay order path, chosen by payType. The answer then goes to
 * the WeChat SDK, or to Alipay's PayTask on a worker thread. The activity adds itself to
 * ActivityManager on create and calls finishActivity on itself on destroy.
 */
package com.zendanor.app.ui.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;
import com.zendanor.app.R;
import com.zendanor.app.base.ActivityManager;
import com.zendanor.app.bean.Order;
import com.zendanor.app.bean.PayResult;
import com.zendanor.app.ui.home.adapter.CreateOrderGoodsListAdapter;
import com.zendanor.app.ui.mine.MineApi;
import com.zendanor.app.utils.Contents;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.zendanor.app.utils.XToastUtils;
import com.zendanor.app.widget.FontIconView;

import java.math.BigDecimal;
import java.util.Map;

/**
 * A normal order's detail, from the order kept under "order_detail": its goods, address and
 * price, and the payment of an order that awaits it (the counterpart of BargainDetailActivity).
 */
public class OrderDetailActivity extends AppCompatActivity {
    /**
     * Indexed by status minus one, so status must be 1 to 5, and status 1, awaiting payment, is
     * the first entry.
     */
    private static final String[] STATUS_LIST = {"等待您付款", "付款成功", "待收货", "订单已完成", "交易关闭"};

    private Order order;
    private IWXAPI api;
    /**
     * 1 selects WeChat and 2 selects Alipay. It starts at 1 and only the two pay-way rows change
     * it.
     */
    private int payType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This reuses the bargain detail layout, so the title and texts for a normal order are set
        // in code below.
        setContentView(R.layout.activity_bargain_detail);
        api = WXAPIFactory.createWXAPI(this, Contents.WECHAT_APP_ID);
        // The API object must be registered with the app id before wxPay calls sendReq.
        api.registerApp(Contents.WECHAT_APP_ID);
        ActivityManager.getManager().addActivity(this);
        // The order must be stored before this screen opens, because every view below reads from
        // it.
        order = new Gson().fromJson(SharedPreferencesUtils.getParam(Contents.ORDER_DETAIL, "").toString(), Order.class);

        TitleBar bar = findViewById(R.id.order_detail_titlebar);
        bar.setTitle("订单详情");
        bar.setLeftClickListener(v -> finish());
        ((TextView) findViewById(R.id.order_detail_status_text)).setText(STATUS_LIST[order.getStatus() - 1]);
        ((TextView) findViewById(R.id.order_detail_price)).setText("￥" + order.getPrice());
        ((TextView) findViewById(R.id.order_detail_price_all)).setText("￥" + order.getPrice());
        // The amount-due row shows only for status 1.
        findViewById(R.id.order_detail_due).setVisibility(order.getStatus() == 1 ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.order_detail_order_code)).setText(order.getOrderCode());
        ((TextView) findViewById(R.id.order_detail_order_time)).setText(order.getCreateTime());
        showGoods();
        showAddress();

        FontIconView iconWechat = findViewById(R.id.order_detail_icon_wechat_pay);
        FontIconView iconAli = findViewById(R.id.order_detail_icon_ali_pay);
        // Each pay-way row sets payType and swaps the two check icons, so exactly one of them
        // shows as checked.
        findViewById(R.id.order_detail_wechat_pay).setOnClickListener(v -> {
            payType = 1;
            iconWechat.setText(R.string.round_check);
            iconAli.setText(R.string.round_un_check);
        });
        findViewById(R.id.order_detail_ali_pay).setOnClickListener(v -> {
            payType = 2;
            iconWechat.setText(R.string.round_un_check);
            iconAli.setText(R.string.round_check);
        });
        RoundButton payButton = findViewById(R.id.order_detail_submit_btn);
        payButton.setText("立即付款");
        payButton.setOnClickListener(v -> pay());
        // The click listener is attached whatever the status, but the pay controls are made
        // visible only for status 1.
        if (order.getStatus() == 1) {
            findViewById(R.id.order_detail_pay_way).setVisibility(View.VISIBLE);
            payButton.setVisibility(View.VISIBLE);
        }
    }

    private void showGoods() {
        // The adapter expects a list of shops, each with merchantName and productList, so this one
        // order is wrapped as a single shop.
        JsonObject shop = new JsonObject();
        shop.addProperty("merchantName", order.getMerchantName());
        JsonArray productList = new JsonArray();
        for (Order.productStructList item : order.getProductStructList()) {
            // Each product keeps its bean fields as Gson serializes them, plus the allPrice added
            // next.
            JsonObject product = new Gson().toJsonTree(item).getAsJsonObject();
            // allPrice is the line total. For example, price 12.5 and num 2 give 25.
            product.addProperty("allPrice", item.getPrice() * item.getNum());
            productList.add(product);
        }
        shop.add("productList", productList);
        JsonArray list = new JsonArray();
        list.add(shop);
        androidx.recyclerview.widget.RecyclerView recyclerView = findViewById(R.id.order_detail_recy);
        WidgetUtils.initRecyclerView(recyclerView);
        recyclerView.setAdapter(new CreateOrderGoodsListAdapter(this, list));
    }

    private void showAddress() {
        // With no address id, or an id of 0 or below, no request is made and the address views
        // keep what the layout gives them.
        if (order.getAid() == null || order.getAid() <= 0) {
            return;
        }
        MineApi.getAddressById(order.getAid(), new SimpleCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                // Province, city and area are joined without spaces, and a single space comes
                // before the detailed address.
                JsonObject address = data.get("address").getAsJsonObject();
                ((TextView) findViewById(R.id.order_detail_address_name)).setText(address.get("aName").getAsString());
                ((TextView) findViewById(R.id.order_detail_address_phone)).setText(address.get("aPhone").getAsString());
                ((TextView) findViewById(R.id.order_detail_address_detail)).setText(address.get("aPro").getAsString()
                        + address.get("aCity").getAsString() + address.get("aArea").getAsString() + " " + address.get("aDesc").getAsString());
            }

            // Errors are ignored, so the address block keeps its layout text.
            @Override
            public void onError(ApiException e) {
            }
        });
    }

    private String orderName() {
        // A stored order name is used first. Otherwise a name is built from the merchant and the
        // first product, which needs a non-empty product list. The product count is appended only
        // when there is more than one, so 3 products add the count 3.
        if (order.getOrderName() != null && !order.getOrderName().isEmpty()) {
            return order.getOrderName();
        }
        String name = "在" + order.getMerchantName() + "购买" + order.getProductStructList().get(0).getName();
        int size = order.getProductStructList().size();
        return size > 1 ? name + "等" + size + "件商品" : name;
    }

    /** Asks the server for a WeChat prepay or an Alipay order string for this order, then pays. */
    private void pay() {
        // Going through the String form gives BigDecimal the printed decimal rather than the
        // double's binary value, so 19.9 stays 19.9.
        BigDecimal price = new BigDecimal(String.valueOf(order.getPrice()));
        JsonObject item = new JsonObject();
        item.addProperty("orderCode", order.getOrderCode());
        item.addProperty("orderName", orderName());
        item.addProperty("aId", order.getAid());
        JsonArray list = new JsonArray();
        list.add(item);
        JsonObject json = new JsonObject();
        // For WeChat the amount is scaled by 100, so 19.9 becomes 1990.0 with its scale kept. For
        // Alipay the price is sent as it is.
        json.addProperty("amount", payType == 1 ? price.multiply(new BigDecimal("100")) : price);
        json.add("list", list);
        XHttp.post(payType == 1 ? "/webapp/wechat/order" : "/webapp/alipay/order").upJson(new Gson().toJson(json))
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String data) {
                        if (payType == 1) {
                            // For WeChat the answer string is a JSON object of prepay fields. For
                            // Alipay it is the order string that goes straight to PayTask.
                            wxPay(JsonParser.parseString(data).getAsJsonObject());
                        } else {
                            aliPay(data);
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        XToastUtils.error(e.getMessage());
                    }
                });
    }

    private void wxPay(JsonObject res) {
        PayReq req = new PayReq();
        // Each field is copied as the server sent it, signature included, and a missing key throws
        // when it is read. No result of sendReq is handled here.
        req.appId = res.get("appid").getAsString();
        req.partnerId = res.get("mch_id").getAsString();
        req.prepayId = res.get("prepay_id").getAsString();
        req.packageValue = res.get("package").getAsString();
        req.nonceStr = res.get("nonceStr").getAsString();
        req.timeStamp = res.get("timestamp").getAsString();
        req.sign = res.get("sign").getAsString();
        api.sendReq(req);
    }

    /** Alipay's pay call blocks, so it runs off the main thread. */
    private void aliPay(String orderInfo) {
        new Thread(() -> {
            // payV2 blocks until paying ends. Its true argument asks Alipay to show its loading
            // view, and the call returns the result map.
            Map<String, String> result = new PayTask(this).payV2(orderInfo, true);
            // Only result status 9000 counts as paid, and every other status shows the failure
            // message.
            boolean paid = "9000".equals(new PayResult(result).getResultStatus());
            // The dialog must be built on the UI thread, so the outcome is posted back to it.
            runOnUiThread(() -> new AlertDialog.Builder(this)
                    .setMessage(paid ? "支付成功" : "支付失败").setPositiveButton("确认", null).show());
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getManager().finishActivity(this);
    }
}
