/*
 * Login screen for a phone number plus SMS code, with a WeChat authorization shortcut and a bind
 * mode that is used when BeanData already holds WeChat user data. Every way to start a request
 * first needs the protocol box ticked, which also enables the login button and stores the choice.
 * getVerifyCode and loginByVerifyCode use OkHttp, with screen changes posted to the UI thread. A
 * successful login stores the Authorization header as the app token and fetches user info through
 * XHttp; in bind mode it also calls the binding endpoint before saving the session and closing.
 * onDestroy restores the dark bar and the white back icon.
 */
package com.zendanor.app.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.core.graphics.drawable.DrawableCompat;

import com.zendanor.app.bean.User;
import com.zendanor.app.bean.UserInfo;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.SettingSPUtils;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.zendanor.app.utils.Utils;
import com.zendanor.app.utils.XToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendanor.app.App;
import com.zendanor.app.R;
import com.zendanor.app.base.BaseActivity;
import com.zendanor.app.utils.MyCountdown;
import com.zendanor.umpush.PushHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xhttp2.model.HttpHeaders;
import com.xuexiang.xui.utils.ResUtils;
import com.xuexiang.xui.utils.StatusBarUtils;
import com.xuexiang.xui.utils.ViewUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;
import com.xuexiang.xui.widget.edittext.materialedittext.MaterialEditText;
import com.xuexiang.xui.widget.textview.supertextview.SuperButton;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 用户登录界面
 */
public class LoginActivity extends BaseActivity {

    /**
     * Kept as a field because onDestroy re-tints its back icon, which needs the instance found in
     * initView.
     */
    private TitleBar titleBar;
    /**
     * 手机号
     */
    private MaterialEditText et_phone_number;
    /**
     * 验证码
     */
    private MaterialEditText et_verify_code;
    /**
     * 获取验证码
     */
    private RoundButton btn_get_verify_code;
    /**
     * 登录
     */
    private SuperButton btn_login;
    /**
     * 微信登录
     */
    private View wechat_login;
    /**
     * 请勾选同意已认真阅读并同意《用户协议》和《隐私政策》
     */
    private CheckBox cbProtocol;

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    /**
     * Setup order matters: the bar and light mode come first, then the WeChat API is created and
     * registered, and initView runs last because the WeChat click handler reads api.
     */
    @Override
    public void initData(Bundle bundle) {
        Utils.setBarTranslucent(this);
        StatusBarUtils.setStatusBarLightMode(LoginActivity.this);
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
        initView();
    }

    private void initView() {
        titleBar = findViewById(R.id.login_titlebar);
        titleBar.setLeftClickListener(view -> finish());
        Drawable drawable = DrawableCompat.wrap(ResUtils.getDrawable(this, R.drawable.xui_ic_navigation_back_white));
        DrawableCompat.setTint(drawable, Color.BLACK);
        titleBar.setLeftImageDrawable(drawable);
        et_phone_number = findViewById(R.id.et_phone_number);
        et_verify_code = findViewById(R.id.et_verify_code);
        btn_get_verify_code = findViewById(R.id.btn_get_verify_code);
        btn_login = findViewById(R.id.btn_login);
        cbProtocol = findViewById(R.id.cb_protocol);
        // Login starts disabled and the box unticked; both are set before the listener is
        // attached, so this reset does not write the consent value to SettingSPUtils.
        ViewUtils.setEnabled(btn_login, false);
        ViewUtils.setChecked(cbProtocol, false);
        wechat_login = findViewById(R.id.wechat_login);
        cbProtocol.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Each tick or untick is saved as the privacy consent and mirrored on the login
            // button's enabled state.
            SettingSPUtils.getInstance().setIsAgreePrivacy(isChecked);
            ViewUtils.setEnabled(btn_login, isChecked);
        });
        // 已有微信用户信息时，走绑定手机号流程
        if (BeanData.getWeChatUserInfo() != null) {
            // Bind mode reuses the same fields and login call; only the texts change, and the
            // WeChat entry is hidden so a second WeChat login cannot start from here.
            titleBar.setTitle("绑定手机号");
            btn_login.setText("绑 定");
            wechat_login.setVisibility(View.GONE);
        }
        wechat_login.setOnClickListener(v -> {
            // Consent is checked before the install check, so without it the user sees the consent
            // prompt even when WeChat is missing.
            if (!cbProtocol.isChecked()) {
                XToastUtils.info("请先勾选同意隐私政策");
            } else if (!api.isWXAppInstalled()) {
                // 未安装微信
                XToastUtils.error("您的设备未安装微信客户端");
            } else {
                // 发送授权登录信息来请求微信登录
                SendAuth.Req req = new SendAuth.Req();
                // snsapi_userinfo requests the user-info scope; the state value is sent as written
                // and is not checked anywhere in this file.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                api.sendReq(req);
                // The screen closes right after the request is handed to WeChat, so no reply is
                // handled here.
                finish();
            }
        });
        btn_get_verify_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!et_phone_number.validate()) {
                    XToastUtils.error("请输入正确的手机号");
                } else {
                    // Consent is checked only after phone validation, so an invalid number is
                    // reported first.
                    if (!cbProtocol.isChecked()) {
                        XToastUtils.info("请先勾选同意隐私政策");
                    } else {
                        getVerifyCode(et_phone_number.getEditValue());
                    }
                }
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No consent check here, because the button can only be enabled while the box is
                // ticked.
                if (!et_phone_number.validate()) {
                    XToastUtils.error("请输入正确的手机号");
                } else if (!et_verify_code.validate()) {
                    XToastUtils.error("请输入正确的验证码");
                } else {
                    loginByVerifyCode(et_phone_number.getEditValue(), et_verify_code.getEditValue());
                }
            }
        });
        findViewById(R.id.tv_user_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These pages use fixed addresses, unlike the base-URL pages in BindActivity.
                Utils.goWeb(LoginActivity.this, "https://app.example/agreement.html");
            }
        });
        findViewById(R.id.tv_privacy_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goWeb(LoginActivity.this, "https://app.example/privacy.html");
            }
        });
    }

    /**
     * 手机号加验证码登录
     *
     * @param phone
     * @param smsCode
     */
    private void loginByVerifyCode(String phone, String smsCode) {
        // Push setup runs on every login attempt, before the request and whether or not it
        // succeeds.
        PushHelper.init(App.getInstance());
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("smsCode", smsCode);
        // The three fields are sent as one JSON object; originType is always the string 1.
        map.put("originType", "1");
        String jsonString = new Gson().toJson(map);
        OkHttpClient client = new OkHttpClient();
        // The body is posted as UTF-8 JSON to the login path on the XHttp base URL, and the reply
        // is handled on an OkHttp worker thread.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
        Request request = new Request.Builder()
                .url(XHttp.getBaseUrl() + "/webapp/login")
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        XToastUtils.error("请求失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Headers headers = response.headers();
                String token = "";
                // Only the exact names Authorization and authorization match, and the first match
                // wins; without either the token stays empty and is still stored on success.
                for (int i = 0; i < headers.size(); i++) {
                    if ("Authorization".equals(headers.name(i)) || "authorization".equals(headers.name(i))) {
                        token = headers.value(i);
                        break;
                    }
                }
                // string() consumes the body, so it is read once and kept in responseBody for
                // parsing.
                String responseBody = response.body().string();
                JsonParser parser = new JsonParser();
                JsonObject object;
                try {
                    object = parser.parse(responseBody).getAsJsonObject();
                } catch (RuntimeException e) {
                    // A body that is not a JSON object, such as an error page, fails like the call.
                    onFailure(call, new IOException(e));
                    return;
                }
                // Code 0 is success; any other code shows msg and keeps the screen open.
                if (object.get("code").getAsInt() == 0) {
                    // The token is saved for later launches and added as a common header for later
                    // XHttp requests, and the info request also sets it explicitly.
                    SharedPreferencesUtils.setParam("app_token", token);
                    XHttp.getInstance().addCommonHeaders(new HttpHeaders("Authorization", token));
                    try {
                        // This nested XHttp request starts from inside the OkHttp callback; its
                        // result picks between the bind path and the plain login path.
                        XHttp.get("/webapp/user/info")
                                .headers(new HttpHeaders("Authorization", token))
                                .execute(new SimpleCallBack<UserInfo>() {
                                    @Override
                                    public void onSuccess(UserInfo userInfo) throws Throwable {
                                        dismissLoadingDialog();
                                        // A non-null WeChat user from BeanData means bind mode,
                                        // the same test initView uses to relabel the screen.
                                        User user = BeanData.getWeChatUserInfo();
                                        System.out.println(new Gson().toJson(user));
                                        if (user != null) {
                                            // 调用绑定
                                            XHttp.get("/webapp/user/binding?uId=" + userInfo.getUserId() + "&unionid=" + user.getUunionid())
                                                    .execute(new SimpleCallBack<String>() {
                                                        @Override
                                                        public void onSuccess(String body) throws Throwable {
                                                            // The WeChat avatar replaces the head image, and the
                                                            // WeChat record takes the server user id as both uid
                                                            // and userId before both records are stored.
                                                            userInfo.setHeadImage(user.getUheadimageurl());
                                                            user.setUid(userInfo.getUserId());
                                                            user.setUserId(userInfo.getUserId());
                                                            SharedPreferencesUtils.setParam("user_info", new Gson().toJson(userInfo));
                                                            // 表示登录成功
                                                            SettingSPUtils.getInstance().setIsLogin(true);
                                                            // 微信信息
                                                            SharedPreferencesUtils.setParam("user", new Gson().toJson(user));
                                                            // 微信登录成功
                                                            SettingSPUtils.getInstance().setIsWeChatLogin(true);
                                                            Utils.initIm();
                                                            finish();
                                                        }

                                                        @Override
                                                        public void onError(ApiException e) {
                                                        }
                                                    });
                                        } else {
                                            // Plain path: the info is stored and login is marked,
                                            // but unlike bind mode the WeChat login flag is not
                                            // set.
                                            SharedPreferencesUtils.setParam("user_info", new Gson().toJson(userInfo));
                                            // 登录OR初始化聊天信息
                                            Utils.initIm();
                                            // 表示登录成功
                                            SettingSPUtils.getInstance().setIsLogin(true);
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onError(ApiException e) {
                                        // Only the dialog is dismissed; the screen stays open and
                                        // no message is shown.
                                        dismissLoadingDialog();
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            // The server's msg text is shown as received.
                            XToastUtils.error(object.get("msg").getAsString());
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取短信验证码
     *
     * @param phone
     */
    private void getVerifyCode(String phone) {
        // 显示弹窗
        showLoadingDialog();
        // Same code request as in BindActivity, but the dialog goes through BaseActivity's show
        // and dismiss helpers.
        String url = XHttp.getBaseUrl() + "/webapp/sms/loginCode?phone=" + phone;
        Request request = new Request.Builder()
                .url(url)
                .build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // onFailure runs on an OkHttp worker, so the dialog and toast are posted to the UI
                // thread.
                runOnUiThread(() -> {
                    dismissLoadingDialog();
                    XToastUtils.error("请求失败");
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                JsonParser parser = new JsonParser();
                JsonObject object;
                try {
                    object = parser.parse(responseBody).getAsJsonObject();
                } catch (RuntimeException e) {
                    // A body that is not a JSON object, such as an error page, fails like the call.
                    onFailure(call, new IOException(e));
                    return;
                }
                // A code of 0 counts as sent; any other value shows the server's msg text.
                if (object.get("code").getAsInt() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            // The countdown gets the button with 60000 and 1000, and it is started
                            // only after a successful send.
                            MyCountdown countdown = new MyCountdown(btn_get_verify_code, 60000, 1000);
                            countdown.start(); // 开始计时器
                            XToastUtils.success("发送成功");
                        }
                    });
                } else {
                    runOnUiThread(() -> {
                        dismissLoadingDialog();
                        XToastUtils.error(object.get("msg").getAsString());
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reverses initData: the status bar goes back to dark mode and the back icon is tinted
        // white again.
        StatusBarUtils.setStatusBarDarkMode(this);
        Drawable drawable = DrawableCompat.wrap(ResUtils.getDrawable(this, R.drawable.xui_ic_navigation_back_white));
        DrawableCompat.setTint(drawable, Color.WHITE);
        titleBar.setLeftImageDrawable(drawable);
    }

    /**
     * Supplies the layout resource through the BaseActivity override; the views found in initView
     * come from it.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }
}
