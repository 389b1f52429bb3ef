package com.zendanor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Part of the stand-in server (see StubServer). Short videos: the list (paged, by relation type, with
 * the viewer's likes), a user's videos, likes,
 * deleting by the owner, the upload signature, the upload itself and adding an uploaded video (which
 * waits for review: only reviewed videos are listed).
 */
class Videos {
    /** relationType of a merchant's product video; any other is a user's video. */
    static final int PRODUCT_VIDEO = 3;
    private final StubServer s;
    private final SecureRandom random = new SecureRandom();

    Videos(StubServer s) {
        this.s = s;
    }

    void register() {
        s.route("GET /webapp/product/videoList/", req -> {
            String[] pageAndSize = req.pathAfter("/webapp/product/videoList/");
            int page = Integer.parseInt(pageAndSize[0]), size = Integer.parseInt(pageAndSize[1]);
            List<JsonObject> videos = new ArrayList<>();
            for (JsonElement e : s.store.list("videos")) {
                JsonObject v = e.getAsJsonObject();
                if (reviewed(v) && (req.param("relationType").isEmpty()
                        || v.get("relationType").getAsInt() == req.intParam("relationType", 0))) {
                    videos.add(v);
                }
            }
            int viewer = viewer(req);
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(videos.size(), page * size); i++) {
                list.add(item(videos.get(i), viewer, req));
            }
            JsonObject data = StubServer.listOf(list);
            data.addProperty("count", videos.size());
            return data;
        });
        s.route("GET /webapp/video/getVideoListByUserId", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.store.list("videos")) {
                JsonObject v = e.getAsJsonObject();
                if (reviewed(v) && v.get("relationType").getAsInt() != PRODUCT_VIDEO
                        && v.get("relationId").getAsInt() == req.intParam("uId", -1)) {
                    JsonObject o = new JsonObject();
                    o.add("id", v.get("videoId"));
                    o.add("relationType", v.get("relationType"));
                    o.add("relationId", v.get("relationId"));
                    o.add("pictureAddress", v.get("videoInfoAddress"));
                    o.add("coverPath", v.get("coverPath"));
                    list.add(o);
                }
            }
            return list;
        });
        s.route("POST /webapp/video/likeVideo", req -> {
            JsonArray likes = video(req.intParam("vId", -1)).getAsJsonArray("likes");
            JsonPrimitive uId = new JsonPrimitive(s.user(req).get("userId").getAsInt());
            if (!likes.contains(uId)) {
                likes.add(uId);
            }
            return "点赞成功";
        });
        s.route("POST /webapp/video/cancelLikeVideo", req -> {
            video(req.intParam("vId", -1)).getAsJsonArray("likes").remove(new JsonPrimitive(s.user(req).get("userId").getAsInt()));
            return "取消点赞成功";
        });
        s.route("GET /webapp/video/deleteById", req -> {
            JsonObject v = video(req.intParam("id", -1));
            int uId = s.user(req).get("userId").getAsInt();
            if (v.get("relationType").getAsInt() == PRODUCT_VIDEO || v.get("relationId").getAsInt() != uId) {
                throw new StubServer.ApiError(1, "只能删除自己的视频");
            }
            s.store.remove("videos", v);
            return "删除成功";
        });
        s.route("POST /webapp/video/getSignature", req -> {
            // The video cloud's upload signature: who may upload, until when, signed with a nonce.
            long now = System.currentTimeMillis() / 1000;
            String plain = "uId=" + s.user(req).get("userId").getAsInt() + "&currentTimeStamp=" + now
                    + "&expireTime=" + (now + 86400) + "&random=" + random.nextInt(Integer.MAX_VALUE);
            return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
        });
        s.route("POST /webapp/video/addVideo", req -> {
            JsonObject user = s.user(req);
            if (req.param("videoUrl").isEmpty()) {
                throw new StubServer.ApiError(1, "视频地址为空");
            }
            JsonObject v = new JsonObject();
            v.addProperty("pid", 0);
            v.addProperty("relationType", 1);
            v.add("relationId", user.get("userId"));
            v.addProperty("videoInfoAddress", req.param("videoUrl"));
            v.addProperty("coverPath", "");
            v.addProperty("audit", 0);
            v.add("likes", new JsonArray());
            s.store.add("videos", "videoId", v);
            return "上传成功";
        });
    }

    private static boolean reviewed(JsonObject v) {
        return v.get("audit").getAsInt() == 1;
    }

    private JsonObject video(int videoId) {
        JsonObject v = s.store.byId("videos", "videoId", videoId);
        if (v == null) {
            throw new StubServer.ApiError(1, "视频不存在");
        }
        return v;
    }

    /** Who is looking: the token's user, else the uId parameter; -1 for nobody. */
    private static int viewer(StubServer.Req req) {
        return req.tokenUserId != null ? req.tokenUserId : req.intParam("uId", -1);
    }

    /**
     * A video as the lists show it. A product video carries its goods (as the goods lists show them)
     * and its merchant; a user's video has no product or merchant (null) and shows its user.
     */
    private JsonObject item(JsonObject v, int viewer, StubServer.Req req) {
        JsonObject g;
        if (v.get("relationType").getAsInt() == PRODUCT_VIDEO) {
            g = s.catalog.goods(s.catalog.product(v.get("pid").getAsInt()), req);
            g.add("userHeadImageUrl", JsonNull.INSTANCE);
        } else {
            JsonObject user = s.store.byId("users", "userId", v.get("relationId").getAsInt());
            g = new JsonObject();
            for (String key : new String[]{"pid", "mid", "imgUrl", "price", "address", "distance", "merchantHeadImg", "mlong", "mlat"}) {
                g.add(key, JsonNull.INSTANCE);
            }
            g.add("name", user.get("nickname"));
            g.add("userHeadImageUrl", user.get("headImage"));
            g.addProperty("mphone", "");
        }
        g.add("relationType", v.get("relationType"));
        g.add("relationId", v.get("relationId"));
        g.add("videoId", v.get("videoId"));
        g.add("videoInfoAddress", v.get("videoInfoAddress"));
        g.add("coverPath", v.get("coverPath"));
        JsonArray likes = v.getAsJsonArray("likes");
        g.addProperty("collectVideo", likes.contains(new JsonPrimitive(viewer)));
        g.addProperty("collectVideoNum", likes.size());
        return g;
    }
}
