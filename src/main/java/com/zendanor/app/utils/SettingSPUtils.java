/*
 * Reads and writes one private preferences file through a lazily made singleton. Every getter
 * falls back to a default when its key is unset, and every setter commits at once. The server URLs
 * take the local defaults below unless values are stored under their keys. The login flags,
 * bargain switch and privacy consent are kept in the same file.
 */
package com.zendanor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendanor.app.App;

/**
 * App settings kept in their own preferences file: where the server is, the signed-in state and
 * the switches that the remote config sets.
 */
public class SettingSPUtils {
    private static final String FILE_NAME = "app_setting";
    /** The API and WebSocket servers and the remote config; by default the stand-in server on this machine. */
    public static final String DEFAULT_API_URL = "http://127.0.0.1:8090";
    public static final String DEFAULT_WS_URL = "ws://127.0.0.1:8091";
    /**
     * The config file lives on the default API server, so a change to DEFAULT_API_URL moves it
     * too.
     */
    public static final String DEFAULT_CONFIG_URL = DEFAULT_API_URL + "/app_config.json";

    private static final String API_URL = "api_url";
    private static final String WS_URL = "ws_url";
    private static final String CONFIG_URL = "config_url";
    private static final String IS_LOGIN = "is_login";
    private static final String IS_USER_LOGIN = "is_user_login";
    private static final String IS_WECHAT_LOGIN = "is_wechat_login";
    private static final String SHOW_BARGAIN = "show_bargain";
    private static final String AGREE_PRIVACY = "agree_privacy";
    private static final String AGREE_PRIVACY_TIME = "agree_privacy_time";

    private static SettingSPUtils instance;

    /**
     * synchronized so that two first calls on different threads cannot make two instances. The
     * object holds no state of its own.
     */
    public static synchronized SettingSPUtils getInstance() {
        if (instance == null) {
            instance = new SettingSPUtils();
        }
        return instance;
    }

    /**
     * The preferences are fetched from the App on every call instead of being kept in a field.
     */
    private SharedPreferences sp() {
        return App.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getApiURL() {
        return sp().getString(API_URL, DEFAULT_API_URL);
    }

    public String getWsURL() {
        return sp().getString(WS_URL, DEFAULT_WS_URL);
    }

    public String getConfigURL() {
        return sp().getString(CONFIG_URL, DEFAULT_CONFIG_URL);
    }

    public boolean isLogin() {
        return sp().getBoolean(IS_LOGIN, false);
    }

    public void setIsLogin(boolean isLogin) {
        // commit writes to disk before it returns, so these setters block the calling thread, and
        // their result is not checked.
        sp().edit().putBoolean(IS_LOGIN, isLogin).commit();
    }

    /** True while the user acts as a customer, false as a merchant. */
    public boolean getIsUserLogin() {
        // Defaults to true, so a fresh install counts as a customer.
        return sp().getBoolean(IS_USER_LOGIN, true);
    }

    public void setIsUserLogin(boolean isUserLogin) {
        sp().edit().putBoolean(IS_USER_LOGIN, isUserLogin).commit();
    }

    public boolean isWeChatLogin() {
        return sp().getBoolean(IS_WECHAT_LOGIN, false);
    }

    public void setIsWeChatLogin(boolean isWeChatLogin) {
        sp().edit().putBoolean(IS_WECHAT_LOGIN, isWeChatLogin).commit();
    }

    /** Above 0 when the bargain entries are shown. */
    public int isShowBargain() {
        // Defaults to 0, so the bargain entries stay hidden until a positive value is stored.
        return sp().getInt(SHOW_BARGAIN, 0);
    }

    public void setIsShowBargain(int showBargain) {
        sp().edit().putInt(SHOW_BARGAIN, showBargain).commit();
    }

    public boolean isAgreePrivacy() {
        return sp().getBoolean(AGREE_PRIVACY, false);
    }

    public void setIsAgreePrivacy(boolean agree) {
        sp().edit().putBoolean(AGREE_PRIVACY, agree).commit();
    }

    public long agreePrivacyTime() {
        // Returns 0 when no consent time has been stored.
        return sp().getLong(AGREE_PRIVACY_TIME, 0);
    }

    public void setAgreePrivacyTime(long time) {
        // The value is stored as given, in whatever unit the caller uses.
        sp().edit().putLong(AGREE_PRIVACY_TIME, time).commit();
    }
}
