package com.zendanor.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zendanor.app.login.model.LoginResult;

import java.util.HashMap;
import java.util.Map;

import cn.brimetec.chat.kit.AppServiceProvider;
import cn.brimetec.chat.kit.Config;
import cn.brimetec.chat.kit.net.Callback;
import cn.brimetec.chat.kit.net.OKHttpHelper;

/**
 * The chat server's app service: signs a user in to chat and hands the chat credentials back on
 * the main thread.
 */
public class AppService implements AppServiceProvider {

    /**
     * The shared instance that Instance() returns, made when the class loads.
     */
    private static final AppService INSTANCE = new AppService();

    /**
     * smsLogin calls both methods on the main thread, through its Handler.
     */
    public interface LoginCallback {
        void onUiSuccess(LoginResult loginResult);

        void onUiFailure(int code, String msg);
    }

    public static AppService Instance() {
        return INSTANCE;
    }

    /** Fails at start when the chat server is not configured. */
    public static void validateConfig(Context context) {
        if (TextUtils.isEmpty(Config.IM_SERVER_HOST) || TextUtils.isEmpty(Config.SERVER_KEY)) {
            throw new IllegalStateException("The chat server is not configured");
        }
    }

    private static String getAppServerAddress() {
        return "http://" + Config.IM_SERVER_HOST + ":18080";
    }

    public void smsLogin(String phone, String authCode, LoginCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("code", authCode);
        // A new Handler is built on each call. The network callback may run off the main thread,
        // so both results are reposted here before the caller sees them.
        Handler handler = new Handler(Looper.getMainLooper());
        // The "mobile" and "code" entries form the body that postWhitSign sends.
        OKHttpHelper.postWhitSign(getAppServerAddress() + "/login", params, new Callback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handler.post(() -> callback.onUiSuccess(loginResult));
            }

            @Override
            public void onFailure(int code, String msg) {
                handler.post(() -> callback.onUiFailure(code, msg));
            }
        });
    }
}
