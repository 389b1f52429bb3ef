/*
 * A WebSocket client that mostly logs its connection events. Incoming text that equals the plain
 * "连接成功" greeting is dropped. Other text is parsed as JSON and handed to the shared Operater only
 * when messageType is 0. Text that is not JSON, or has no integer messageType, is logged and
 * dropped.
 */
package com.zendanor.app.utils.webSocket;

import android.util.Log;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketClient extends WebSocketClient {

    public SocketClient(URI serverUri) {
        super(serverUri);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        System.out.println("连接成功");
    }

    @Override
    public void onMessage(String message) {
        System.out.println("收到消息:" + message);

        // This exact text is not JSON, and returning here keeps it from reaching the parser and
        // raising an exception.
        if(message.equals("连接成功")){
            return;
        }
        try {
            JSONObject msg = new JSONObject(message);
            // A heartbeat sent by BackService uses messageType 99, so type 99 is not passed on.
            // getInt throws when the field is missing or not a number, and the catch below handles
            // that.
            if(msg.getInt("messageType") == 0){//心跳消息不广播
                WsManager.getOperater().onMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        System.out.println("连接关闭");
    }

    @Override
    public void onError(Exception e) {
        System.out.println("连接失败");
        Log.e("连接失败", String.valueOf(e.getMessage()));
    }

}
