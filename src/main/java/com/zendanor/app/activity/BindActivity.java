/*
 * Screen for binding a phone number: it checks the number, requests an SMS code and starts a
 * countdown on the code button once the code is sent. onCreate prepares the window, the light
 * status bar and one shared loading dialog, then initView wires the widgets. getVerifyCode queues
 * a GET through OkHttp, and every screen change from its callbacks is posted back with
 * runOnUiThread. onDestroy undoes the light bar and the black back icon set at start.
 */
package com.zendanor.app.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zendanor.app.utils.Utils;
import com.zendanor.app.utils.XToastUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendanor.app.R;
import com.zendanor.app.utils.MyCountdown;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xui.utils.ResUtils;
import com.xuexiang.xui.utils.StatusBarUtils;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;
import com.xuexiang.xui.widget.dialog.LoadingDialog;
import com.xuexiang.xui.widget.edittext.materialedittext.MaterialEditText;
import com.xuexiang.xui.widget.textview.supertextview.SuperButton;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 绑定手机号页面
 */
public class BindActivity extends AppCompatActivity {

    /**
     * TitleBar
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
     * Built once in onCreate and reused by both request paths, so it must exist before initView
     * registers the listeners that show it.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so whatever it sets on the window is in
        // place before the layout is inflated.
        Utils.setBarTranslucent(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        StatusBarUtils.setStatusBarLightMode(this);
        mLoadingDialog = WidgetUtils.getLoadingDialog(this)
                .setIconScale(0.4f)
                .setLoadingSpeed(8);
        // Must follow setContentView, because every findViewById in initView looks up views in
        // activity_bind.
        initView();
    }

    private void initView() {
        titleBar = findViewById(R.id.login_titlebar);
        titleBar.setLeftClickListener(view -> finish());
        // The white back icon is wrapped and tinted black to stand out on the light status bar;
        // onDestroy tints a fresh copy white again.
        Drawable drawable = DrawableCompat.wrap(ResUtils.getDrawable(this, R.drawable.xui_ic_navigation_back_white));
        DrawableCompat.setTint(drawable, Color.BLACK);
        titleBar.setLeftImageDrawable(drawable);
        et_phone_number = findViewById(R.id.et_phone_number);
        et_verify_code = findViewById(R.id.et_verify_code);
        btn_get_verify_code = findViewById(R.id.btn_get_verify_code);
        btn_login = findViewById(R.id.btn_login);
        btn_get_verify_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validate() applies the rules held by the MaterialEditText; on failure nothing is
                // sent and the dialog is not shown.
                if (!et_phone_number.validate()) {
                    XToastUtils.error("请输入正确的手机号");
                } else {
                    getVerifyCode(et_phone_number.getEditValue());
                }
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone is checked first, so when both fields are wrong only the phone message
                // appears.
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
                // The page address is built from the XHttp base URL, so it follows the same server
                // the requests use.
                Utils.goWeb(BindActivity.this, XHttp.getBaseUrl() + "/agreement.html");
            }
        });
        findViewById(R.id.tv_privacy_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goWeb(BindActivity.this, XHttp.getBaseUrl() + "/privacy.html");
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
        mLoadingDialog.show();
    }

    /**
     * 获取短信验证码
     *
     * @param phone
     */
    private void getVerifyCode(String phone) {
        // 显示弹窗
        mLoadingDialog.show();
        // The phone value goes straight into the query string; it has already passed validate() in
        // the click handler.
        String url = XHttp.getBaseUrl() + "/webapp/sms/loginCode?phone=" + phone;
        Request request = new Request.Builder()
                .url(url)
                .build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        // enqueue returns at once, and the outcome arrives in exactly one of the two callbacks on
        // an OkHttp worker thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The dialog and the toast are posted to the UI thread.
                runOnUiThread(() -> {
                    mLoadingDialog.dismiss();
                    XToastUtils.error("请求失败");
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once. A reply that is not a JSON object fails like the call.
                String responseBody = response.body().string();
                JsonParser parser = new JsonParser();
                JsonObject object;
                try {
                    object = parser.parse(responseBody).getAsJsonObject();
                } catch (RuntimeException e) {
                    // Calling onFailure sends a parse error down the same dismiss-and-toast path
                    // as a network error.
                    onFailure(call, new IOException(e));
                    return;
                }
                // A code of 0 counts as sent; any other value shows the server's msg text instead.
                if (object.get("code").getAsInt() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingDialog.dismiss();
                            // The countdown gets the button with 60000 and 1000, and it is started
                            // only after a successful send, so a failed request leaves the button
                            // as it was.
                            MyCountdown countdown = new MyCountdown(btn_get_verify_code, 60000, 1000);
                            countdown.start(); // 开始计时器
                            XToastUtils.success("发送成功");
                        }
                    });
                } else {
                    runOnUiThread(() -> {
                        mLoadingDialog.dismiss();
                        XToastUtils.error(object.get("msg").getAsString());
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reverses onCreate: the status bar goes back to dark mode and the back icon to white, on
        // the title bar found in initView.
        StatusBarUtils.setStatusBarDarkMode(this);
        Drawable drawable = DrawableCompat.wrap(ResUtils.getDrawable(this, R.drawable.xui_ic_navigation_back_white));
        DrawableCompat.setTint(drawable, Color.WHITE);
        titleBar.setLeftImageDrawable(drawable);
    }
}
