/*
 * Static helpers shared by the app's screens: status bar styling, opening a URL in
 * WebViewActivity, date formatting, package lookup, PNG encoding, a Glide-backed image picker, and
 * the chat session. The chat helpers all follow one path. imLogin reads the cached user and logs
 * in by phone through AppService. It then connects gChatManager with the returned id and token and
 * stores both under "id" and "token" in the "config" preferences. reLogin and logOut disconnect
 * chat and clear those same preferences first, so the old id and token are gone before anything
 * new is stored.
 */
package com.zendanor.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.xuexiang.xhttp2.XHttp;
import com.zendanor.app.App;
import com.zendanor.app.AppService;
import com.zendanor.app.activity.WebViewActivity;
import com.zendanor.app.bean.UserInfo;
import com.zendanor.app.login.model.LoginResult;
import com.zendanor.app.ui.mine.callback.BooleanCallback;
import com.zendanor.app.utils.webSocket.BackService;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.brimetec.chat.kit.ChatManagerHolder;
import cn.brimetec.chat.kit.Config;

/**
 * Screen, web, chat sign-in and session helpers shared by the app's screens.
 */
public class Utils {

    /** Lets the screen draw under a transparent status bar. */
    public static void setBarTranslucent(Activity activity) {
        // setStatusBarColor only takes effect when FLAG_TRANSLUCENT_STATUS is off and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is on; otherwise the system draws its own tinted bar.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // LAYOUT_FULLSCREEN lets content extend beneath the status bar, and LAYOUT_STABLE keeps
        // the insets given to views constant when system bars show or hide, so the layout doesn't
        // jump.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public static void goWeb(Context context, String url) {
        goWebView(context, url);
    }

    public static void goWeb(Context context, String url, boolean showTitle) {
        goWebView(context, url);
    }

    /** Opens the page, a web address or one of the app's assets, in the app's web screen. */
    public static void goWebView(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.KEY_URL, url);
        // Starting an activity from a non-Activity context, such as the application or a service,
        // needs FLAG_ACTIVITY_NEW_TASK or startActivity throws; an Activity keeps the web screen
        // in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The time stamp (ms) in the given date pattern. */
    public static String stampToDate(long stamp, String pattern) {
        // Formats in the device's default locale and time zone, so the same stamp can give
        // different dates. For example, stamp 0 with "yyyy-MM-dd" gives 1970-01-01 on a UTC device
        // and 1969-12-31 on one west of UTC.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(stamp));
    }

    /**
     * getPackageInfo throws NameNotFoundException for a name it can't find, and that becomes
     * false; the boxed result is never null.
     */
    public static Boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect on the bytes. When needRecycle is
     * true the bitmap is recycled after encoding, and the caller must not draw or read it again.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /** The gallery picker for one kind of media (images), showing thumbnails through Glide. */
    public static PictureSelectionModel getPictureSelector(Activity activity) {
        return PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GLIDE_ENGINE);
    }

    /**
     * Initialised when the class loads, so getPictureSelector above can use it despite the textual
     * order. Every variant, including the long-image one, loads the URL into the plain ImageView
     * with Glide, tied to the given context.
     */
    private static final ImageEngine GLIDE_ENGINE = new ImageEngine() {
        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadImage(Context context, String url, ImageView imageView,
                              SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadFolderImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }
    };

    /** Signs the logged-in user in to chat and opens the chat socket. */
    public static void initIm() {
        // imLogin completes asynchronously, so the socket service starts without waiting for chat
        // login, and the login's outcome is not reported here.
        imLogin(null);
        startChatSocket();
    }

    /** Starts BackService, which opens the signed-in user's chat socket and keeps it open. */
    public static void startChatSocket() {
        // Uses the application context so any screen can call it; repeated calls reach the running
        // service's onStartCommand rather than creating a second instance.
        App.getInstance().startService(new Intent(App.getInstance(), BackService.class));
    }

    /** Signs in to chat again, after the user switched between customer and merchant. */
    public static void reLogin(BooleanCallback callback) {
        // Disconnects with the same arguments as logOut and wipes "config", so the old chat id and
        // token are gone before imLogin stores the new ones; callback is then answered by imLogin.
        ChatManagerHolder.gChatManager.disconnect(true, false);
        App.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear().apply();
        imLogin(callback);
    }

    /**
     * Answers false at once when no user is cached. Otherwise it logs in with the cached phone
     * number and Config.SERVER_KEY. callback may be null on every path.
     */
    private static void imLogin(BooleanCallback callback) {
        UserInfo userInfo = BeanData.getUserInfo();
        if (userInfo == null) {
            if (callback != null) {
                callback.isFalse();
            }
            return;
        }
        AppService.Instance().smsLogin(userInfo.getPhone(), Config.SERVER_KEY, new AppService.LoginCallback() {
            @Override
            public void onUiSuccess(LoginResult loginResult) {
                // Chat connects with the id and token from this login, and the same pair is
                // persisted so later code can read it from "config".
                ChatManagerHolder.gChatManager.connect(loginResult.getUserId(), loginResult.getToken());
                SharedPreferences.Editor edit = App.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
                edit.putString("id", loginResult.getUserId()).putString("token", loginResult.getToken()).apply();
                if (callback != null) {
                    callback.isTrue();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                if (callback != null) {
                    callback.isFalse();
                }
            }
        });
    }

    /** Ends the session: the signed-in state, the cached user and token, and chat. */
    public static void logOut() {
        SettingSPUtils.getInstance().setIsLogin(false);
        SettingSPUtils.getInstance().setIsWeChatLogin(false);
        SharedPreferencesUtils.clear(Contents.USER_INFO);
        SharedPreferencesUtils.clear(Contents.USER);
        SharedPreferencesUtils.clear(Contents.APP_TOKEN);
        // Removing the common header stops every later XHttp request from carrying the old token.
        XHttp.getCommonHeaders().remove("Authorization");
        // Same disconnect and "config" wipe as reLogin, leaving no chat id or token stored after
        // sign-out.
        ChatManagerHolder.gChatManager.disconnect(true, false);
        App.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
