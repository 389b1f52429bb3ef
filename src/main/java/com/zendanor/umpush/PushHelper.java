/*
 * Sets up push delivery in two stages: preInit configures the ACCS client and pre-initializes the
 * Umeng SDK, then init fully initializes it, installs the message and click handlers, registers
 * the device and registers the vendor channels. The device token returned on successful
 * registration is handed to ChatManager. All methods are static and keep no state beyond the log
 * tag; the shared agent always comes from PushAgent.getInstance.
 */
package com.zendanor.umpush;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.util.Log;

import cn.wildfirechat.remote.ChatManager;

import com.zendanor.app.utils.XToastUtils;
import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsClientConfig;
import com.taobao.agoo.TaobaoRegister;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class PushHelper {

    private final static String TAG = PushHelper.class.getSimpleName();

    /**
     * 预初始化基础组件,在Application的attachBaseContext()方法里调用
     */
    public static void preInit(Context context) {
        // A failure while configuring ACCS is only printed; UMConfigure.preInit below still runs
        // either way.
        try {
            AccsClientConfig.Builder builder = new AccsClientConfig.Builder();
            builder.setAppKey("umeng:" + PushConstants.APP_KEY);
            builder.setAppSecret(PushConstants.MESSAGE_SECRET);
            // The same "default" tag is set on the config here and passed to TaobaoRegister below,
            // so both name this one ACCS configuration.
            builder.setTag("default");
            ACCSClient.init(context, builder.build());
            TaobaoRegister.setAccsConfigTag(context, "default");
        } catch (Exception e) {
            e.printStackTrace();
        }
        UMConfigure.preInit(context, PushConstants.APP_KEY, PushConstants.CHANNEL);
    }

    /**
     * 初始化友盟推送服务,在Application的onCreate()方法调用
     */
    public static void init(Context context) {
        // Key and channel match those given to UMConfigure.preInit, and the message secret is the
        // one also given to the ACCS config.
        UMConfigure.init(context,
                PushConstants.APP_KEY,
                PushConstants.CHANNEL,
                UMConfigure.DEVICE_TYPE_PHONE,
                PushConstants.MESSAGE_SECRET);

        // The handlers are installed through pushAdvancedFunction before register is called on
        // this same agent.
        PushAgent mPushAgent = PushAgent.getInstance(context);
        //高级功能设置
        pushAdvancedFunction(context);

        // 注册推送服务 每次调用register方法都会回调该接口
        mPushAgent.register(new IUmengRegisterCallback() {
            // The token is logged and then forwarded to ChatManager together with the fixed value
            // 6.
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                Log.i(TAG, "deviceToken --> " + deviceToken);
                //设置deviceToken
                ChatManager.Instance().setDeviceToken(deviceToken, 6);//给野火注册SDK推送deviceToken

            }

            @Override
            public void onFailure(String code, String desc) {
                // Failure is only logged; no retry is scheduled here.
                Log.e(TAG, "register failure：--> " + "code:" + code + ",desc:" + desc);
            }
        });

        //主进程注册设备通道
        if (isMainProcess(context)) {
            // register above runs in every process that calls init, but vendor channels are
            // registered only when UMUtils reports the main process.
            registerDeviceChannel(context);
        }
    }

    /**
     * 注册设备通道
     *
     * @param context
     */
    private static void registerDeviceChannel(Context context) {
        //小米通道
        MiPushRegistar.register(context, PushConstants.MI_ID, PushConstants.MI_KEY);
        //华为通道
        HuaWeiRegister.register((Application) context.getApplicationContext());
        //魅族通道
        MeizuRegister.register(context, PushConstants.MEI_ZU_ID, PushConstants.MEI_ZU_KEY);
        //OPPO通道
        OppoRegister.register(context, PushConstants.OPPO_KEY, PushConstants.OPPO_SECRET);
        //VIVO通道
        VivoRegister.register(context);
    }

    /**
     * 是否在主进程中运行
     *
     * @param context
     */
    public static boolean isMainProcess(Context context) {
        // Delegates to UMUtils.isMainProgress; init uses it to limit vendor channel registration
        // to the main process.
        return UMUtils.isMainProgress(context);
    }

    /**
     * 高级功能设置
     *
     * @param context
     */
    private static void pushAdvancedFunction(Context context) {
        // Fetches the same PushAgent instance that init uses, so handlers set here apply to the
        // agent that registers.
        PushAgent mPushAgent = PushAgent.getInstance(context);

        //是否需要通知状态栏显示推送消息数量
        mPushAgent.setDisplayNotificationNumber(0);

        //消息处理拦截器,主要用处理自定义消息类型
        //设置自定义消息处理拦截器
        mPushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                // super runs first so the SDK's default notification handling still happens; the
                // raw payload is only logged afterwards.
                super.dealWithNotificationMessage(context, msg);
                //自定义通知消息处理
                Log.i(TAG, "notification receiver:" + msg.getRaw().toString());
            }

            @Override
            public void dealWithCustomMessage(Context context, UMessage msg) {
                // Default custom-message handling runs first and the raw message is logged after
                // it.
                super.dealWithCustomMessage(context, msg);
                //自定义消息处理
                Log.i(TAG, "custom receiver:" + msg.getRaw().toString());
            }

            @Override
            public Notification getNotification(Context context, UMessage uMessage) {

                //收到通知时弹出Toast提示
                XToastUtils.toast(uMessage.text);

                // The toast is only a side effect; the notification returned is the one the
                // default handler builds, so its look is unchanged.
                return super.getNotification(context, uMessage);


            }
        });


        //自定义通知消息点击行为处理
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void openActivity(Context context, UMessage msg) {
                // Every click handler calls its super method first, keeping the SDK's default
                // click action, and only then logs the raw message JSON.
                super.openActivity(context, msg);
                Log.i(TAG, "click openActivity: " + msg.getRaw().toString());
            }

            @Override
            public void launchApp(Context context, UMessage msg) {
                super.launchApp(context, msg);
                Log.i(TAG, "click launchApp: " + msg.getRaw().toString());
            }

            @Override
            public void dismissNotification(Context context, UMessage msg) {
                super.dismissNotification(context, msg);
                Log.i(TAG, "click dismissNotification: " + msg.getRaw().toString());
            }
        });
    }
}
