/*
 * Sets up the application process at startup. It configures HTTP defaults and the auth header,
 * update checking, the chat kit and push (main process only), and the mini-program SDK, then sends
 * two asynchronous requests. The saved app token is read before any request so that every later
 * XHttp call carries it in the Authorization header. If the user is logged in but the "config"
 * preferences hold no chat token, an SMS login fetches one, connects the chat manager and stores
 * the id and token. A config request then updates the bargain flag and decides whether privacy
 * consent must be asked for again.
 */
package com.zendanor.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.brimetec.chat.kit.ChatManagerHolder;
import cn.brimetec.chat.kit.Config;
import cn.brimetec.chat.kit.WfcUIKit;
import cn.brimetec.chat.kit.conversation.message.viewholder.MessageViewHolderManager;
import cn.brimetec.chat.kit.third.location.viewholder.LocationMessageContentViewHolder;

import com.zendanor.app.bean.UserInfo;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.SettingSPUtils;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.zendanor.app.utils.Utils;
import com.zendanor.app.utils.update.XUpdateInit;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zendanor.app.interceptor.CustomExpiredInterceptor;
import com.zendanor.app.login.model.LoginResult;
import com.zendanor.umpush.PushHelper;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.XHttpSDK;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xhttp2.model.HttpHeaders;
import com.xuexiang.xui.XUI;
import com.xuexiang.xutil.XUtil;

import io.dcloud.feature.sdk.DCSDKInitConfig;
import io.dcloud.feature.sdk.DCUniMPSDK;

import java.io.File;

public class App extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        XUI.init(this);
        XUtil.init(this);
        XHttpSDK.init(this);
        // Common headers apply to every later XHttp request, so they are added before the two
        // requests at the end of this method.
        XHttp.getInstance().addCommonHeaders(new HttpHeaders("Content-Type", "application/json"));
        // The Authorization header is added only when a saved token is present; otherwise requests
        // go out without it.
        Object token= SharedPreferencesUtils.getParam("app_token","");
        if(token!=null&&token!=""){
            Log.i("TOKEN","token loaded");
            XHttp.getInstance().addCommonHeaders(new HttpHeaders("Authorization", token.toString()));
        }

        // The interceptor, base URL and the 20000 ms timeout are all set before any request in
        // this method is sent.
        XHttpSDK.addInterceptor(new CustomExpiredInterceptor());
        XHttpSDK.debug("XHttp");
        XHttpSDK.setBaseUrl(SettingSPUtils.getInstance().getApiURL());
        XHttp.getInstance().setTimeout(20000);

        XUpdateInit.init(this);//XUpdate

        AppService.validateConfig(this);

        // Android names the default process after the package. This branch therefore runs chat kit
        // init, push pre-init and the socket start only in the main process, not in the app's
        // other processes.
        if (getCurProcessName(this).equals("com.zendanor.app")) {
            WfcUIKit wfcUIKit = WfcUIKit.getWfcUIKit();
            wfcUIKit.init(this);
            wfcUIKit.setAppServiceProvider(AppService.Instance());
            PushHelper.preInit(this);

            // Location messages use separate layouts for sent and received items.
            MessageViewHolderManager.getInstance().registerMessageViewHolder(LocationMessageContentViewHolder.class,
                    R.layout.conversation_item_location_send, R.layout.conversation_item_location_get);
            // The save directories are created before the socket may be started for a logged-in
            // user below.
            setupWFCDirs();
            if (SettingSPUtils.getInstance().isLogin()) {
                Utils.startChatSocket();
            }
        }

        DCSDKInitConfig config = new DCSDKInitConfig.Builder()
                .setCapsule(true)
                .setMenuDefFontSize("16px")
                .setMenuDefFontWeight("normal")
                .build();
        DCUniMPSDK.getInstance().initialize(this,config, new DCUniMPSDK.IDCUNIMPPreInitCallback() {

            @Override
            public void onInitFinished(boolean b) {
                Log.i("unimp","onInitFinished----"+b);
            }
        });

        SharedPreferences imConfig = getSharedPreferences("config", MODE_PRIVATE);
        //如果登录状态下 但是没有im 凭证 保存到 sp中
        if (SettingSPUtils.getInstance().isLogin()&&imConfig.getString("token","").equals("")){
            UserInfo userInfo = BeanData.getUserInfo();
            AppService.Instance().smsLogin(userInfo.getPhone(), Config.SERVER_KEY, new AppService.LoginCallback() {
                @Override
                public void onUiSuccess(LoginResult loginResult) {
                    // The session is connected first, then the id and token are written to the
                    // same "config" file the check above reads, so the next launch skips this
                    // login.
                    ChatManagerHolder.gChatManager.connect(loginResult.getUserId(),
                            loginResult.getToken());

                    SharedPreferences.Editor edit = getSharedPreferences("config", MODE_PRIVATE)
                            .edit().putString("id", loginResult.getUserId());
                    edit.putString("token",loginResult.getToken()).apply();
                }

                // Failure is ignored. The token stays empty, so the check runs again on the next
                // launch.
                @Override
                public void onUiFailure(int code, String msg) {
                }
            });
        }

        XHttp.get(SettingSPUtils.getInstance().getConfigURL()).execute(new SimpleCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) throws Throwable {
                Gson gson = new Gson();
                System.out.println(gson.toJson(data));
                int showBargain = data.get("showBargain").getAsInt();
                SettingSPUtils.getInstance().setIsShowBargain(showBargain);

                long agreePrivacyTime =data.get("agreePrivacyTime").getAsLong();
                long localAgreePrivacyTime = SettingSPUtils.getInstance().agreePrivacyTime();

                System.out.println("agreePrivacyTime:"+agreePrivacyTime);
                System.out.println("localAgreePrivacyTime:"+localAgreePrivacyTime);

                // If the user has agreed and a local time exists, a newer server time (e.g. server
                // 200 > local 100) clears the agreement and stores 200, so consent is asked again.
                // An equal or older time changes nothing. If the local time is 0, the agreement is
                // cleared and the server time is stored whatever its value. If the user has not
                // agreed and the local time is above 0, nothing changes.
                if(SettingSPUtils.getInstance().isAgreePrivacy()&&localAgreePrivacyTime>0){
                    if(agreePrivacyTime>localAgreePrivacyTime){
                        SettingSPUtils.getInstance().setIsAgreePrivacy(false);
                        SettingSPUtils.getInstance().setAgreePrivacyTime(agreePrivacyTime);
                    }
                } else if(localAgreePrivacyTime==0){
                    SettingSPUtils.getInstance().setIsAgreePrivacy(false);
                    SettingSPUtils.getInstance().setAgreePrivacyTime(agreePrivacyTime);
                }
            }

            // Errors are ignored, so the stored bargain and privacy values keep their previous
            // state.
            @Override
            public void onError(ApiException e) {

            }
        });
    }

    /**
     * mkdirs also creates missing parent directories, and its return value is not checked.
     */
    private void setupWFCDirs() {
        File videoDir = new File(Config.VIDEO_SAVE_DIR);
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }

        File audioDir = new File(Config.AUDIO_SAVE_DIR);
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }

        File fileDir = new File(Config.FILE_SAVE_DIR);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        File photoDir = new File(Config.PHOTO_SAVE_DIR);
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
    }


    /**
     * Finds the running-process entry whose pid matches this process and returns its name, or null
     * if no entry matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Always returns false.
     */
    public static boolean isDebug() {
        return false;
    }
}
