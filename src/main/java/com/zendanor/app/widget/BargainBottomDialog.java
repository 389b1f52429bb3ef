/*
 * Shows a bottom-sheet dialog where the user picks one value per spec row and a quantity, then
 * starts a bargain order or moves on to order creation. The constructor inflates the layout, and
 * onCreate binds views, shows the price range and total stock, builds the spec rows through
 * addGuiGe and wires the buttons and the quantity watcher. Item taps go through clickListener,
 * which updates the price, the stock limit kucun, the image, the bargain text and cfgId. Both
 * submit buttons join the selected tags, find the SKU whose difference string matches, write a
 * cart JSON under "cart_list" in SharedPreferences and dismiss the dialog. Which values are chosen
 * is kept only as each item view's selected flag, read back by checkGuiGeSelectedState,
 * isAllFenLeiSelected and selectedGuige.
 */
package com.zendanor.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zendanor.app.bean.BargainCfg;
import com.zendanor.app.bean.GoodsDetail;
import com.zendanor.app.bean.GoodsDetailBean;
import com.zendanor.app.bean.ImageViewInfo;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.zendanor.app.utils.WxShareUtils;
import com.zendanor.app.utils.XToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.activity.PreviewActivity;
import com.zendanor.app.ui.home.activity.CreateOrderActivity;
import com.zendanor.app.utils.DensityUtil;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.CallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.widget.imageview.preview.PreviewBuilder;
import com.xuexiang.xutil.app.ActivityUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class BargainBottomDialog extends Dialog {
    /**
     * Bargain config id of the currently selected SKU, written by clickListener and sent by the ok
     * handler; 0 means the selection has no bargain config.
     */
    private Integer cfgId = 0;
    private Context context;
    private GoodsDetail goodsDetail;
    private GoodsDetailBean goodsDetailBeans;
    private List<BargainCfg> bargainCfgs;
    private FlowLayout flowLayout;
    private View close;
    private ImageView pic;
    private TextView txt_price;
    private TextView txt_kc;
    private TextView txt_bargain_config;
    private ViewGroup guigeContainer;
    private View ok;
    private View jian;
    private View jia;
    private EditText input;
    private ViewGroup container;
    /**
     * Upper limit for the quantity, used by the plus button and the watcher: the sum of all SKU
     * stocks until a full combination matches a SKU, then that SKU's own stock.
     */
    private int kucun;
    /**
     * When non-null, createFlowLayout marks as selected every item whose tag appears in this
     * comma-separated list.
     */
    private String tempSkuId = null;
    /**
     * Shown as the cart count in the plus button's out-of-stock toast; the empty string is shown
     * as "0".
     */
    private String gouwunum = "";
    private boolean isLiJIGouMai;
    // 价格
    protected String price;
    private View add_to_cart;
    /**
     * Image opened by the preview on a tap of pic; clickListener points it at the selected SKU's
     * image or back at the default image.
     */
    private String imgUrl;
    /**
     * Last BargainCfg whose specId matched the id of a fully selected SKU.
     */
    private BargainCfg bargainConfig = null;

    public BargainBottomDialog(Context context) {
        super(context);
    }

    /**
     * This is the constructor that supplies goodsDetailBeans and bargainCfgs, which onCreate and
     * clickListener read.
     */
    public BargainBottomDialog(Context context, GoodsDetail goodsDetail,
                               int themeResId, GoodsDetailBean goodsDetailBeans, List<BargainCfg> bargainCfgs, boolean isLiJIGouMai) {
        super(context, themeResId);
        this.context = context;
        this.goodsDetail = goodsDetail;
        this.goodsDetailBeans = goodsDetailBeans;
        this.bargainCfgs = bargainCfgs;
        this.isLiJIGouMai = isLiJIGouMai;
        View bottomview = getLayoutInflater().inflate(R.layout.dialog_bargain_bottomfull, null);
        // Window features must be requested before content is set, otherwise Android throws, so
        // this call stays ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(bottomview);
    }

    protected BargainBottomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        close = findViewById(R.id.close);
        pic = findViewById(R.id.pic);
        guigeContainer = findViewById(R.id.guigeContainer);
        ok = findViewById(R.id.ok);
        jian = findViewById(R.id.jian);
        jia = findViewById(R.id.jia);
        input = findViewById(R.id.input);
        container = findViewById(R.id.container);
        txt_price = findViewById(R.id.txt_price);
        txt_kc = findViewById(R.id.txt_kc);
        txt_bargain_config=findViewById(R.id.txt_bargain_config);
        add_to_cart = findViewById(R.id.add_to_cart);
        findViewById(R.id.layout_add).setVisibility(View.GONE);
        // Anchors the dialog to the bottom of the screen and sets its width to the full display
        // width.
        getWindow().setGravity(Gravity.BOTTOM);
        Display defaultDisplay = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = defaultDisplay.getWidth();    //设置dialog宽度为屏幕宽度
        getWindow().setAttributes(params); //设置生效
        // Before anything is selected the price shows as the range "low-high" taken from the goods
        // bean.
        txt_price.setText(String.valueOf(goodsDetailBeans.getLowPrice()) + "-" + String.valueOf(goodsDetailBeans.getHighPrice()));
        // The default image is loaded only when it is non-empty, and only then does imgUrl get a
        // value here.
        if(goodsDetailBeans.getDefaultImg()!=null&&!goodsDetailBeans.getDefaultImg().isEmpty()) {
            Glide.with(context).load(goodsDetailBeans.getDefaultImg()).into(pic);
            imgUrl = goodsDetailBeans.getDefaultImg();
        }
        // The preview reads imgUrl when tapped, so it shows whatever image the latest spec tap
        // chose; context must be an Activity for this cast.
        pic.setOnClickListener(v ->
                        PreviewBuilder.from((Activity) context)
                                .setImg(new ImageViewInfo(imgUrl))
                                .setCurrentIndex(0)
                                .setSingleFling(true)
                                .setType(PreviewBuilder.IndicatorType.Number)
                                .to(PreviewActivity.class)
                                .start()
        );
        // Total stock across every SKU, e.g. stocks 3, 0 and 5 give kucun 8; this limit holds
        // until a full combination is chosen.
        int count = 0;
        for (int i = 0; i < goodsDetailBeans.getDifference().size(); i++) {
            count += goodsDetailBeans.getDifference().get(i).getStock();
        }
        kucun = count;
        txt_kc.setText(kucun + "");
        int size = goodsDetailBeans.getDifference().size();
        // Builds one title and one FlowLayout per spec; every item in them uses clickListener.
        addGuiGe();
        // Plus button: it works only when every row has a selection, and it refuses when the
        // current quantity is already at kucun, e.g. kucun 5 with "5" in the box gives the toast.
        // Empty text counts as 0, then parseInt("") throws and the box becomes "1".
        jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = checkGuiGeSelectedState();
                if (s == null) return;
                String string = input.getText().toString();
                int a = 0;
                if (!string.equals("")) {
                    a = Integer.parseInt(string);

                }
                if (a >= kucun) {
                    XToastUtils.toast("库存不足," + "您的购物车已有" + (gouwunum.equals("") ? "0" : gouwunum) + "件");
                    return;
                }

                try {
                    int i = Integer.parseInt(string);
                    input.setText(i + 1 + "");
                } catch (NumberFormatException e) {
                    input.setText(1 + "");
                }
                // setText puts the cursor at the start, so it is moved back to the end after each
                // change.
                input.setSelection(input.getText().length());
            }
        });
        // Minus button: it decrements only above 1, so "3" becomes "2" and "1" stays "1"; text
        // that doesn't parse, such as "", becomes "1".
        jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = checkGuiGeSelectedState();
                if (s == null) return;
                String string = input.getText().toString();
                try {
                    int i = Integer.parseInt(string);
                    if(i>1) {
                        i--;
                    }
                    input.setText(i + "");
                } catch (NumberFormatException e) {
                    input.setText(1 + "");
                }
                input.setSelection(input.getText().length());
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            // Holds the id of the SKU whose difference string equals the selection found in the
            // loop below.
            public Integer pskuId;

            @Override
            public void onClick(View v) {
                // A null result means some row has no selection; checkGuiGeSelectedState has
                // already shown a toast.
                String s = checkGuiGeSelectedState();
                if (s == null) return;
                for (GoodsDetailBean.SkuList skuList : goodsDetailBeans.getDifference()) {
                    if (s.equals(skuList.getDifference())) {
                        pskuId = skuList.getId();
                        break;
                    }
                }
                // Both buttons stay disabled while this tap is handled, so further taps are
                // ignored. The no-bargain and invalid-quantity branches below re-enable them; the
                // request branch dismisses the dialog instead.
                add_to_cart.setEnabled(false);
                ok.setEnabled(false);
                // Only the exact strings "" and "0" are rejected as quantities here.
                if(!(input.getText().toString().equals("")) && !(input.getText().toString().equals("0"))){
                    GoodsDetailBean.SkuList skuList = null;
                    List<String> selectedList = selectedGuige();
                    // 每次点击确定时 重新计算商品prict
                    StringBuffer sb = new StringBuffer();
                    if (selectedList != null) {
                        for (Object i : selectedList) sb.append(i + ",");
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    // 获取被选中的对象
                    for (int i = 0; i < goodsDetailBeans.getDifference().size(); i++) {
                        if (goodsDetailBeans.getDifference().get(i).getDifference().equals(sb.toString())) {
                            skuList = goodsDetailBeans.getDifference().get(i);
                        }
                    }

                    // cfgId is set only by clickListener, when the chosen SKU id equals a
                    // BargainCfg specId, and it is reset to 0 on every tap before that. Zero means
                    // no bargain config, so both buttons are enabled again and nothing is sent.
                    if(cfgId==0){
                        add_to_cart.setEnabled(true);
                        ok.setEnabled(true);
                        XToastUtils.error("该规格暂未参与砍价");
                        return;
                    }
                    // allPrice is unit price times quantity, e.g. 12.5 and "3" give 37.5. The JSON
                    // shape is list → [{merchantName, productList: [detail]}] with type 1; unlike
                    // add_to_cart it carries cfgId and no mid.
                    JsonObject cartList = new JsonObject();
                    cartList.addProperty("allPrice", skuList.getPrice()*(Integer.parseInt(input.getText().toString())));
                    JsonArray jsonArray = new JsonArray();
                    JsonArray productList = new JsonArray();
                    JsonObject productinfo = new JsonObject();
                    JsonObject detail = new JsonObject();
                    productinfo.addProperty("merchantName", goodsDetail.getMerchantName());
                    detail.addProperty("imgUrl", skuList.getImgUrl());
                    detail.addProperty("name", goodsDetail.getTitle());
                    detail.addProperty("specJson", skuList.getDifference());
                    detail.addProperty("specId", skuList.getId());
                    detail.addProperty("cfgId", cfgId);
                    detail.addProperty("price", skuList.getPrice());
                    detail.addProperty("pid", goodsDetail.getPid());
                    detail.addProperty("num", input.getText().toString());
                    detail.addProperty("allPrice", skuList.getPrice() * (Integer.parseInt(input.getText().toString())));
                    productList.add(detail);
                    productinfo.add("productList", productList);
                    jsonArray.add(productinfo);
                    cartList.add("list", jsonArray);
                    cartList.addProperty("type", 1);
                    // Overwrites any earlier "cart_list" value with this single-item cart.
                    SharedPreferencesUtils.setParam("cart_list", new Gson().toJson(cartList));
                    // 封装json控制
                    JsonObject params = new JsonObject();
                    // 封装json / uId谁发起的砍价 ／cfgId 参与砍价的规格id
                    params.addProperty("uId", BeanData.getUserInfo().getUserId());
                    params.addProperty("cfgId", productList.get(0).getAsJsonObject().get("cfgId").getAsInt());
                    params.addProperty("pId", productList.get(0).getAsJsonObject().get("pid").getAsInt());
                    params.addProperty("specId", productList.get(0).getAsJsonObject().get("specId").getAsInt());
                    params.addProperty("pNum", productList.get(0).getAsJsonObject().get("num").getAsString());
                    params.addProperty("message", "");
                    // 调用后台立即生成订单，成功后分享砍价链接
                    GoodsDetailBean.SkuList finalSkuList = skuList;
                    // The post is asynchronous and dismiss() runs right after it, before any
                    // reply. The callbacks therefore use only context and finalSkuList, not the
                    // dialog's views. Sharing happens only on success, and an error is toasted.
                    XHttp.post("/webapp/order/generateOrderImmediately").upJson(new Gson().toJson(params)).execute(new CallBack<JsonObject>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(JsonObject jsonObject) throws Throwable {
                            // The SKU image is loaded as a bitmap for the share thumbnail;
                            // onLoadFailed shares the same page with a null bitmap, so one share
                            // is attempted either way after a successful order call.
                            Glide.with(context)
                                    .asBitmap()
                                    .load(finalSkuList.getImgUrl())
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            // The shared link carries the current user's id, with
                                            // a fixed title and description.
                                            WxShareUtils.shareWeb(context, "YOUR_WECHAT_APP_ID",
                                                    "https://shop.example/bargain?uId=" + BeanData.getUserInfo().getUserId()
                                                    ,
                                                    "请好友帮忙砍一刀",
                                                    "我在【优选商城】购买这款商品砍价比较便宜，请好友帮忙砍一刀。" + "谢谢！",
                                                    resource, 1);
                                        }

                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            super.onLoadFailed(errorDrawable);
                                            WxShareUtils.shareWeb(context, "YOUR_WECHAT_APP_ID",
                                                    "https://shop.example/bargain?uId=" + BeanData.getUserInfo().getUserId(),
                                                    "请好友帮忙砍一刀",
                                                    "我在【优选商城】购买这款商品砍价比较便宜，请好友帮忙砍一刀。" +
                                                            "谢谢！",
                                                    null,
                                                    1
                                            );
                                        }
                                    });
                        }

                        @Override
                        public void onError(ApiException e) {
                            // Only the exception message is shown; the dialog is already dismissed
                            // by then.
                            XToastUtils.error(e.getMessage());
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });
                    // Dismisses as soon as the request is queued, without waiting for the
                    // callbacks.
                    dismiss();
                }
                else{
                    // Rejected quantity: the buttons disabled above are enabled again before the
                    // toast.
                    add_to_cart.setEnabled(true);
                    ok.setEnabled(true);
                    XToastUtils.toast("请输入有效数量");
                }
            }
        });

        // Same selection check, tag join and SKU lookup as ok, but there is no cfgId check and no
        // network call; it writes the cart and opens CreateOrderActivity.
        add_to_cart.setOnClickListener(new View.OnClickListener() {
            public Integer pskuId;
            @Override
            public void onClick(View v) {
                String s = checkGuiGeSelectedState();
                if (s == null) return;
                for (GoodsDetailBean.SkuList skuList : goodsDetailBeans.getDifference()) {
                    if (s.equals(skuList.getDifference())) {
                        pskuId = skuList.getId();
                        break;
                    }
                }
                add_to_cart.setEnabled(false);
                ok.setEnabled(false);
                if(!input.getText().toString().equals("") && !input.getText().toString().equals("0")){
                    GoodsDetailBean.SkuList skuList = null;
                    List<String> selectedList = selectedGuige();
                    // 每次点击确定时 重新计算商品prict
                    StringBuffer sb = new StringBuffer();
                    if (selectedList != null) {
                        for (Object i : selectedList) sb.append(i + ",");
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    // 获取被选中的对象
                    for (int i = 0; i < goodsDetailBeans.getDifference().size(); i++) {
                        if (goodsDetailBeans.getDifference().get(i).getDifference().equals(sb.toString())) {
                            skuList = goodsDetailBeans.getDifference().get(i);
                        }
                    }
                    // No SKU has exactly the joined selection string, so the buttons are enabled
                    // again and the flow stops.
                    if (skuList == null) {
                        add_to_cart.setEnabled(true);
                        ok.setEnabled(true);
                        XToastUtils.error("商品不存在");
                        return;
                    }

                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("allPrice", skuList.getPrice()*(Integer.parseInt(input.getText().toString())));
                    JsonArray jsonArray = new JsonArray();
                    JsonArray productList = new JsonArray();
                    JsonObject productinfo = new JsonObject();
                    JsonObject detail = new JsonObject();
                    productinfo.addProperty("merchantName", goodsDetail.getMerchantName());
                    detail.addProperty("imgUrl", skuList.getImgUrl());
                    detail.addProperty("name", goodsDetail.getTitle());
                    detail.addProperty("specJson", skuList.getDifference());
                    detail.addProperty("specId", skuList.getId());
                    detail.addProperty("price", skuList.getPrice());
                    detail.addProperty("pid", goodsDetail.getPid());
                    // This detail also carries the merchant id mid, which the bargain detail
                    // leaves out.
                    detail.addProperty("mid", goodsDetail.getMid());
                    detail.addProperty("num", input.getText().toString());
                    detail.addProperty("allPrice", skuList.getPrice() * (Integer.parseInt(input.getText().toString())));
                    productList.add(detail);
                    productinfo.add("productList", productList);
                    jsonArray.add(productinfo);
                    jsonObject.add("list", jsonArray);
                    jsonObject.addProperty("type", 1);
                    // The cart JSON is written before CreateOrderActivity starts, replacing any
                    // earlier "cart_list" value.
                    SharedPreferencesUtils.setParam("cart_list", new Gson().toJson(jsonObject));
                    // 跳转到创建订单
                    ActivityUtils.startActivity(CreateOrderActivity.class);
                    dismiss();
                }
                else{
                    add_to_cart.setEnabled(true);
                    ok.setEnabled(true);
                    XToastUtils.toast("请输入有效数量");
                }
            }
        });

        input.addTextChangedListener(watcher);
    }

    /**
     * 检查规格选择
     */
    protected String checkGuiGeSelectedState() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < guigeContainer.getChildCount(); i++) {
            View view = guigeContainer.getChildAt(i);
            if (view instanceof FlowLayout) {
                FlowLayout tempLayout = (FlowLayout) view;
                int j = 0;
                for (j = 0; j < tempLayout.getChildCount(); j++) {
                    TextView t = (TextView) tempLayout.getChildAt(j);
                    if (t.isSelected()) {
                        sb.append(t.getTag() + ",");
                        break;
                    }
                }
                if (j == tempLayout.getChildCount()) {
                    XToastUtils.toast("请选择商品");
                    return null;
                }

            }
        }
        // The trailing comma is cut off with no check, so this needs at least one row with a
        // selection.
        return sb.toString().substring(0, sb.toString().length() - 1);
    }

    /**
     * Adds a title and a FlowLayout to guigeContainer for each specification, in list order; the
     * flowLayout field ends up holding the last row.
     */
    private void addGuiGe() {
        List<GoodsDetailBean.SkuInfo> specifications = goodsDetailBeans.getSpecifications();
        for (int i = 0; i < specifications.size(); i++) {
            GoodsDetailBean.SkuInfo skuInfo = specifications.get(i);
            TextView title = createTitle(skuInfo.getName());
            guigeContainer.addView(title);

            FlowLayout flowLayout = this.flowLayout = createFlowLayout(skuInfo.getName(), goodsDetailBeans.getSpecifications().get(i).getItem(), "");
            guigeContainer.addView(flowLayout);
        }


        // After the first layout, a container taller than 70% of the screen has guigeContainer
        // moved into an XScrollView of height screenHeight minus 280dp. For example, on a 2000px
        // screen at density 3 the limit is 1400px and the scroll height is about 1160px.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // The listener is removed first so that the re-parenting below, which triggers
                    // another layout pass, does not run this block again; any error from the
                    // removal is ignored.
                    container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } catch (Throwable e) {
                }
                // 内容过高时将规格容器放入可滚动的视图中
                if (container.getHeight() > DensityUtil.screenHeight() * 0.7) {
                    int newH = DensityUtil.screenHeight() - DensityUtil.dip2px(280f);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            newH
                    );
                    XScrollView scrollView = new XScrollView(getContext());
                    scrollView.setLayoutParams(params);
                    ViewGroup parent = (ViewGroup) guigeContainer.getParent();
                    // guigeContainer must leave its old parent before addView, since a view with a
                    // parent cannot be added elsewhere.
                    parent.removeView(guigeContainer);
                    scrollView.addView(guigeContainer);
                    parent.addView(scrollView);
                }
            }
        });
    }


    /**
     * Any value above kucun is replaced with "1", or with "0" when there is no stock. Because
     * setText re-enters this watcher, the new text is checked again.
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().equals("")) {
                // For example, with kucun 5, typing "8" sets "1"; the re-entered call sees 1 ≤ 5
                // and stops. With kucun 0, "3" becomes "0" and the next check 0 ≤ 0 stops.
                if (Integer.parseInt(s.toString()) > kucun) {
                    input.setText(kucun > 0 ? "1" : "0");
                }
            }

        }
    };

    /**
     * Handles a tap on a spec item. Every tap first sets cfgId to 0, so only a full combination
     * whose SKU has a bargain config sets it again. Tapping the selected item again deselects it and
     * restores the range price, default image and total stock.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The bargain line goes back to its prompt on every tap; it gets new text below only
            // when the combination is complete.
            txt_bargain_config.setText("请选择规格");
            cfgId = 0;
            //如果之前是选中状态，则执行清除
            if (v.isSelected()) {
                cfgId = 0;
                v.setSelected(false);
                ((TextView) v).setTextColor(Color.BLACK);
                //清空，这里价格修改成之前的区间价格
                imgUrl = goodsDetailBeans.getDefaultImg();
                if (goodsDetailBeans.getDefaultImg() != null && !goodsDetailBeans.getDefaultImg().equals("")) {

                    Glide.with(context).load(goodsDetailBeans.getDefaultImg()).into(pic);
                    Log.d("XImageLoader", "" + goodsDetailBeans.getDefaultImg());
                }
                txt_price.setText(goodsDetailBeans.getLowPrice() + "-" + goodsDetailBeans.getHighPrice());
                // Deselecting restores kucun to the total over every SKU, as in onCreate.
                int count = 0;
                for (int i = 0; i < goodsDetailBeans.getDifference().size(); i++) {
                    count += goodsDetailBeans.getDifference().get(i).getStock();
                }
                kucun = count;
                txt_kc.setText(kucun + "");
                return;
            }

            // Builds the combination the tap would make: the tapped item's tag for its own row,
            // plus the first selected tag in each other row. Rows with no selection add nothing,
            // e.g. tapping "L" while "Red" is selected gives "Red,L", and tapping "L" with no
            // colour gives "L".
            FlowLayout tempLayout = null;

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < guigeContainer.getChildCount(); i++) {
                View view = guigeContainer.getChildAt(i);
                if (view instanceof FlowLayout) {
                    FlowLayout layout = (FlowLayout) view;
                    if (v.getParent() == layout) {
                        sb.append(v.getTag() + ",");
                        tempLayout = layout;
                        continue;
                    }
                    // 遍历其他FlowLayout 获取已选的商品规格
                    for (int j = 0; j < layout.getChildCount(); j++) {
                        View t = layout.getChildAt(j);

                        if (t.isSelected()) {
                            sb.append(t.getTag() + ",");
                            break;
                        }
                    }
                }
            }


            List<GoodsDetailBean.SkuList> difference = goodsDetailBeans.getDifference();
            // The last character, a trailing comma, is dropped; the tapped item always adds one
            // tag, so the string is never empty here.
            String substring = sb.toString().substring(0, sb.toString().length() - 1);
            if (difference.size() == 0) {
                XToastUtils.error("商品不存在");
                return;
            }

            // Searches the SKUs from the last one back. Each pass moves the selection in the
            // tapped row to v, which is idempotent after the first pass. On a match, zero stock
            // disables both buttons, and the SKU's price and stock replace the shown values. With
            // no match, for example a partial selection, the price and kucun keep their earlier
            // values.
            for (int i = difference.size() - 1; i >= 0; i--) {
                String actually = difference.get(i).getDifference();
                Integer stock = difference.get(i).getStock();
                //清除之前的选项
                for (int j = 0; j < tempLayout.getChildCount(); j++) {
                    if (tempLayout.getChildAt(j).isSelected()) {
                        tempLayout.getChildAt(j).setSelected(false);
                        ((TextView) tempLayout.getChildAt(j)).setTextColor(Color.BLACK);
                        break;
                    }
                }
                v.setSelected(true);
                ((TextView) v).setTextColor(Color.WHITE);

                if (actually.equals(substring)) {
                    if (stock == 0) {
                        XToastUtils.toast("该商品没有库存了");
                        ok.setEnabled(false);
                        add_to_cart.setEnabled(false);
                    } else {
                        ok.setEnabled(true);
                        add_to_cart.setEnabled(true);
                    }
                    final double price = difference.get(i).getPrice();
                    txt_price.setText(price + "");
                    // 库存
                    kucun = goodsDetailBeans.getDifference().get(i).getStock();
                    txt_kc.setText(kucun + "");

                    break;
                }
            }
            //规格选择时，默认已选中横向分类，进一步筛选满足条件的图片
            String guigeResult = isAllFenLeiSelected();
            if (guigeResult != null) {
                List<GoodsDetailBean.SkuList> skuLists = goodsDetailBeans.getDifference();
                // 根据specJson 获取对应的图片
                for (int i = skuLists.size() - 1; i >= 0; i--) {
                    GoodsDetailBean.SkuList skuList = skuLists.get(i);

                    if (skuList.getDifference().equals(guigeResult)) {
                        // Looks up a config whose specId equals this SKU's id; if several match,
                        // the last one sets bargainConfig and cfgId. The per-cut amount is the
                        // quotient of bargain price by cut count, rounded up to two decimals, e.g.
                        // a quotient of 3.3333 shows as 3.34.
                        if (bargainCfgs.size()!=0){
                            boolean hasBargain=false;
                            for (BargainCfg cfg:bargainCfgs) {
                                if(skuList.getId().intValue()==cfg.getSpecId()){
                                    bargainConfig=cfg;
                                    cfgId = cfg.getCfgId();
                                    BigDecimal b = new BigDecimal(String.valueOf(cfg.getBargainPrice()/cfg.getBargainCount())).setScale(2, RoundingMode.UP);
                                    txt_bargain_config.setText("砍价金额："+cfg.getBargainPrice()+"元砍"+cfg.getBargainCount()+"刀，一刀"+ b +"元");
                                    hasBargain=true;
                                }
                            }
                            if(!hasBargain){
                                txt_bargain_config.setText("该规格暂未参与砍价");
                            }
                        }
                        else {
                            txt_bargain_config.setText("该规格暂未参与砍价");
                        }
                        // 赋值  基础的价格 与 图片
                        price = String.valueOf(skuList.getPrice());
                        if (!TextUtils.isEmpty(skuList.getImgUrl())) {
                            Glide.with(context).load(skuList.getImgUrl()).into(pic);
                            imgUrl = skuList.getImgUrl();
                        }else{
                            Glide.with(context).load(goodsDetailBeans.getDefaultImg()).into(pic);
                            imgUrl = goodsDetailBeans.getDefaultImg();
                        }
                        break;
                    }
                }

            }

        }

    };


    /**
     * 判断是否选择了全部分类
     */
    private String isAllFenLeiSelected() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < guigeContainer.getChildCount(); i++) {
            View view = guigeContainer.getChildAt(i);
            if (view instanceof FlowLayout) {
                FlowLayout tempLayout = (FlowLayout) view;
                int j = 0;
                for (j = 0; j < tempLayout.getChildCount(); j++) {
                    TextView t = (TextView) tempLayout.getChildAt(j);
                    if (t.isSelected()) {
                        sb.append(t.getTag() + ",");
                        break;
                    }
                }
                if (j == tempLayout.getChildCount()) {
                    return null;
                }
            }
        }

        return sb.toString().substring(0, sb.toString().length() - 1);
    }


    /**
     * 获取选择了哪些商品规格
     */
    protected List<String> selectedGuige() {
        List<String> selectedList = new ArrayList<>();
        for (int i = 0; i < guigeContainer.getChildCount(); i++) {
            View view = guigeContainer.getChildAt(i);
            if (view instanceof FlowLayout) {
                FlowLayout tempLayout = (FlowLayout) view;
                for (int j = 0; j < tempLayout.getChildCount(); j++) {
                    TextView t = (TextView) tempLayout.getChildAt(j);
                    if (t.isSelected()) {
                        selectedList.add((String) t.getTag());
                    }
                }
            }
        }

        return selectedList;
    }


    /**
     * 为每种规格创建一个显示的layout flow
     * @param name 规格名
     * @param subItem 规格对应的子项，就是该规格下可选的详细内容，比如颜色下可选：红/黄/蓝
     */
    private FlowLayout createFlowLayout(String name, List<GoodsDetailBean.ValueList> subItem, String check) {
        final int padding = DensityUtil.dip2px(5f);

        FlowLayout flowLayout = new FlowLayout(getContext());
        for (int i = 0; i < subItem.size(); i++) {
            TextView textView = new TextView(getContext());
            textView.setTextColor(Color.BLACK);
            textView.setBackgroundResource(R.drawable.selector_guige);
            textView.setText(subItem.get(i).getName());
            textView.setTag(subItem.get(i).getName());
            if (i < goodsDetailBeans.getDifference().size()) {
                textView.setTag(R.id.tag_first, goodsDetailBeans.getDifference().get(i).getPrice());
            }
            textView.setOnClickListener(clickListener);
            //如果有默认选中项,则为选中状态
            if (tempSkuId != null) {
                String[] ids = tempSkuId.split(",");
                for (String id : ids) {
                    if (id.equals(textView.getTag().toString())) {
                        textView.setSelected(true);
                    }
                }
            }


            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            lp.topMargin = lp.rightMargin = DensityUtil.dip2px(10f);
            lp.leftMargin = lp.bottomMargin = padding;
            textView.setLayoutParams(lp);
            flowLayout.addView(textView);
        }

        return flowLayout;
    }

    //创建标题
    private TextView createTitle(String title) {
        TextView textView = new TextView(getContext());
        textView.setText(title);
        textView.setTextColor(Color.BLACK);
        return textView;
    }
}
