package com.zendanor.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Part of the stand-in server (see StubServer). The chat WebSocket /websocket/serviceIm/{userId}:
 * keeps each frame it receives as a message
 * ("messages": {id, fromId, toId, message, messageClass, createDate}) and delivers it to the
 * addressee's open socket as messageType 0; heartbeats (99) are echoed and not kept.
 */
public class ChatSocketServer extends WebSocketServer {
    private static final String PATH = "/websocket/serviceIm/";
    private final StubServer server;
    private final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    ChatSocketServer(StubServer server, InetSocketAddress address) {
        super(address);
        this.server = server;
        setReuseAddr(true);
    }

    void startAndWait() {
        start();
        try {
            started.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String resource = handshake.getResourceDescriptor();
        if (!resource.matches(PATH + "[0-9]+")) {
            conn.close(1008, "unknown path");
            return;
        }
        String userId = resource.substring(PATH.length());
        conn.setAttachment(userId);
        sockets.put(userId, conn);
        conn.send("连接成功");
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
        if (frame.get("messageType").getAsInt() == 99) {
            conn.send(text);
            return;
        }
        JsonObject message = new JsonObject();
        message.addProperty("fromId", Integer.parseInt((String) conn.getAttachment()));
        message.addProperty("toId", frame.get("toUserId").getAsInt());
        message.addProperty("message", frame.get("contentText").getAsString());
        message.addProperty("messageClass", frame.get("messageClass").getAsInt());
        // The chat's times run 8 hours behind: the app adds them back to show a time (its own
        // sends keep now - 8 h as well).
        message.addProperty("createDate", System.currentTimeMillis() - 8 * 3600 * 1000L);
        server.store.add("messages", "id", message);
        WebSocket to = sockets.get(frame.get("toUserId").getAsString());
        if (to != null && to.isOpen()) {
            frame.addProperty("messageType", 0);
            to.send(frame.toString());
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        if (conn.getAttachment() != null) {
            sockets.remove((String) conn.getAttachment(), conn);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }
}
