package com.zendanor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in server (see StubServer). Chat: a user's chat partners and the messages of a
 * pair of users, as ChatSocketServer keeps them
 * ("messages": {id, fromId, toId, message, messageClass, createDate}), and the picture upload the
 * chat sends (also used for other uploads to the same path).
 */
class Chats {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private final StubServer s;
    private final AtomicInteger uploads = new AtomicInteger();

    Chats(StubServer s) {
        this.s = s;
    }

    void register() {
        s.route("GET /webapp/userChat/getChatObjectList", req -> partners(s.user(req).get("userId").getAsInt()));
        s.route("GET /webapp/userChat/getUserChartList", req ->
                history(s.user(req).get("userId").getAsInt(), req.intParam("cmid", -1)));
        s.route("POST /webapp/upload/upImg", this::upload);
        s.route("POST /webadmin/upload/upImg", this::upload); // the settings' avatar
    }

    /** The users the user has messages with, the latest conversation first. */
    private JsonArray partners(int me) {
        Set<Integer> ids = new LinkedHashSet<>();
        JsonArray messages = s.store.list("messages");
        for (int i = messages.size() - 1; i >= 0; i--) {
            JsonObject m = messages.get(i).getAsJsonObject();
            if (m.get("fromId").getAsInt() == me) {
                ids.add(m.get("toId").getAsInt());
            } else if (m.get("toId").getAsInt() == me) {
                ids.add(m.get("fromId").getAsInt());
            }
        }
        JsonArray list = new JsonArray();
        for (int id : ids) {
            JsonObject chat = new JsonObject();
            chat.addProperty("mId", id);
            JsonObject user = s.store.byId("users", "userId", id);
            if (user != null) {
                chat.add("userName", user.get("nickname"));
                chat.add("headImage", user.get("headImage"));
                // A merchant's keeper is shown as the merchant.
                JsonObject merchant = user.has("mId") ? s.store.byId("merchants", "mid", user.get("mId").getAsInt()) : null;
                if (merchant != null) {
                    chat.add("mName", merchant.get("mname"));
                    chat.add("mPic", merchant.get("mpic"));
                }
            }
            list.add(chat);
        }
        return list;
    }

    /** The messages between the two users, oldest first; messageType 1 for those the first one sent, else 0. */
    private JsonArray history(int me, int other) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.store.list("messages")) {
            JsonObject m = e.getAsJsonObject();
            int from = m.get("fromId").getAsInt(), to = m.get("toId").getAsInt();
            if ((from == me && to == other) || (from == other && to == me)) {
                JsonObject item = new JsonObject();
                item.add("message", m.get("message"));
                item.add("messageClass", m.get("messageClass"));
                item.add("createDate", m.get("createDate"));
                item.addProperty("messageType", from == me ? 1 : 0);
                list.add(item);
            }
        }
        return list;
    }

    /** Keeps the multipart part "file" under /files/ and answers its address as src. */
    private JsonObject upload(StubServer.Req req) {
        s.user(req);
        String type = req.exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
        if (!boundary.find()) {
            throw new StubServer.ApiError(1, "没有上传文件");
        }
        // ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged.
        String body = new String(req.rawBody, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"file\"")) {
                continue;
            }
            Matcher filename = FILENAME.matcher(part.substring(0, headerEnd));
            String name = uploads.incrementAndGet() + "-"
                    + (filename.find() ? filename.group(1) : "file").replaceAll("[^A-Za-z0-9._-]", "_");
            s.files.put(name, part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            JsonObject result = new JsonObject();
            result.addProperty("src", "http://" + req.exchange.getRequestHeaders().getFirst("Host") + "/files/" + name);
            return result;
        }
        throw new StubServer.ApiError(1, "没有上传文件");
    }
}
