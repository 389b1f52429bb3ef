/**
 * Stand-in for uniMP's DCUniMPSDK (V1 API; a host for mini apps, not served by any registry): it runs
 * no mini app. initialize marks it initialized; startApp records what it was asked (readable
 * through the getters); it and sendUniMPEvent show what they were asked in a Toast.
 */
package io.dcloud.feature.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONObject;

public class DCUniMPSDK {
    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();

    public interface IDCUNIMPPreInitCallback {
        void onInitFinished(boolean isSuccess);
    }

    private Context appContext;
    private volatile boolean initialized;
    private volatile String lastAppId;
    private volatile JSONObject lastArguments;

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    /**
     * initConfig is ignored, so the capsule and menu font settings take no effect, unlike uniMP,
     * which applies them when it initializes.
     */
    public void initialize(Context context, DCSDKInitConfig initConfig, IDCUNIMPPreInitCallback callback) {
        appContext = context.getApplicationContext();
        initialized = true;
        if (callback != null) callback.onInitFinished(true);
    }

    public boolean isInitialize() {
        return initialized;
    }

    /** Records the request to open mini app appId with arguments; fails when not initialized. */
    public void startApp(Context context, String appId, JSONObject arguments) throws Exception {
        if (!initialized) throw new IllegalStateException("uniMP SDK is not initialized");
        lastAppId = appId;
        lastArguments = arguments;
        show(context, "小程序 " + appId + " " + arguments);
    }

    /** Shows the event for the running mini app; true when one was started. */
    public boolean sendUniMPEvent(String event, Object data) {
        show(appContext, "小程序事件 " + event + " " + data);
        return lastAppId != null;
    }

    public String getLastAppId() {
        return lastAppId;
    }

    public JSONObject getLastArguments() {
        return lastArguments;
    }

    private static void show(final Context context, final String text) {
        if (context == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
