/*
 * Shows a product for the bargain (zero-price purchase) flow, driven by the pId, imgUrl, address
 * and distance extras read in onCreate. onCreate binds the views, makes the title bar transparent,
 * and then starts two independent requests: one for the goods detail and one for the bargain
 * configurations. The detail response fills the goodsDetail and data fields and wires the banner,
 * text, collect toggle and image list, while the other response replaces bargainCfgs. The buy,
 * add-cart, share and collect handlers all read these shared fields, so each checks for null or an
 * empty list, or runs only after loading, before it uses them.
 */
package com.zendanor.app.ui.bargain.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zendanor.app.bean.BargainCfg;
import com.zendanor.app.bean.GoodsDetail;
import com.zendanor.app.bean.GoodsDetailBean;
import com.zendanor.app.bean.ImageViewInfo;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.SettingSPUtils;
import com.zendanor.app.utils.Utils;
import com.zendanor.app.utils.WxShareUtils;
import com.zendanor.app.utils.XToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.activity.LoginActivity;
import com.zendanor.app.ui.home.HomeApi;
import com.zendanor.app.ui.home.activity.MapActivity;
import com.zendanor.app.ui.home.adapter.GoodsDetailAdapter;
import com.zendanor.app.ui.shop.activity.ShopActivity;
import com.zendanor.app.widget.BargainBottomDialog;
import com.zendanor.app.widget.FontIconView;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.CallBack;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xui.utils.ColorUtils;
import com.xuexiang.xui.utils.ResUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.banner.widget.banner.BannerItem;
import com.xuexiang.xui.widget.banner.widget.banner.SimpleImageBanner;
import com.xuexiang.xui.widget.banner.widget.banner.base.BaseBanner;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;
import com.xuexiang.xui.widget.dialog.bottomsheet.BottomSheet;
import com.xuexiang.xui.widget.imageview.preview.PreviewBuilder;
import com.xuexiang.xutil.app.ActivityUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Also acts as an Observer, so it can be handed updates that it shows as toasts.
 */
public class BargainActivity extends AppCompatActivity implements Observer {
    private NestedScrollView goods_detail_scroll;
    private TitleBar titlebar;
    //轮播图
    private SimpleImageBanner sib_simple_usage;
    private TextView price;
    private TextView address;
    private TextView title;
    private TextView remain;
    private TextView content;
    private RecyclerView recyclerView;
    private GoodsDetailAdapter adapter;

    /**
     * Starts as an empty list and is replaced wholesale when the configuration request succeeds,
     * so until then the buy button reports that the product is not in the zero-price offer.
     */
    List<BargainCfg> bargainCfgs=new ArrayList<>();

    private RelativeLayout goods_detail_nav;
    private FontIconView goods_detail_xin;
    private TextView goods_detail_xin_text;
        /**
         * Null until the detail request succeeds; parsed from the "simulatedDATA" object and
         * supplies price range, default image and spec list.
         */
        GoodsDetailBean data;
        private RoundButton goods_detail_btn_buy;
    /**
     * Null until the detail request succeeds; parsed from the "goods" object and read by every
     * click handler and by the share sheet.
     */
    GoodsDetail goodsDetail;
    /**
     * Image URL passed in by the caller and used only as the share thumbnail source.
     */
    private String imgUrl;
    private String mPic;
    private String jsonString;
    /**
     * Built once in onCreate and reused both as the address label and as the "address" extra sent
     * to the map screen.
     */
    private String distance;
    /**
     * -1 means the caller passed no product id, and initData then stops before any request is
     * made.
     */
    private int pId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setBarTranslucent(this);
        setContentView(R.layout.activity_bargain);
        Intent intent=getIntent();
        pId=intent.getIntExtra("pId",-1);
        mPic=intent.getStringExtra("mPic");
        imgUrl=intent.getStringExtra("imgUrl");
        // Rounds up to two decimals from the exact binary value of the double, so 1.234 becomes
        // 1.24 and 0.1 becomes 0.11; a missing extra gives 0.00.
        BigDecimal distanceKm=new BigDecimal(intent.getDoubleExtra("distance",0)).setScale(2, RoundingMode.UP);
        // String concatenation turns a missing "address" extra into the text "null", for example
        // "null(0.00km)".
        distance=intent.getStringExtra("address")+"("+distanceKm+"km)";
        // initView must run first because it assigns titlebar, which initTitleBar colours, and the
        // view fields that initData's callbacks fill.
        initView();
        // Alpha 0 makes the title bar fully transparent over the banner when the screen opens.
        initTitleBar(0);
        initData();
    }

    private void initView() {
        titlebar=findViewById(R.id.goods_detail_titlebar);
        titlebar.setLeftClickListener(v -> finish());
        titlebar.setImmersive(true);
        // The overflow action opens the share grid, which works only once the goods detail has
        // loaded.
        titlebar.addAction(new TitleBar.ImageAction(R.drawable.ic_navigation_more) {
            @Override
            public void performAction(View view) {
                showSimpleBottomSheetGrid();
            }
        });
        titlebar.setTitle("");

        goods_detail_scroll = findViewById(R.id.goods_detail_scroll);
        goods_detail_scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Scroll offsets are clamped to 600, which initTitleBar divides by 600, so the bar
                // fades in linearly: scrollY 300 gives alpha 0.5, and anything past 600 stays
                // opaque.
                if (scrollY <=600 ){
                    initTitleBar(scrollY);

                }else {
                    initTitleBar(600);
                }
                // The title text appears only after 200 pixels of scroll, while the bar background
                // is still partly transparent.
                if(scrollY>200){
                    titlebar.setTitle("商品详情");
                }else {
                    titlebar.setTitle("");
                }
            }
        });

        goods_detail_btn_buy = findViewById(R.id.goods_detail_btn_buy);

        findViewById(R.id.goods_detail_btn_add_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both loaded objects are needed because the dialog receives the goods detail, the
                // spec data and the current configuration list.
                if (goodsDetail!=null&&data!=null){
                    // The final false flag and the current bargainCfgs list are handed to the
                    // dialog; if the configuration request has not returned yet, the list is still
                    // empty.
                    BargainBottomDialog dialog = new BargainBottomDialog(BargainActivity.this, goodsDetail, R.style.BottomFullDialog,data,bargainCfgs,false);
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }else {
                    XToastUtils.error("商品不存在");
                }
            }
        });

        goods_detail_btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guard order matters: first the loaded product, then a non-empty configuration
                // list, then login, so a logged-out user with a valid offer is sent to login
                // without a request.
                if (goodsDetail!=null&&data!=null){

                    if (bargainCfgs.size()>0){
                        if(!SettingSPUtils.getInstance().isLogin()){
                            ActivityUtils.startActivity(LoginActivity.class);
                            return;
                        }

                        // The order request always uses the first configuration, the first spec in
                        // data's difference list and a quantity of one with an empty message.
                        JsonObject json=new JsonObject();
                        json.addProperty("uId", BeanData.getUserInfo().getUserId());
                        json.addProperty("cfgId", bargainCfgs.get(0).getCfgId());
                        json.addProperty("pId", pId);
                        json.addProperty("specId", data.getDifference().get(0).getId());
                        json.addProperty("pNum",1);
                        json.addProperty("message","");
                        // Only the error path gives feedback, showing the server or network
                        // message as a toast.
                        XHttp.post("/webapp/order/generateOrderImmediately")
                                .upJson(new Gson().toJson(json))
                                .execute(new CallBack<JsonObject>() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onSuccess(JsonObject data) throws Throwable {
                                    }

                                    @Override
                                    public void onError(ApiException e) {
                                        XToastUtils.error(e.getMessage());
                                    }

                                    @Override
                                    public void onCompleted() {
                                    }
                                });

                    }else{
                        XToastUtils.error("该商品未参与0元购");
                    }

                }else {
                    XToastUtils.error("商品不存在");
                }
            }
        });
        sib_simple_usage = findViewById(R.id.sib_simple_usage);
        price = findViewById(R.id.goods_detail_price);
        address = findViewById(R.id.goods_detail_address);
        title = findViewById(R.id.goods_detail_title);
        remain = findViewById(R.id.goods_detail_remain);
        content = findViewById(R.id.goods_detail_content);
        recyclerView = findViewById(R.id.goods_detail_recy);
        goods_detail_nav = findViewById(R.id.goods_detail_nav);
        goods_detail_xin = findViewById(R.id.goods_detail_xin);
        goods_detail_xin_text = findViewById(R.id.goods_detail_xin_text);
        // Nested scrolling is turned off so the image list scrolls as part of the outer
        // NestedScrollView instead of on its own.
        recyclerView.setNestedScrollingEnabled(false);
        // distance was built in onCreate before initView runs, so the label gets the final text
        // here.
        address.setText(distance);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

    }

    private void initData() {
        if (pId==-1){
            XToastUtils.error("商品不存在");
            return;
        }

        // This request and the configuration request below run without ordering, so either can
        // finish first; nothing here depends on their relative order.
        HomeApi.getGoodsDetail(pId, new SimpleCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) throws Throwable {
                JsonObject asJsonObject = response.getAsJsonObject("simulatedDATA");
                // Assigned before initListener so the shop, collect and share handlers wired next
                // find a loaded goodsDetail.
                goodsDetail=new Gson().fromJson(response.getAsJsonObject("goods"),GoodsDetail.class);
                // Listeners are attached only after a successful detail load, so the shop, chat
                // and collect areas do nothing when the request fails.
                initListener();
                // Sets the initial heart icon, label and colour from the server's collected flag;
                // the collect handler later flips the same three views.
                if(goodsDetail.getCollectedByCurrentUser()){
                    goods_detail_xin.setText(R.string.collect_fill);
                    goods_detail_xin_text.setText("已收藏");
                    goods_detail_xin.setTextColor(Color.RED);
                }else{
                    goods_detail_xin.setText(R.string.collect);
                    goods_detail_xin_text.setText("收藏");
                    goods_detail_xin.setTextColor(Color.BLACK);
                }

                data=new Gson().fromJson(asJsonObject,GoodsDetailBean.class);
                // When the spec data has no default image (empty or null), the first detail
                // picture is used, but only if the goods have at least one.
                if("".equals(data.getDefaultImg())||data.getDefaultImg()==null){
                    if(goodsDetail.getDetailsPictureLists().length>0){
                        data.setDefaultImg(goodsDetail.getDetailsPictureLists()[0]);
                    }

                }
                //轮播图布局
                sib_simple_usage.setSource(getBannerList(goodsDetail.getCarouselPictureLists()))
                        .setOnItemClickListener(new BaseBanner.OnItemClickListener<BannerItem>() {
                            @Override
                            public void onItemClick(View view, BannerItem entity, int position) {
                            }
                        })
                        .setIsOnePageLoop(false)
                        .startScroll();
                // Built from the same carousel array, in the same order, as the banner items, so a
                // banner position maps directly to the matching preview image.
                List<ImageViewInfo> swapperList=new ArrayList<>();
                for (int i = 0; i < goodsDetail.getCarouselPictureLists().length; i++) {
                    swapperList.add(new ImageViewInfo(goodsDetail.getCarouselPictureLists()[i]));
                }
                // This listener opens a full-screen, number-indexed preview of all carousel images
                // starting at the tapped one.
                sib_simple_usage.setOnItemClickListener(new BaseBanner.OnItemClickListener<BannerItem>() {
                    @Override
                    public void onItemClick(View view, BannerItem entity, int position) {
                        PreviewBuilder.from(BargainActivity.this)
                                .setImgs(swapperList)
                                .setCurrentIndex(position)
                                .setSingleFling(true)
                                .setType(PreviewBuilder.IndicatorType.Number)
                                .start();
                    }
                });
                //价格布局
                price.setText(data.getLowPrice()+"~"+data.getHighPrice());
                //剩余
                remain.setText("剩余:"+goodsDetail.getRemain());
                //商品名称
                title.setText(goodsDetail.getTitle());
                //商品介绍
                content.setText(goodsDetail.getContent());
                //导航
                goods_detail_nav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the goods coordinates along with the same address-and-distance
                        // text shown on this screen.
                        Intent intent = new Intent(BargainActivity.this, MapActivity.class);
                        intent.putExtra("mlong",goodsDetail.getMlong());
                        intent.putExtra("mlat",goodsDetail.getMlat());
                        intent.putExtra("address",distance);
                        startActivity(intent);
                    }
                });

                //商品详情
                List<ImageViewInfo>  detailList=new ArrayList<>();
                // Null and empty picture entries are skipped, so adapter positions can differ from
                // indexes in the original picture array.
                for (int i = 0; i < goodsDetail.getDetailsPictureLists().length; i++) {
                    if (goodsDetail.getDetailsPictureLists()[i] != null && !goodsDetail.getDetailsPictureLists()[i].equals(""))
                    detailList.add(new ImageViewInfo(goodsDetail.getDetailsPictureLists()[i]));
                }
                // 加载数据到适配器
                adapter = new GoodsDetailAdapter();
                adapter.refresh(detailList);
                recyclerView.setAdapter(adapter);
                // 设置item子项点击监听
                adapter.setOnItemClickListener(new RecyclerViewHolder.OnItemClickListener<ImageViewInfo>() {
                    @Override
                    public void onItemClick(View itemView, ImageViewInfo item, int position) {
                    }

                });

            }

            @Override
            public void onError(ApiException e) {
            }
        });

        // Replaces the field with the response list; on failure the empty list stays, and the buy
        // button then reports that the product is not in the offer.
        HomeApi.getBargainCfgTypeList(pId,new SimpleCallBack<List<BargainCfg>>() {
            @Override
            public void onSuccess(List<BargainCfg> response) throws Throwable {
                bargainCfgs=response;
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }
    /**
     * Must run after goodsDetail is assigned, because the shop and collect lambdas read it without
     * a null check.
     */
    private void initListener() {
        final LinearLayout shopLayout = findViewById(R.id.goods_detail_shop_layout);
        LinearLayout chatLayout = findViewById(R.id.goods_detail_chat_layout);
        LinearLayout xinLayout = findViewById(R.id.goods_detail_xin_layout);
        //点击店铺
        shopLayout.setOnClickListener(v -> {
            if(!SettingSPUtils.getInstance().isLogin()){
                ActivityUtils.startActivity(LoginActivity.class);
                return;
            }
            ActivityUtils.startActivity(ShopActivity.class, "mId",goodsDetail.getMid());

        });
        //点击客服
        chatLayout.setOnClickListener(v -> {
            if(!SettingSPUtils.getInstance().isLogin()){
                ActivityUtils.startActivity(LoginActivity.class);
            }
        });
        //点击收藏
        xinLayout.setOnClickListener(v -> {
            if(!SettingSPUtils.getInstance().isLogin()){
                ActivityUtils.startActivity(LoginActivity.class);
                return;
            }
            // The local flag decides the direction: already collected sends cancelCollect,
            // otherwise collect, each keyed by the goods pid.
            if(goodsDetail.getCollectedByCurrentUser()){
                goods_detail_xin.setText(R.string.collect);
                goods_detail_xin_text.setText("收藏");
                goods_detail_xin.setTextColor(Color.BLACK);
                goodsDetail.setCollectedByCurrentUser(false);
                HomeApi.cancelCollect(goodsDetail.getPid(), new SimpleCallBack<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) throws Throwable {
                    }

                    @Override
                    public void onError(ApiException e) {
                    }
                });
            }else{
                goods_detail_xin.setText(R.string.collect_fill);
                goods_detail_xin_text.setText("已收藏");
                goods_detail_xin.setTextColor(Color.RED);
                goodsDetail.setCollectedByCurrentUser(true);
                HomeApi.collect(goodsDetail.getPid(), new SimpleCallBack<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) throws Throwable {
                    }

                    @Override
                    public void onError(ApiException e) {

                    }
                });
            }
        });
    }
    /**
     * Takes a scroll offset in 0..600 and maps it to alpha offset/600 on the primary colour; 0
     * gives a transparent bar and 600 an opaque one.
     */
    private void initTitleBar(float alpha) {
        int color = ContextCompat.getColor(this, R.color.colorPrimary);

        // Float division keeps fractional alpha, for example 150/600 = 0.25.
        int alphaColor = ColorUtils.setColorAlpha(color, alpha / 600);
        titlebar.setBackgroundColor(alphaColor);
        ContextCompat.getColor(this, R.color.black);
        ContextCompat.getColor(this, R.color.white);

    }

    /**
     * Builds one banner item per URL in array order with an empty title; an empty array gives an
     * empty list.
     */
    public static List<BannerItem> getBannerList(String[] imgUrls) {
        List<BannerItem> data = new ArrayList<>();
        for (int i = 0; i < imgUrls.length; i++) {
            BannerItem item = new BannerItem();
            item.imgUrl = imgUrls[i];
            item.title = "";
            data.add(item);
        }
        return data;
    }


    /**
     * Both share actions read goodsDetail, so until the detail response has arrived a pick only
     * shows the "product missing" toast. The image comes from the imgUrl extra, not from the loaded
     * goods data.
     */
    private void showSimpleBottomSheetGrid() {
        new BottomSheet.BottomGridSheetBuilder(this)
                .addItem(R.drawable.icon_more_operation_share_friend, "分享到微信", 0, 0)
                .addItem(R.drawable.icon_more_operation_share_moment, "分享到朋友圈", 1, 0)
                .setOnSheetItemClickListener((dialog, itemView) -> {
                    // The sheet is dismissed before the goods check, so it closes even when the
                    // detail has not loaded.
                    dialog.dismiss();
                    if (goodsDetail == null) {
                        XToastUtils.error("商品不存在");
                        return;
                    }
                    // Tags 0 and 1 come from the addItem calls above: 0 is the chat share item and
                    // 1 is the moments share item.
                    int tag = (int) itemView.getTag();
                    switch (tag){
                        case 0:
                            // Glide loads imgUrl as a bitmap asynchronously; the share call is
                            // made from whichever callback fires.
                            Glide.with(this)
                                    .asBitmap()
                                    .load(imgUrl)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            // Scene 1 pairs with the chat item; the link carries
                                            // the goods pid and the text uses the title and
                                            // merchant name.
                                            WxShareUtils.shareWeb(BargainActivity.this,
                                                    "YOUR_WECHAT_APP_ID",
                                                    "https://shop.example/h5/#?pid="+goodsDetail.getPid(),
                                                    goodsDetail.getTitle(),
                                                    "我正在【示例商城】里面的"+goodsDetail.getMerchantName()+"购买商品，赶紧跟我一起来吧！",
                                                    resource, 1);
                                        }
                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            super.onLoadFailed(errorDrawable);
                                            // If the image cannot be loaded, the same share is
                                            // still sent, only with a null thumbnail.
                                            WxShareUtils.shareWeb(BargainActivity.this,
                                                    "YOUR_WECHAT_APP_ID",
                                                    "https://shop.example/h5/#?pid="+goodsDetail.getPid(),
                                                    goodsDetail.getTitle(),
                                                    "我正在【示例商城】里面的"+goodsDetail.getMerchantName()+"购买商品，赶紧跟我一起来吧！",
                                                    null, 1);
                                        }


                                    });

                            break;
                        case 1:
                            // Same flow as case 0, with the only difference being scene 2 for the
                            // moments item.
                            Glide.with(this)
                                    .asBitmap()
                                    .load(imgUrl)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            WxShareUtils.shareWeb(BargainActivity.this,
                                                    "YOUR_WECHAT_APP_ID",
                                                    "https://shop.example/h5/#?pid="+goodsDetail.getPid(),
                                                    goodsDetail.getTitle(),
                                                    "我正在【示例商城】里面的"+goodsDetail.getMerchantName()+"购买商品，赶紧跟我一起来吧！",
                                                    resource, 2);
                                        }

                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            super.onLoadFailed(errorDrawable);
                                            WxShareUtils.shareWeb(BargainActivity.this,
                                                    "YOUR_WECHAT_APP_ID",
                                                    "https://shop.example/h5/#?pid="+goodsDetail.getPid(),
                                                    goodsDetail.getTitle(),
                                                    "我正在【示例商城】里面的"+goodsDetail.getMerchantName()+"购买商品，赶紧跟我一起来吧！",
                                                    null, 2);
                                        }


                                    });
                            break;
                        default:break;
                    }

                }).build().show();

    }
    @Override
    public void update(@NonNull Observable o, Object arg) {
        // Shows the argument's string form as a long toast; a null argument throws here because
        // toString is called on it.
        Toast.makeText(this,""+arg.toString(),Toast.LENGTH_LONG).show();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause rebuilds a white-tinted back arrow and sets it on the title bar, wrapping the
        // drawable so the tint applies to that copy.
        Drawable icBack = DrawableCompat.wrap(ResUtils.getDrawable(this, R.drawable.xui_ic_navigation_back_white));
        DrawableCompat.setTint(icBack, Color.WHITE);
        titlebar.setLeftImageDrawable(icBack);
    }

}
