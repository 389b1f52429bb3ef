/*
 * Holds the app's single socket connection. init() builds the URL from the saved WebSocket address
 * and the current user's id, creates a SocketClient and starts connecting. sendReq turns the
 * request fields into JSON and sends them over that client, then reports to the ICallback
 * synchronously. getOperater supplies the shared dispatcher that SocketClient uses for incoming
 * messages. init() must run before sendReq or getWs, and BackService calls it on start-up.
 */
package com.zendanor.app.utils.webSocket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zendanor.app.App;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.SettingSPUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicLong;

public class WsManager {

    private static WsManager mInstance;

    /**
     * Created lazily, and the lock stops two first callers on different threads from each building
     * an instance.
     */
    public static WsManager getInstance(){
        if(mInstance == null){
            synchronized (WsManager.class){
                if(mInstance == null){
                    mInstance = new WsManager();
                }
            }
        }
        return mInstance;
    }

    private static Operater operater;

    /**
     * 获取消息分发工具
     */
    public static Operater getOperater(){
        // The same lazy pattern, with the lock taken on Operater.class.
        if(operater == null){
            synchronized (Operater.class) {
                if(operater == null){
                    operater = new Operater();
                }
            }
        }
        return operater;
    }

    public enum WsStatus {
        CONNECT_SUCCESS, CONNECT_FAIL, CONNECTING // 0 , 1, 2
    }

    private static final int FRAME_QUEUE_SIZE = 5;
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int REQUEST_TIMEOUT = 10000;

    /**
     * Both URLs are built the same way at class load from saved settings; init() adds the id of the
     * user signed in at that time.
     */
    private static final String DEF_TEST_URL = SettingSPUtils.getInstance().getWsURL() + "/websocket/serviceIm/"; // 测试地址
    private static final String DEF_RELEASE_URL =  SettingSPUtils.getInstance().getWsURL() + "/websocket/serviceIm/"; // 正式地址
    private static final String DEF_URL = DEF_RELEASE_URL;

    private final String TAG = getClass().getSimpleName();

    /**
     * Set by init() and read again by mReconnectTask when it makes a new client.
     */
    private String url;
    private SocketClient ws;

    /**
     * 当前连接次数
     */
    private int reconnectCount = 0;

    private long minInterval = 3000;

    private long maxInterval = 60000;

    /**
     * Replaces ws with a new client at the URL set by init(), and it needs init() to have run
     * first.
     */
    private Runnable mReconnectTask = new Runnable() {

        @Override
        public void run() {
            try {
                ws = new SocketClient(new URI(url));
                ws.connect();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    };

    private AtomicLong seqId = new AtomicLong(SystemClock.uptimeMillis());
    private WsStatus mStatus;

    public void init() {
        try {
            // TextUtils.isEmpty("") is always true, so url is always DEF_URL and the user id.
            this.url = TextUtils.isEmpty("") ? DEF_URL + BeanData.getUserInfo().getUserId() : "";
            // With a saved address of <wsURL> and user id 42, the URL becomes
            // <wsURL>/websocket/serviceIm/42. A malformed address lands in the catch and leaves ws
            // unchanged.
            ws = new SocketClient(new URI(url));
            // connect() returns at once while the handshake runs on the library's own thread,
            // which is why the status recorded next is CONNECTING.
            ws.connect();
            setStatus(WsStatus.CONNECTING);
            System.out.println("webscoket第一次连接");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public SocketClient getWs(){
        return ws;
    }

    private WsManager() {

    }

    private void setStatus(WsStatus status) {
        this.mStatus = status;
    }

    private WsStatus getStatus() {
        return mStatus;
    }

    /**
     * close() only starts the closing handshake. The ws reference is kept and can be reconnected.
     */
    public void disconnect() {
        if (ws != null) {
            ws.close();
        }
    }

    /**
     * 判断网络是否连接
     */
    private boolean isNetConnect() {
        // Returns true only when the connectivity service exists and the active network is
        // present, connected and in state CONNECTED. A missing service or no active network gives
        // false.
        ConnectivityManager connectivity = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses REQUEST_TIMEOUT and a count of 1.
     */
    public void sendReq(String toUserId, String userId, int messageType, int messageClass, String contentText, ICallback callback) {
        sendReq(toUserId, userId, messageType, messageClass, contentText, callback, REQUEST_TIMEOUT, 1);
    }

    public void sendReq(String toUserId, String userId, int messageType,int messageClass, String contentText, ICallback callback, long timeOut) {
        sendReq(toUserId, userId, messageType, messageClass, contentText, callback, timeOut, 1);
    }

    private <T> void sendReq(final String toUserId, String userId, int messageType,int messageClass, String contentText, final ICallback callback, long timeOut, final int count) {
        // Without a network or an open socket the callback fails at once and nothing is sent.
        if (!isNetConnect() || !ws.isOpen()) {
            // This runs on the caller's thread before sendReq returns, and BackService's heartbeat
            // depends on that to restart the socket right away.
            callback.onFail("网络不可用");
            return;
        }

        // A heartbeat from BackService yields messageType 99, messageClass 1, empty contentText
        // and null user ids.
        JsonObject data = new JsonObject();
        data.addProperty("toUserId", toUserId);
        data.addProperty("userId", userId);
        data.addProperty("messageType", messageType);
        data.addProperty("contentText", contentText);
        data.addProperty("messageClass", messageClass);
        // ws must already be set by init().
        ws.send(new Gson().toJson(data));
        // Success is reported as soon as send() returns, and no reply from the server is awaited.
        callback.onSuccess("发送成功");
    }


}
