/*
 * Keeps the app's WebSocket alive while the service runs. onCreate initialises the shared
 * WsManager connection on a new thread, and that thread then queues a heartbeat on mHandler every
 * 10 s. Each beat sends a messageType 99 request when the socket is open and calls reconnect()
 * when it is not. A failed send closes the socket and runs the whole start-up again. onBind
 * returns null, so clients can start the service but get no binder.
 */
package com.zendanor.app.utils.webSocket;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.SettingSPUtils;

import org.java_websocket.framing.CloseFrame;

import java.io.IOException;
import java.net.UnknownHostException;

public class BackService extends Service {
    private MyBinder binder = new MyBinder();
    /**
     * Evaluated once, when the class loads, so it keeps the settings URL and the user id from that
     * moment.
     */
    private static final String WEBSOCKET_HOST_AND_PORT = SettingSPUtils.getInstance().getWsURL() + "/websocket/serviceIm/" + BeanData.getUserInfo().getUserId();
    //心跳间隔
    private static final long HEART_BEAT_RATE = 10*1000;
    private SocketClient mWebSocket;
    /**
     * Starting at 0 makes the first heartbeat always pass the time check.
     */
    private long sendTime = 0L;

    private Handler mHandler = new Handler();
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable is posted every 10 s, so the check normally passes. For example,
            // sendTime 5000 and now 15000 give 10000 >= 10000, so a beat is sent.
            if (System.currentTimeMillis() - sendTime >= HEART_BEAT_RATE) {
                System.out.println("连接是否打开："+WsManager.getInstance().getWs().isOpen());
                if (WsManager.getInstance().getWs().isOpen()) {
                    WsManager.getInstance().sendReq(null,null,99,1,"", new ICallback() {
                        @Override
                        public void onSuccess(Object result) {
                            System.out.println("心跳");
                        }

                        @Override
                        public void onFail(String errMsg) {
                            // Clears the queued beat, closes the client and starts over. The new
                            // InitSocketThread calls init() again and posts a fresh heartbeat.
                            mHandler.removeCallbacks(heartBeatRunnable);
                            mWebSocket.close();
                            new InitSocketThread().start();
                        }
                    });
                } else {
                    // mWebSocket is the client cached by the last initSocket(), which is the one
                    // WsManager created.
                    mWebSocket.reconnect();
                }
                // The time is recorded whether a beat was sent or a reconnect was tried.
                sendTime = System.currentTimeMillis();
            }
            // Reposts itself on every run, so the loop only stops through removeCallbacks.
            mHandler.postDelayed(this, HEART_BEAT_RATE);//每隔一定的时间，对长连接进行一次心跳检测
        }
    };

    public BackService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // init() and the heartbeat setup run on a separate thread, not on the thread that calls
        // onCreate.
        new InitSocketThread().start();
    }

    class InitSocketThread extends Thread{
        @Override
        public void run() {
            super.run();
            try {
                initSocket();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 初始化webSocket连接
     */
    private void initSocket() throws UnknownHostException, IOException {
        // Creates a new SocketClient and starts connecting. It must come before getWs(), which
        // returns the client created here.
        WsManager.getInstance().init();
        mWebSocket = WsManager.getInstance().getWs();
        // The Handler was created with the service, so this post from the worker thread runs the
        // heartbeat on that handler's looper.
        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);//开启心跳检测
    }

    /**
     * 在需要关闭的时候执行以下代码
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The heartbeat is removed before closing, so a queued beat cannot reconnect the socket
        // after shutdown.
        mHandler.removeCallbacks(heartBeatRunnable);
        // mWebSocket stays null if the init thread has not reached initSocket() yet.
        if (null != mWebSocket) {
            mWebSocket.close(CloseFrame.NORMAL, null);
        }
    }

    public class MyBinder extends Binder{
        public BackService getService(){
            return BackService.this;
        }
    }
}
