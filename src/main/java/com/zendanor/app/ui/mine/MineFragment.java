/*
 * Builds the "mine" tab: a profile header, order and tool menus, collection counts, shop and
 * salesman entries, and a two-column recommended-goods grid. onCreateView inflates the layout,
 * wires all views and click handlers in initView, loads the goods grid once and makes the title
 * bar transparent. Each onResume then fills the header from the stored user info, or from the
 * WeChat user or a "not logged in" label, and calls initData. initData either fetches order
 * badges, collection counts and role-based shop and salesman entries over HTTP, or resets them
 * when logged out. Most menu taps open their page only when logged in and otherwise send the user
 * to LoginActivity.
 */
package com.zendanor.app.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zendanor.app.bean.Goods;
import com.zendanor.app.bean.User;
import com.zendanor.app.bean.UserInfo;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.SettingSPUtils;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendanor.app.R;
import com.zendanor.app.activity.LoginActivity;
import com.zendanor.app.ui.bargain.activity.BargainOrderActivity;
import com.zendanor.app.ui.bargain.activity.BargainUndoneActivity;
import com.zendanor.app.ui.bargain.activity.ZeroOrderListActivity;
import com.zendanor.app.ui.home.activity.GoodsDetailActivity;
import com.zendanor.app.ui.home.adapter.GoodsAdapter;
import com.zendanor.app.ui.mine.activity.CollectMchActivity;
import com.zendanor.app.ui.mine.activity.CollectProductActivity;
import com.zendanor.app.ui.mine.activity.OrderActivity;
import com.zendanor.app.ui.mine.activity.RefundListActivity;
import com.zendanor.app.ui.mine.activity.SettingActivity;
import com.zendanor.app.ui.mine.callback.BooleanCallback;
import com.umeng.analytics.MobclickAgent;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.utils.ColorUtils;
import com.xuexiang.xui.utils.DensityUtils;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.LoadingDialog;
import com.xuexiang.xui.widget.imageview.RadiusImageView;
import com.xuexiang.xui.widget.textview.badge.BadgeView;
import com.xuexiang.xutil.app.ActivityUtils;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MineFragment extends Fragment {

    /**
     * Mini-program id passed to every DCUniMPSDK.startApp call in this class; the JSON argument
     * selects the page, through a "to" path or an "mId" value.
     */
    private static final String APPID = "__UNI__XXXXXXX";

    private View view;

    private RadiusImageView headImg;

    private TextView user_phone;

    private TitleBar titleBar;

    //商品推荐列表相关数据
    private RecyclerView goods_recy;
    /**
     * Replaced by a fresh adapter when the goods list loads, so handlers set on this first
     * instance would be lost.
     */
    private GoodsAdapter goodsAdapter = new GoodsAdapter();
    private int page = 1;

    private NestedScrollView mine_scroll_view;

    private LinearLayout menu1, menu2, menu3, menu4,menu5;

    /**
     * One badge each for menu1, menu2 and menu3, created in onCreateView and bound to their menus
     * in initData.
     */
    private BadgeView badgeView1, badgeView2, badgeView3;

    private LoadingDialog mLoadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: initView must find titleBar and goods_recy before initTitleBar
        // uses the title bar and before the goods callback sets the grid's adapter.
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        badgeView1 = new BadgeView(getContext());
        badgeView2 = new BadgeView(getContext());
        badgeView3 = new BadgeView(getContext());
        mLoadingDialog = WidgetUtils.getLoadingDialog(getContext())
                .setIconScale(0.4F)
                .setLoadingSpeed(8);
        initView();
        initGoodList();
        // Starts the title bar fully transparent (alpha 0) to match the unscrolled page.
        initTitleBar(0f);
        return view;
    }

    private void initGoodList() {
        // Requests only page 1; the grid is loaded once per created view and is not refreshed in
        // onResume.
        MineApi.getGoodsList(1, new SimpleCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) throws Throwable {
                page ++;
                JsonArray lists = response.getAsJsonArray("list");
                List<Goods> goodsList = new ArrayList<>();
                for (int i = 0; i < lists.size(); i++) {
                    // Each element of "list" is mapped to a Goods bean with Gson; an empty array
                    // leaves the grid empty.
                    goodsList.add(new Gson().fromJson(lists.get(i).getAsJsonObject(),Goods.class));
                }
                goodsAdapter = new GoodsAdapter();
                goodsAdapter.refresh(goodsList);
                goods_recy.setAdapter(goodsAdapter);
                // A tap opens GoodsDetailActivity with the item's product id, merchant head image,
                // distance, address and image URL as extras.
                goodsAdapter.setOnItemClickListener((itemView, item, position) -> {
                    Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
                    intent.putExtra("pId",item.getPid());
                    intent.putExtra("mPic",item.getMerchantHeadImg());
                    intent.putExtra("distance",item.getDistance());
                    intent.putExtra("address",item.getAddress());
                    intent.putExtra("imgUrl",item.getImgUrl());
                    startActivity(intent);
                });
            }

            @Override
            public void onError(ApiException e) {

            }
        });
    }

    /**
     * Called from every onResume, so badges, counts and shop entries are refetched each time the
     * tab returns to view; it reads menu1 to menu3 and view, so initView must have run first.
     */
    private void initData() {
        if (SettingSPUtils.getInstance().isLogin()) {
            //订单角标显示
            MineApi.getSizeInfoList(BeanData.getUserInfo().getUserId(), new SimpleCallBack<JsonObject>() {
                @Override
                public void onSuccess(JsonObject response) throws Throwable {
                    // Entries 0, 1 and 2 of "list" give the counts for menu1, menu2 and menu3 in
                    // that order; the response must hold at least three entries with a "size"
                    // field.
                    JsonArray jsonArray = response.get("list").getAsJsonArray();
                    badgeView1.bindTarget(menu1).setBadgeNumber(jsonArray.get(0).getAsJsonObject().get("size").getAsInt());
                    badgeView2.bindTarget(menu2).setBadgeNumber(jsonArray.get(1).getAsJsonObject().get("size").getAsInt());
                    badgeView3.bindTarget(menu3).setBadgeNumber(jsonArray.get(2).getAsJsonObject().get("size").getAsInt());
                }

                @Override
                public void onError(ApiException e) {

                }
            });

            //商品收藏数
            XHttp.get("/webapp/collect/getCProductList?uId=" + BeanData.getUserInfo().getUserId())
                    .execute(new SimpleCallBack<JsonObject>() {
                @Override
                public void onSuccess(JsonObject response) throws Throwable {
                    JsonArray jsonArray = response.get("collectProducts").getAsJsonArray();
                    TextView mine_collect_product_text = view.findViewById(R.id.mine_collect_product_text);
                    // The shown count is the length of the returned "collectProducts" array, not a
                    // count field; for example, three collected products show "3".
                    mine_collect_product_text.setText(String.valueOf(jsonArray.size()));
                }

                @Override
                public void onError(ApiException e) {

                }
            });

            //店铺收藏数
            XHttp.get("/webapp/collect/getCMerchantList?uId=" + BeanData.getUserInfo().getUserId())
                    .execute(new SimpleCallBack<JsonObject>() {
                @Override
                public void onSuccess(JsonObject response) throws Throwable {
                    JsonArray jsonArray = response.get("merchants").getAsJsonArray();
                    TextView mine_collect_mch_text = view.findViewById(R.id.mine_collect_mch_text);
                    // Same pattern for shops: the count is the size of the "merchants" array.
                    mine_collect_mch_text.setText(String.valueOf(jsonArray.size()));
                }

                @Override
                public void onError(ApiException e) {

                }
            });

            // Created once per initData call and shared by the merchant click handler and the
            // baseInfo error path; each event overwrites the single "status" key before it is sent
            // to MobclickAgent.
            Map<String, Object> statusMap = new HashMap<>();

            //uni-app
            MineApi.getUserInfo(new SimpleCallBack<UserInfo>() {
                @Override
                public void onSuccess(UserInfo userInfo) throws Throwable {
                    // The shop section is shown for any logged-in user once user info arrives; the
                    // role check below decides which of its two groups is filled.
                    view.findViewById(R.id.mine_shop_info).setVisibility(View.VISIBLE);
                    // Users whose roles include "ROLE_MERCHANT" get the shop entry backed by their
                    // merchant id; all others get the open-shop banner.
                    if (Arrays.asList(userInfo.getRoles()).contains("ROLE_MERCHANT")) {
                        //拥有商户账号
                        View shopInfo = view.findViewById(R.id.mine_shop_group);
                        XHttp.get("/webapp/merchant/baseInfo?mId=" + userInfo.getmId())
                                .execute(new SimpleCallBack<JsonObject>() {
                                    @Override
                                    public void onSuccess(JsonObject response) throws Throwable {
                                        ImageView shopImg = view.findViewById(R.id.mine_shop_img);
                                        // A missing or null "maccount" or "imgUrl" throws inside
                                        // this block, skipping the rest of it, but the
                                        // certification check below still runs.
                                        try{
                                            String maccount = response.get("maccount").getAsString();
                                            if (maccount != null && !maccount.isEmpty()) {
                                                TextView mine_m_account = view.findViewById(R.id.mine_m_account);
                                                mine_m_account.setVisibility(View.VISIBLE);
                                                mine_m_account.setText(maccount);
                                            }
                                            String imgUrl = response.get("imgUrl").getAsString();
                                            Glide.with(getContext()).load(imgUrl).into(shopImg);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The shop group stays hidden until this check answers;
                                        // either answer shows it and sets its tap action.
                                        MineApi.isPayForCertification(userInfo.getmId(), new BooleanCallback() {
                                            @Override
                                            public void isTrue() {
                                                // 已缴费
                                                shopInfo.setVisibility(View.VISIBLE);
                                                // Paid merchants open the mini program with their
                                                // mId; the launch only happens when the SDK reports
                                                // it is initialized, and either outcome is logged as
                                                // a "start_app" event.
                                                shopInfo.setOnClickListener(view -> {
                                                    try {
                                                        JSONObject json = new JSONObject();
                                                        json.put("mId", userInfo.getmId());
                                                        if (DCUniMPSDK.getInstance().isInitialize()) {
                                                            DCUniMPSDK.getInstance().startApp(getContext(), APPID, json);
                                                            statusMap.put("status", "success");
                                                        } else {
                                                            statusMap.put("status", "isInitialize_fail");
                                                        }
                                                        MobclickAgent.onEventObject(getContext(), "start_app", statusMap);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void isFalse() {
                                                // 未缴费
                                                shopInfo.setVisibility(View.VISIBLE);
                                                // Unpaid merchants are sent to the apply page with
                                                // both user id and merchant id; this path logs no
                                                // event.
                                                shopInfo.setOnClickListener(view -> {
                                                    try {
                                                        JSONObject json = new JSONObject();
                                                        json.put("to", "/pages/apply/apply?uId=" + userInfo.getUserId() + "&mId=" + userInfo.getmId());
                                                        DCUniMPSDK.getInstance().startApp(getContext(), APPID, json);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                });
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(ApiException e) {
                                        // A failed baseInfo request is still reported under the
                                        // "start_app" event, with the failure as its status.
                                        statusMap.put("status", "/webapp/merchant/baseInfo_fail");
                                        MobclickAgent.onEventObject(getContext(), "start_app", statusMap);
                                    }
                                });
                    } else {
                        view.findViewById(R.id.woyaokaidian).setVisibility(View.VISIBLE);
                        ImageView banner = view.findViewById(R.id.zhaoshangruzhu);
                        Glide.with(getContext()).load("https://images.example/20210505/9554ba09.png").into(banner);
                        // Non-merchants open the apply page with only their user id, so the mini
                        // program treats them as new applicants.
                        banner.setOnClickListener(view -> {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("to", "/pages/apply/apply?uId=" + userInfo.getUserId());
                                DCUniMPSDK.getInstance().startApp(getContext(), APPID, json);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                    View mine_salesman_group = view.findViewById(R.id.mine_salesman_group);
                    TextView mine_salesman = view.findViewById(R.id.mine_salesman);
                    // A non-null salesman id marks an existing salesman: the entry shows their
                    // account and opens the salesman page; otherwise it offers the salesman apply
                    // page with the user id.
                    if (userInfo.getsId() != null) {
                        // 已是业务员
                        mine_salesman.setText("我的业务");
                        TextView mine_salesman_count = view.findViewById(R.id.mine_salesman_count);
                        mine_salesman_count.setVisibility(View.VISIBLE);
                        mine_salesman_count.setText(userInfo.getsAccount());
                        mine_salesman_group.setOnClickListener(view -> {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("to", "/pages/salesman/salesman?sId=" + userInfo.getsId());
                                DCUniMPSDK.getInstance().startApp(getContext(), APPID, json);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    } else {
                        // 非业务员
                        mine_salesman.setText("申请业务员");
                        mine_salesman_group.setOnClickListener(view -> {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("to", "/pages/salesman/apply?uId=" + userInfo.getUserId());
                                DCUniMPSDK.getInstance().startApp(getContext(), APPID, json);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }

                @Override
                public void onError(ApiException e) {

                }
            });

        } else {
            //没登录，隐藏
            badgeView1.bindTarget(menu1).setBadgeNumber(0);
            badgeView2.bindTarget(menu2).setBadgeNumber(0);
            badgeView3.bindTarget(menu3).setBadgeNumber(0);

            view.findViewById(R.id.mine_shop_info).setVisibility(View.GONE);

            TextView mine_collect_product_text = view.findViewById(R.id.mine_collect_product_text);
            TextView mine_collect_mch_text = view.findViewById(R.id.mine_collect_mch_text);
            mine_collect_product_text.setText(String.valueOf(0));
            mine_collect_mch_text.setText(String.valueOf(0));
        }
    }



    private void initView() {
        titleBar = view.findViewById(R.id.mine_titlebar);
        titleBar.setLeftVisible(false);
        titleBar.setImmersive(true);
        titleBar.setTitle("");
        headImg = view.findViewById(R.id.mine_user_info_head_img);
        user_phone = view.findViewById(R.id.mine_user_info_phone);
        // The avatar, phone text and user-info button share one rule: logged out opens
        // LoginActivity, logged in opens SettingActivity.
        headImg.setOnClickListener(view -> {
            if (!SettingSPUtils.getInstance().isLogin()) {
                //没登录
                ActivityUtils.startActivity(LoginActivity.class);
                //跳转登陆方式
            } else {
                //已经登陆
                ActivityUtils.startActivity(SettingActivity.class);
            }
        });

        user_phone.setOnClickListener(view -> {
            if (!SettingSPUtils.getInstance().isLogin()) {
                //没登录
                ActivityUtils.startActivity(LoginActivity.class);
                //跳转登陆方式
            } else {
                //已经登陆
                ActivityUtils.startActivity(SettingActivity.class);
            }
        });

        goods_recy = view.findViewById(R.id.mine_goods);
        // Two-column grid with no item spacing.
        WidgetUtils.initGridRecyclerView(goods_recy,2, DensityUtils.dp2px(0));
        // Lets the grid move with the outer NestedScrollView, so the scroll listener below sees
        // the whole page's offset.
        goods_recy.setNestedScrollingEnabled(false);
        //监听scrollView滑动变化
        mine_scroll_view = view.findViewById(R.id.mine_scroll_view);
        mine_scroll_view.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The offset is clamped to 500 before it sets the title bar's alpha, and the "我的"
                // title appears only after 100 px; for example, scrollY 800 gives full white,
                // while scrollY 80 gives alpha 0.16 and no title.
                if (scrollY < 500) {
                    initTitleBar(scrollY);
                } else {
                    initTitleBar(500);
                }
                if (scrollY > 100) {
                    titleBar.setTitle("我的");
                } else {
                    titleBar.setTitle("");
                }
            }
        });

        //查看全部订单
        view.findViewById(R.id.mine_order_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //首先判断下是否登陆
                if (SettingSPUtils.getInstance().isLogin()) {
                    ActivityUtils.startActivity(OrderActivity.class,"status",0);
                }
            }
        });
        view.findViewById(R.id.mine_user_info_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SettingSPUtils.getInstance().isLogin()) {
                    //没登录
                    ActivityUtils.startActivity(LoginActivity.class);
                    //跳转登陆方式
                } else {
                    //已经登陆
                    ActivityUtils.startActivity(SettingActivity.class);
                }
            }
        });
        view.findViewById(R.id.mine_collect_product).setOnClickListener(view -> {
            if (!SettingSPUtils.getInstance().isLogin()) {
                //没登录
                ActivityUtils.startActivity(LoginActivity.class);
                //跳转登陆方式
            } else {
                //已经登陆
                ActivityUtils.startActivity(CollectProductActivity.class);
            }
        });
        view.findViewById(R.id.mine_collect_mch).setOnClickListener(view -> {
            if (!SettingSPUtils.getInstance().isLogin()) {
                //没登录
                ActivityUtils.startActivity(LoginActivity.class);
                //跳转登陆方式
            } else {
                //已经登陆
                ActivityUtils.startActivity(CollectMchActivity.class);
            }
        });

        //我的订单跳转
        menu1 = view.findViewById(R.id.mine_menu_1);
        menu2 = view.findViewById(R.id.mine_menu_2);
        menu3 = view.findViewById(R.id.mine_menu_3);
        menu4 = view.findViewById(R.id.mine_menu_4);
        menu5 = view.findViewById(R.id.mine_menu_5);
        // menu1 to menu4 open OrderActivity with "status" 1 to 4, matching their badge order,
        // while "all orders" above passes 0 and menu5 opens the refund list instead.
        menu1.setOnClickListener(view -> {
            //首先判断用户是否登陆
            if (SettingSPUtils.getInstance().isLogin()) {
                //已经登录了
                ActivityUtils.startActivity(OrderActivity.class,"status",1);
            } else {
                ActivityUtils.startActivity(LoginActivity.class);
            }
        });
        menu2.setOnClickListener(view -> {
            if (SettingSPUtils.getInstance().isLogin()) {
                //已经登录了
                ActivityUtils.startActivity(OrderActivity.class,"status",2);
            } else {
                ActivityUtils.startActivity(LoginActivity.class);
            }
        });
        menu3.setOnClickListener(view -> {
            if (SettingSPUtils.getInstance().isLogin()) {
                //已经登录了
                ActivityUtils.startActivity(OrderActivity.class,"status",3);
            } else {
                ActivityUtils.startActivity(LoginActivity.class);
            }
        });
        menu4.setOnClickListener(view -> {
            if (SettingSPUtils.getInstance().isLogin()) {
                //已经登录了
                ActivityUtils.startActivity(OrderActivity.class,"status",4);
            } else {
                ActivityUtils.startActivity(LoginActivity.class);
            }
        });
        menu5.setOnClickListener(view -> {
            if (SettingSPUtils.getInstance().isLogin()) {
                //已经登录
                ActivityUtils.startActivity(RefundListActivity.class);
            } else {
                ActivityUtils.startActivity(LoginActivity.class);
            }
        });

        // The bargain switch: 0 hides the whole tool menu and its four items, 1 shows items 1 and
        // 3, 2 shows all four, and any other value keeps the layout's default visibility.
        int isShowBargain = SettingSPUtils.getInstance().isShowBargain();
        if (isShowBargain == 0) {
            view.findViewById(R.id.mine_tool_menu).setVisibility(View.GONE);
        }
        View menu_tool_1 = view.findViewById(R.id.mine_tool_menu_1);
        View menu_tool_2 = view.findViewById(R.id.mine_tool_menu_2);
        View menu_tool_3 = view.findViewById(R.id.mine_tool_menu_3);
        View menu_tool_4 = view.findViewById(R.id.mine_tool_menu_4);
        menu_tool_1.setOnClickListener(view -> {
            if (SettingSPUtils.getInstance().isLogin()) {
                //已经登录
                ActivityUtils.startActivity(BargainUndoneActivity.class);
            } else {
                ActivityUtils.startActivity(LoginActivity.class);
            }
        });
        menu_tool_2.setOnClickListener(view -> {
            if (SettingSPUtils.getInstance().isLogin()) {
                //已经登录
                ActivityUtils.startActivity(ZeroOrderListActivity.class,"status",1);
            } else {
                ActivityUtils.startActivity(LoginActivity.class);
            }
        });
        menu_tool_3.setOnClickListener(view -> {
            //判读是否已经登录了
            if (SettingSPUtils.getInstance().isLogin()) {
                //已经登录了，直接跳转到订单页面
                ActivityUtils.startActivity(BargainOrderActivity.class,"status",2);
            } else {
                ActivityUtils.startActivity(LoginActivity.class);
            }
        });
        menu_tool_4.setOnClickListener(view -> {
            if (SettingSPUtils.getInstance().isLogin()) {
                //已经登录
                ActivityUtils.startActivity(ZeroOrderListActivity.class,"status",2);
            } else {
                ActivityUtils.startActivity(LoginActivity.class);
            }
        });
        //根据不同的开关显示不同的栏目
        if (isShowBargain == 0) {
            menu_tool_1.setVisibility(View.GONE);
            menu_tool_2.setVisibility(View.GONE);
            menu_tool_3.setVisibility(View.GONE);
            menu_tool_4.setVisibility(View.GONE);
        } else if (isShowBargain == 1) {
            menu_tool_1.setVisibility(View.VISIBLE);
            menu_tool_2.setVisibility(View.GONE);
            menu_tool_3.setVisibility(View.VISIBLE);
            menu_tool_4.setVisibility(View.GONE);
        } else if (isShowBargain == 2) {
            menu_tool_1.setVisibility(View.VISIBLE);
            menu_tool_2.setVisibility(View.VISIBLE);
            menu_tool_3.setVisibility(View.VISIBLE);
            menu_tool_4.setVisibility(View.VISIBLE);
        }
    }

    private void initTitleBar(float scrollY) {
        // Callers pass values from 0 to 500, so alpha runs from 0 to 1; for example, scrollY 250
        // gives 0.5, a half-transparent white bar.
        float alpha = scrollY / 500;
        int color = ColorUtils.setColorAlpha(ContextCompat.getColor(getContext(), R.color.white), alpha);
        titleBar.setBackgroundColor(color);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Header data comes from the stored "user_info" JSON; an empty default means no stored
        // login, so the WeChat user or the "未登录" label is shown instead.
        Object object = SharedPreferencesUtils.getParam("user_info", "");
        if (object != "") {
            JsonParser jsonParser = new JsonParser();
            JsonElement jsonElement = jsonParser.parse(object.toString());
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            UserInfo userInfo = new Gson().fromJson(jsonObject, UserInfo.class);
            // The avatar is only loaded when a non-empty head image URL is stored; otherwise the
            // current image is left as is.
            if (userInfo.getHeadImage() != null && !userInfo.getHeadImage().isEmpty()) {
                Glide.with(getContext()).load(userInfo.getHeadImage()).into(headImg);
            }
            String phone = userInfo.getPhone();
            // With no phone, the nickname is shown instead.
            if (phone == null) {
                user_phone.setText(userInfo.getNickname());
            } else {
                // Masks the middle digits and needs at least 11 characters, or substring throws;
                // for example, "12345678901" is shown as "123****8901".
                user_phone.setText(phone.substring(0,3) + "****" + phone.substring(7,11));
            }
        } else {
            //未登录前
            if (BeanData.getWeChatUserInfo() != null) {
                User user = BeanData.getWeChatUserInfo();
                user_phone.setText(user.getUnickname());
                if (user.getUheadimageurl() != null && !user.getUheadimageurl().isEmpty()) {
                    Glide.with(getContext()).load(user.getUheadimageurl()).into(headImg);
                }
                Glide.with(getContext()).load(user.getUheadimageurl()).into(headImg);
            } else {
                user_phone.setText("未登录");
            }
        }
        // Runs after the header update on every resume, so the login state it reads matches the
        // one just used for the header.
        initData();

    }
}
