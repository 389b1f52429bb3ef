/*
 * Shows one product from an id passed in the Intent and lets the user buy, bargain, favourite,
 * chat with the seller, open the shop or the map, share, and play product videos. onCreate reads
 * the extras and builds the views, then initData starts two independent requests. The detail
 * response fills goodsDetail and data and wires most of the screen. The bargain response fills
 * bargainCfgs. The buy, cart and bargain buttons check that both detail fields have arrived, and
 * video playback moves one shared VideoView between list rows, tracked by mCurPos and mLastPos.
 */
package com.zendanor.app.ui.home.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.brimetec.chat.kit.Config;
import cn.brimetec.chat.kit.conversation.ConversationActivity;
import cn.brimetec.chat.kit.net.Callback;
import cn.brimetec.chat.kit.net.OKHttpHelper;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.ConversationInfo;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zendanor.app.bean.BargainCfg;
import com.zendanor.app.bean.GoodsDetail;
import com.zendanor.app.bean.GoodsDetailBean;
import com.zendanor.app.bean.ImageViewInfo;
import com.zendanor.app.utils.SettingSPUtils;
import com.zendanor.app.utils.Utils;
import com.zendanor.app.utils.WxShareUtils;
import com.zendanor.app.utils.XToastUtils;
import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videocontroller.component.CompleteView;
import com.dueeeke.videocontroller.component.ErrorView;
import com.dueeeke.videocontroller.component.GestureView;
import com.dueeeke.videocontroller.component.TitleView;
import com.dueeeke.videocontroller.component.VodControlView;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.activity.LoginActivity;
import com.zendanor.app.activity.PreviewActivity;
import com.zendanor.app.ui.home.HomeApi;
import com.zendanor.app.ui.home.Utils.Tag;
import com.zendanor.app.ui.home.adapter.GoodsDetailAdapter;
import com.zendanor.app.ui.home.adapter.GoodsInfoItemAdapter;
import com.zendanor.app.ui.home.adapter.VideoRecyclerViewAdapter;
import com.zendanor.app.ui.home.adapter.listener.OnItemChildClickListener;
import com.zendanor.app.ui.shop.activity.ShopActivity;
import com.zendanor.app.utils.permission.PermissionHelper;
import com.zendanor.app.utils.permission.PermissionInterface;
import com.zendanor.app.widget.BannerLoader;
import com.zendanor.app.widget.BargainBottomDialog;
import com.zendanor.app.widget.BottomDialog;
import com.zendanor.app.widget.FontIconView;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xui.utils.ColorUtils;
import com.xuexiang.xui.utils.ResUtils;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;
import com.xuexiang.xui.widget.dialog.bottomsheet.BottomSheet;
import com.xuexiang.xui.widget.imageview.preview.PreviewBuilder;
import com.xuexiang.xutil.app.ActivityUtils;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Acts as its own Observer, as the callback target for PermissionHelper, and as the row-click
 * listener for the video list adapter.
 */
public class GoodsDetailActivity extends AppCompatActivity implements Observer, PermissionInterface, OnItemChildClickListener {

    private TitleBar titlebar;
    private NestedScrollView goods_detail_scroll;
    private RoundButton goods_detail_btn_buy;
    private BottomSheetDialog dialog;
    private Banner sib_simple_usage;
    private TextView price;
    private TextView address;
    private TextView title;
    private TextView remain;
    private GoodsDetailAdapter adapter;
    private RecyclerView recyclerView;
    private TextView content;
    private RelativeLayout goods_detail_nav;

    private FontIconView goods_detail_xin;

    private TextView goods_detail_xin_text;
    private View bargain_view;
    private TextView bargain_btn;

    /**
     * Image URL from the Intent, used as the share thumbnail and, with its host prefix rewritten,
     * as the poster image.
     */
    String imgUrl;

    /**
     * Display label built in onCreate from the address extra and the rounded distance in km; an
     * address X with 1.234 gives X(1.24km).
     */
    String distance;

    /**
     * Parsed from the simulatedDATA part of the detail response; supplies the price range and
     * default image and is handed to the buy and bargain dialogs. Null until that response
     * arrives.
     */
    GoodsDetailBean data;
    /**
     * Replaced as a whole by the bargain list response; the bargain dialog receives this list.
     */
    private List<BargainCfg> bargainCfgs = new ArrayList<>();

    /**
     * Product id from the Intent; -1 when the extra is missing, in which case initData shows an
     * error and sends no request.
     */
    private int pId;
    private String mPic;

    /**
     * Parsed from the goods part of the detail response; null until then, so code that can run
     * earlier must check it.
     */
    GoodsDetail goodsDetail;

    private RecyclerView goods_detail_video_list;

    private String jsonString;

    private PermissionHelper permissionHelper;

    /**
     * The single player shared by all video rows; created only when the product has a video list,
     * so uses outside that path check for null.
     */
    private VideoView videoView = null;
    /**
     * One entry per video URL in response order; positions here match the adapter rows passed to
     * startPlay.
     */
    private List<VideoRecyclerViewAdapter.VideoBean> mVideo = new ArrayList<>();

    /**
     * Row whose container currently holds the playing VideoView, or -1 when nothing plays.
     */
    protected int mCurPos = -1;
    /**
     * Row that resume restarts; copied from mCurPos when the player goes idle, -1 until then.
     */
    protected int mLastPos = -1;
    /**
     * Layout manager of the video list, used by startPlay to find the on-screen row view; assigned
     * only when videos exist.
     */
    protected LinearLayoutManager mLinearLayoutManager;

    /**
     * Controller attached to videoView in initVideoView; startPlay adds each row's prepare view to
     * it.
     */
    private StandardVideoController mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setBarTranslucent(this);
        setContentView(R.layout.activity_goods_detail);
        permissionHelper = new PermissionHelper(this, this);
        // A missing pId defaults to -1, which initData treats as a missing product.
        pId = getIntent().getIntExtra("pId", -1);
        mPic = getIntent().getStringExtra("mPic");
        imgUrl = getIntent().getStringExtra("imgUrl");
        // The double is converted exactly and rounded away from zero to two decimals, so 1.234
        // shows as 1.24 and 3 as 3.00; a missing extra gives 0.00.
        BigDecimal decimal = new BigDecimal(getIntent().getDoubleExtra("distance", 0));
        decimal = decimal.setScale(2, RoundingMode.UP);
        // distance must be built before initView, which writes it into the address view.
        distance = getIntent().getStringExtra("address") + "(" + decimal + "km)";
        initView();
        // initView must run first because this needs titlebar; a starting value of 0 makes the
        // title bar background fully transparent.
        initTitleBar(0);
        initData();
    }


    private void initView() {
        titlebar = findViewById(R.id.goods_detail_titlebar);
        titlebar.setLeftClickListener(v -> finish());
        titlebar.setImmersive(true);
        // The more icon opens the share and poster grid.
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
                // Offsets above 600 are clamped so the bar stops at fully opaque; at scrollY 300
                // initTitleBar receives 300 and applies alpha 0.5.
                if (scrollY <= 600) {
                    initTitleBar(scrollY);
                } else {
                    initTitleBar(600f);
                }
                // The title text appears after 200 px of scroll, before the background is fully
                // opaque.
                if (scrollY > 200) {
                    titlebar.setTitle("商品详情");
                } else {
                    titlebar.setTitle("");
                }
            }
        });
        goods_detail_btn_buy = findViewById(R.id.goods_detail_btn_buy);
        // Add-to-cart and buy open the same BottomDialog with the same arguments, and both refuse
        // until the detail response has filled goodsDetail and data.
        findViewById(R.id.goods_detail_btn_add_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodsDetail == null || data == null) {
                    XToastUtils.error("商品不存在");
                    return;
                }
                BottomDialog dialog = new BottomDialog(GoodsDetailActivity.this, goodsDetail, R.style.BottomFullDialog, data, false);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

        goods_detail_btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodsDetail == null || data == null) {
                    XToastUtils.error("商品不存在");
                    return;
                }
                BottomDialog dialog = new BottomDialog(GoodsDetailActivity.this, goodsDetail, R.style.BottomFullDialog, data, false);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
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
        goods_detail_video_list = findViewById(R.id.goods_detail_video_list);
        bargain_view = findViewById(R.id.bargain_view);
        bargain_btn = findViewById(R.id.bargain_btn);
        // With nested scrolling off, the detail-image list moves with the outer NestedScrollView
        // instead of scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);
        address.setText(distance);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    private void initData() {
        // Without a product id, neither the detail request nor the bargain request is sent.
        if (pId == -1) {
            XToastUtils.error("商品不存在");
            return;
        }
        // The detail and bargain requests run independently and may finish in either order; each
        // callback writes only its own fields, and handlers that need both results check at click
        // time.
        HomeApi.getGoodsDetail(pId, new SimpleCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) throws Throwable {
                // The response carries the product under goods and the price data under
                // simulatedDATA.
                JsonObject jsonDATA = response.getAsJsonObject("simulatedDATA");
                Gson gson = new Gson();
                goodsDetail = gson.fromJson(response.getAsJsonObject("goods"), GoodsDetail.class);
                // The shop, chat and favourite handlers use goodsDetail without a check, so they
                // are registered only here, after it has been assigned.
                initListener();
                // Sets the favourite icon, label and colour from the server flag; the toggle in
                // initListener flips the same three views.
                if (goodsDetail.getCollectedByCurrentUser()) {
                    goods_detail_xin.setText(R.string.collect_fill);
                    goods_detail_xin_text.setText("已收藏");
                    goods_detail_xin.setTextColor(Color.RED);
                } else {
                    goods_detail_xin.setText(R.string.collect);
                    goods_detail_xin_text.setText("收藏");
                    goods_detail_xin.setTextColor(Color.BLACK);
                }
                data = gson.fromJson(jsonDATA, GoodsDetailBean.class);
                // When the price data has no default image, the first detail picture is used if
                // there is one; an empty picture array leaves it unset.
                if ("".equals(data.getDefaultImg()) || data.getDefaultImg() == null) {
                    if (goodsDetail.getDetailsPictureLists().length > 0) {
                        data.setDefaultImg(goodsDetail.getDetailsPictureLists()[0]);
                    }
                }
                // Banner pages are the carousel pictures in order, rotating every 5000 ms.
                sib_simple_usage.setImages(getBannerList(goodsDetail.getCarouselPictureLists()));
                sib_simple_usage.setDelayTime(5000);
                sib_simple_usage.setImageLoader(new BannerLoader());

                // The preview list is built from the same carousel array, so a banner position
                // opens the same image index in the previewer.
                List<ImageViewInfo> imgs = new ArrayList<>();
                for (int i = 0; i < goodsDetail.getCarouselPictureLists().length; i++) {
                    imgs.add(new ImageViewInfo(goodsDetail.getCarouselPictureLists()[i]));
                }
                sib_simple_usage.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        PreviewBuilder.from(GoodsDetailActivity.this)
                                .setImgs(imgs)
                                .setCurrentIndex(position)
                                .setSingleFling(true)
                                .setType(PreviewBuilder.IndicatorType.Number)
                                .to(PreviewActivity.class)
                                .start();
                    }
                });
                sib_simple_usage.start();
                // Each service badge becomes visible only when its flag equals 1; any other value
                // keeps the visibility set by the layout.
                if (goodsDetail.getPisPostage() == 1) {
                    findViewById(R.id.goods_detail_isbaoyou).setVisibility(View.VISIBLE);
                }
                if (goodsDetail.getPisZhengpin() == 1) {
                    findViewById(R.id.goods_detail_iszhengpin).setVisibility(View.VISIBLE);
                }
                if (goodsDetail.getPisQitiantuihuan() == 1) {
                    findViewById(R.id.goods_detail_iswuliyoutuihuo).setVisibility(View.VISIBLE);
                }
                if (goodsDetail.getPisJisutuikuan() == 1) {
                    findViewById(R.id.goods_detail_isjisutuikuan).setVisibility(View.VISIBLE);
                }

                // The player, its controller and the video list are set up only when the product
                // has a video address list.
                if(goodsDetail.getVideoInfoAddressList() !=null){
                    initVideoView();
                    mLinearLayoutManager = new LinearLayoutManager(GoodsDetailActivity.this);
                    goods_detail_video_list.setLayoutManager(mLinearLayoutManager);
                    for (int i = 0; i < goodsDetail.getVideoInfoAddressList().length; i++) {
                        VideoRecyclerViewAdapter.VideoBean videoBean = new VideoRecyclerViewAdapter.VideoBean();
                        videoBean.setUrl(goodsDetail.getVideoInfoAddressList()[i]);
                        // Row titles number the videos from 1, so the first row is labelled with
                        // 1.
                        videoBean.setTitle("视频"+(i+1));
                        mVideo.add(videoBean);
                    }
                    VideoRecyclerViewAdapter videoRecyclerViewAdapter = new VideoRecyclerViewAdapter(mVideo);
                    videoRecyclerViewAdapter.setOnItemChildClickListener(GoodsDetailActivity.this);
                    goods_detail_video_list.setAdapter(videoRecyclerViewAdapter);

                    // When a row leaves the screen while its container holds the player at index 0
                    // and playback is not full screen, the player is released so it does not keep
                    // playing out of view.
                    goods_detail_video_list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                        @Override
                        public void onChildViewAttachedToWindow(View view) {
                        }

                        @Override
                        public void onChildViewDetachedFromWindow(View view) {
                            FrameLayout playerContainer = view.findViewById(R.id.player_container);
                            View v = playerContainer.getChildAt(0);
                            if (v != null && v == videoView && !videoView.isFullScreen()) {
                                releaseVideoView();
                            }
                        }
                    });
                }

                // Price is shown as the low and high prices joined by a tilde.
                price.setText(data.getLowPrice() + "~" + data.getHighPrice());
                remain.setText("剩余:" + goodsDetail.getRemain());
                title.setText(goodsDetail.getTitle());
                content.setText(goodsDetail.getContent());
                // The map screen receives the product coordinates and the same address label shown
                // here.
                goods_detail_nav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GoodsDetailActivity.this, MapActivity.class);
                        intent.putExtra("mlong", goodsDetail.getMlong());
                        intent.putExtra("mlat", goodsDetail.getMlat());
                        intent.putExtra("address", distance);
                        startActivity(intent);
                    }
                });
                List<ImageViewInfo> list = new ArrayList<>();
                // Null and empty detail picture URLs are skipped, so adapter positions refer to
                // this filtered list, which is also what the previewer receives.
                for (int i = 0; i < goodsDetail.getDetailsPictureLists().length; i++) {
                    if (goodsDetail.getDetailsPictureLists()[i] == null || goodsDetail.getDetailsPictureLists()[i].equals(""))
                        continue;
                    list.add(new ImageViewInfo(goodsDetail.getDetailsPictureLists()[i]));
                }
                adapter = new GoodsDetailAdapter();
                adapter.refresh(list);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new RecyclerViewHolder.OnItemClickListener<ImageViewInfo>() {
                    @Override
                    public void onItemClick(View itemView, ImageViewInfo item, int position) {
                        PreviewBuilder.from(GoodsDetailActivity.this)
                                .setImgs(list)
                                .setCurrentIndex(position)
                                .setSingleFling(true)
                                .setType(PreviewBuilder.IndicatorType.Number)
                                .to(PreviewActivity.class)
                                .start();
                    }
                });

                // initGoodsInfo can throw JSONException, which propagates out of this callback
                // because onSuccess is declared to throw.
                initGoodsInfo();
            }

            @Override
            public void onError(ApiException e) {

            }
        });

        // Bargain configurations for the same product are fetched alongside the detail request.
        HomeApi.getBargainCfgList(pId, new SimpleCallBack<List<BargainCfg>>() {
            @Override
            public void onSuccess(List<BargainCfg> list) throws Throwable {
                // The bargain block is revealed only when configs exist and the stored setting is
                // above 0, but the button handler is attached whenever configs exist.
                bargainCfgs = list;
                if (bargainCfgs.size() > 0) {
                    if (SettingSPUtils.getInstance().isShowBargain() > 0) {
                        bargain_view.setVisibility(View.VISIBLE);
                    }
                    bargain_btn.setOnClickListener(view -> {
                        // Users who are not logged in are sent to the login screen instead of the
                        // dialog.
                        if (!SettingSPUtils.getInstance().isLogin()) {
                            ActivityUtils.startActivity(LoginActivity.class);
                            return;
                        }
                        // This dialog uses goodsDetail and data, which are filled in by the detail
                        // request; until then, as for the buy buttons, the error is shown instead.
                        if (goodsDetail == null || data == null) {
                            XToastUtils.error("商品不存在");
                            return;
                        }
                        BargainBottomDialog dialog = new BargainBottomDialog(GoodsDetailActivity.this, goodsDetail, R.style.BottomFullDialog, data, bargainCfgs, false);
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    });
                }
            }

            @Override
            public void onError(ApiException e) {

            }
        });
    }

    private void initVideoView(){
        // Created once per screen and reused for every video row; startPlay moves it between row
        // containers.
        videoView = new VideoView<>(this);
        videoView.setOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                //监听VideoViewManager释放，重置状态
                if (playState == VideoView.STATE_IDLE) {
                    if (videoView == null) {
                        return;
                    }
                    // Detaching the idle player from its row container lets startPlay add it to
                    // another row later.
                    ViewParent parent = videoView.getParent();
                    if (parent instanceof FrameLayout) {
                        ((FrameLayout) parent).removeView(videoView);
                    }
                    //置空
                    mLastPos = mCurPos;
                    mCurPos = -1;
                }
            }
        });
        // Error, completion, title, playback-control and gesture components are layered onto one
        // controller, and startPlay later adds each row's prepare view.
        mController = new StandardVideoController(this);
        ErrorView errorView = new ErrorView(this);
        mController.addControlComponent(errorView);
        CompleteView completeView = new CompleteView(this);
        mController.addControlComponent(completeView);
        TitleView titleView = new TitleView(this);
        mController.addControlComponent(titleView);
        VodControlView vodControlView = new VodControlView(this);
        mController.addControlComponent(vodControlView);
        GestureView gestureView = new GestureView(this);
        mController.addControlComponent(gestureView);
        // Orientation switching lets the controller rotate for full-screen playback;
        // releaseVideoView forces portrait back afterwards.
        mController.setEnableOrientation(true);
        videoView.setVideoController(mController);
    }

    private void initListener() {
        //跳转店铺
        LinearLayout goods_detail_shop_layout = findViewById(R.id.goods_detail_shop_layout);
        // Opens the seller's shop by its merchant id; requires login.
        goods_detail_shop_layout.setOnClickListener(v -> {
            if (!SettingSPUtils.getInstance().isLogin()) {
                ActivityUtils.startActivity(LoginActivity.class);
                return;
            }
            ActivityUtils.startActivity(ShopActivity.class, "mId", goodsDetail.getMid());
        });
        //与商户聊天
        LinearLayout goods_detail_chat_layout = findViewById(R.id.goods_detail_chat_layout);
        goods_detail_chat_layout.setOnClickListener(v -> {
            if (!SettingSPUtils.getInstance().isLogin()) {
                ActivityUtils.startActivity(LoginActivity.class);
                return;
            }
            // The IM server is asked for the chat user registered under the merchant's phone with
            // the _mch suffix, and the returned userId opens a single chat.
            Map<String, Object> params = new HashMap<>();
            params.put("mobile", goodsDetail.getMphone() + "_mch");
            OKHttpHelper.postWhitSign("http://" + Config.IM_SERVER_HOST + ":18080/admin/user/get_info", params, new Callback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject data) {
                    // 创建要跳转的Intent
                    Intent intent = new Intent(GoodsDetailActivity.this, ConversationActivity.class);

                    // 创建Conversation对象并设置相关信息
                    ConversationInfo conversationInfo = new ConversationInfo();
                    // The conversation is keyed by the userId field of the response; a response
                    // without it makes data.get return null, so getAsString throws.
                    conversationInfo.conversation = new Conversation(Conversation.ConversationType.Single, data.get("userId").getAsString());
                    conversationInfo.timestamp = new Date().getTime();

                    // 将Conversation对象添加到Intent中
                    intent.putExtra("conversation", conversationInfo.conversation);

                    // 启动目标Activity
                    startActivity(intent);

                }

                @Override
                public void onFailure(int code, String msg) {
                    // Code 253 means the merchant has no chat account and shows an info toast
                    // through runOnUiThread; other failure codes show nothing.
                    if (code == 253) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                XToastUtils.info("该商户未注册聊天");
                            }
                        });
                        return;
                    }
                }
            });
        });
        LinearLayout goods_detail_xin_layout = findViewById(R.id.goods_detail_xin_layout);
        goods_detail_xin_layout.setOnClickListener(v -> {
            if (!SettingSPUtils.getInstance().isLogin()) {
                ActivityUtils.startActivity(LoginActivity.class);
                return;
            }
            // The toggle updates the icon, label, colour and local flag before the request is
            // sent, and the empty callbacks leave that state as set whatever the server answers.
            if (goodsDetail.getCollectedByCurrentUser()) {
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
            } else {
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

    private void initTitleBar(float alpha) {
        // alpha is a scroll offset from 0 to 600; dividing by 600 gives the 0 to 1 alpha applied
        // to the primary colour, so 600 and above is opaque.
        int currentColor = ColorUtils.setColorAlpha(ContextCompat.getColor(this, R.color.colorPrimary), alpha / 600);
        titlebar.setBackgroundColor(currentColor);
        int fontcurrentColor = ContextCompat.getColor(this, R.color.black);
        int fontTargetColor = ContextCompat.getColor(this, R.color.white);
    }

    /**
     * Builds the product specification list from pdesc, a JSON array string whose elements are
     * objects, one adapter row per element.
     */
    private void initGoodsInfo() throws JSONException {
        RecyclerView goods_info = findViewById(R.id.goods_info);
        WidgetUtils.initRecyclerView(goods_info);
        GoodsInfoItemAdapter adapter = new GoodsInfoItemAdapter();
        List<JSONObject> goodsDetailInfo = new ArrayList<>();

        // A null or empty pdesc returns before any adapter is set, leaving the list empty;
        // malformed JSON or a non-object element throws JSONException to the caller.
        if (goodsDetail.getPdesc() == null || "".equals(goodsDetail.getPdesc())) return;
        JSONArray jsonArray = new JSONArray(goodsDetail.getPdesc());

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            goodsDetailInfo.add(jsonObject);
        }


        adapter.refresh(goodsDetailInfo);
        goods_info.setAdapter(adapter);
    }

    /**
     * Copies the array into a new list in order; a null array throws NullPointerException when its
     * length is read.
     */
    public static List<String> getBannerList(String[] info) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < info.length; i++) {
            list.add(info[i]);
        }
        return list;
    }

    private void showSimpleBottomSheetGrid() {
        // The entries carry the values 0, 1 and 4, which the switch below reads back from each
        // clicked item's tag.
        new BottomSheet.BottomGridSheetBuilder(this)
                .addItem(R.drawable.icon_more_operation_share_friend, "分享到微信", 0, 0)
                .addItem(R.drawable.icon_more_operation_share_moment, "分享到朋友圈", 1, 0)
                .addItem(R.drawable.icon_more_operation_save, "生成分享海报", 4, 1)
                .setOnSheetItemClickListener((dialog, itemView) -> {
                    dialog.dismiss();
                    int tag = (int) itemView.getTag();

                    switch (tag) {
                        case 0:
                            // Loads imgUrl as a bitmap for the share thumbnail; if loading fails,
                            // the same page is shared with a null bitmap, so sharing still goes
                            // ahead.
                            Glide.with(GoodsDetailActivity.this)
                                    .asBitmap()
                                    .load(imgUrl)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                            WxShareUtils.shareWeb(GoodsDetailActivity.this, "WX_APP_ID_PLACEHOLDER",
                                                    "https://share.example/h5/#/subpackages/productDetail/productDetail?pid=" + goodsDetail.getPid() + "&imgUrl=" + imgUrl + "&address=" + getIntent().getStringExtra("address") + "&distance=" + distance + "&isShare=true",
                                                    "【示例网店】" + goodsDetail.getTitle(), "我正在【示例网店】里面的" + goodsDetail.getMerchantName() + "购买商品，赶紧跟我一起来吧！", resource, 1);
                                        }

                                        @Override
                                        public void onLoadFailed(Drawable errorDrawable) {
                                            super.onLoadFailed(errorDrawable);
                                            WxShareUtils.shareWeb(GoodsDetailActivity.this, "WX_APP_ID_PLACEHOLDER",
                                                    "https://share.example/h5/#/subpackages/productDetail/productDetail?pid=" + goodsDetail.getPid() + "&imgUrl=" + imgUrl + "&address=" + getIntent().getStringExtra("address") + "&distance=" + distance + "&isShare=true",
                                                    "【示例网店】" + goodsDetail.getTitle(), "我正在【示例网店】里面的" + goodsDetail.getMerchantName() + "购买商品，赶紧跟我一起来吧！", null, 1);
                                        }
                                    });
                            break;
                        case 1:
                            // Same as the first case except that the final shareWeb argument is 2
                            // instead of 1.
                            Glide.with(GoodsDetailActivity.this)
                                    .asBitmap()
                                    .load(imgUrl)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                            WxShareUtils.shareWeb(GoodsDetailActivity.this, "WX_APP_ID_PLACEHOLDER",
                                                    "https://share.example/h5/#/subpackages/productDetail/productDetail?pid=" + goodsDetail.getPid() + "&imgUrl=" + imgUrl + "&address=" + getIntent().getStringExtra("address") + "&distance=" + distance + "&isShare=true",
                                                    "【示例网店】" + goodsDetail.getTitle(), "我正在【示例网店】里面的" + goodsDetail.getMerchantName() + "购买商品，赶紧跟我一起来吧！", resource, 2);
                                        }

                                        @Override
                                        public void onLoadFailed(Drawable errorDrawable) {
                                            super.onLoadFailed(errorDrawable);
                                            WxShareUtils.shareWeb(GoodsDetailActivity.this, "WX_APP_ID_PLACEHOLDER",
                                                    "https://share.example/h5/#/subpackages/productDetail/productDetail?pid=" + goodsDetail.getPid() + "&imgUrl=" + imgUrl + "&address=" + getIntent().getStringExtra("address") + "&distance=" + distance + "&isShare=true",
                                                    "【示例网店】" + goodsDetail.getTitle(), "我正在【示例网店】里面的" + goodsDetail.getMerchantName() + "购买商品，赶紧跟我一起来吧！", null, 2);
                                        }
                                    });
                            break;
                        case 4:
                            // Poster generation needs the storage permissions first;
                            // PermissionHelper reports back through requestPermissionsSuccess or
                            // requestPermissionsFail.
                            permissionHelper.requestPermissions();
                            break;
                    }
                }).build().show();
    }


    /**
     * Plays the video at an adapter row by moving the shared VideoView into that row's container;
     * tapping the row that is already playing does nothing.
     */
    protected void startPlay(int position) {
        if (mCurPos == position) return;
        // Only one video plays at a time, so any current one is released first.
        if (mCurPos != -1) {
            releaseVideoView();
        }
        VideoRecyclerViewAdapter.VideoBean videoBean = mVideo.get(position);
        // The URL is set before the row lookup; if the row is not laid out, the method returns
        // with mCurPos unchanged and nothing starts.
        videoView.setUrl(videoBean.getUrl());
        View itemView = mLinearLayoutManager.findViewByPosition(position);
        if (itemView == null) return;
        // The row's holder is read from the item view's tag, which the adapter must have set.
        VideoRecyclerViewAdapter.VideoHolder viewHolder = (VideoRecyclerViewAdapter.VideoHolder) itemView.getTag();
        //把列表中预置的PrepareView添加到控制器中
        mController.addControlComponent(viewHolder.mPrepareView, true);
        if (videoView == null) return;
        // A view can have only one parent, so the player is removed from its previous container
        // before addView; otherwise addView would throw.
        ViewParent parent = videoView.getParent();
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).removeView(videoView);
        }
        // The player is inserted at index 0 because the detach listener in initData looks for it
        // as the container's first child.
        viewHolder.mPlayerContainer.addView(videoView, 0);
        //播放之前将VideoView添加到VideoViewManager
        VideoViewManager.instance().add(videoView, Tag.LIST);
        videoView.start();
        // mCurPos is recorded only after playback has been started.
        mCurPos = position;
    }

    /**
     * Stops playback, leaves full screen, restores portrait orientation and marks no row as
     * playing.
     */
    private void releaseVideoView() {
        //商品没有视频时未创建播放器
        if (videoView == null) return;
        videoView.release();
        if (videoView.isFullScreen()) {
            videoView.stopFullScreen();
        }
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // mLastPos is set only by the idle-state listener in initVideoView, so resume can restart
        // a row only if that listener ran while mCurPos still held it.
        mCurPos = -1;
    }

    @Override
    public void update(Observable o, Object arg) {
        Toast.makeText(this, "" + arg.toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //设置返回键
        Drawable drawable = DrawableCompat.wrap(ResUtils.getDrawable(this, R.drawable.xui_ic_navigation_back_white));
        DrawableCompat.setTint(drawable, Color.WHITE);
        titlebar.setLeftImageDrawable(drawable);
        // Releasing on pause stops playback in the background; onResume restarts the remembered
        // row through resume.
        pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resume();
    }

    protected void pause() {
        releaseVideoView();
    }

    protected void resume() {
        // Nothing restarts until a row has played and then gone idle.
        if (mLastPos == -1)
            return;
        //恢复上次播放的位置
        startPlay(mLastPos);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player exists only for products with videos.
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    public void onBackPressed() {
        // The player gets the back press first; if it does not consume it, or there is no player,
        // the activity handles it normally.
        if (videoView == null || !videoView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public String[] getPermissions() {
        // Storage read and write permissions are requested before poster generation.
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        };
    }

    @Override
    public int getPermissionsRequestCode() {
        // Fixed request code 0 for the poster permission request.
        return 0;
    }

    @Override
    public void requestPermissionsSuccess() {
        try {
            // The poster image URL swaps one host prefix for another; URLs without that prefix
            // pass through unchanged.
            String formatImgUrl = imgUrl.replace("https://assets.example/", "https://www.mall.example/cdn/");
            String url = "https://share.example/h5/#/subpackages/productDetail/productDetail?pid=" + goodsDetail.getPid() + "&imgUrl=" + imgUrl + "&address=" + getIntent().getStringExtra("address") + "&distance=" + distance + "&isShare=true";
            // The product link is percent-encoded with UTF-8 so it travels as a single query value
            // of the poster page.
            url = URLEncoder.encode(url, "UTF-8");
            Utils.goWebView(this, "https://www.mall.example/app_h5/#/pages/share/share?title=" + goodsDetail.getTitle() + "&mainImg=" + formatImgUrl + "&url=" + url);
        } catch (Exception e) {
            XToastUtils.error("保存失败");
        }
    }

    @Override
    public void requestPermissionsFail() {
        // A refusal only shows an explanatory dialog, and the request is not retried.
        new MaterialDialog.Builder(this)
                .iconRes(R.drawable.icon_tip)
                .title("提示")
                .content("拒绝被权限，海报生成失败。")
                .positiveText("确定")
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionHelper sees the result first; the superclass gets it only when the helper does
        // not handle it.
        if (permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onItemChildClick(int position) {
        startPlay(position);
    }
}
