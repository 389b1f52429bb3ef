package com.zendanor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in server (see StubServer). The mine tab and settings: order counts per status,
 * the collected products and shops, whether a
 * merchant paid its certification, changing the nickname, feedback ("suggestions": {id, uId,
 * content, createTime}) and deleting an account.
 */
class Mine {
    /** The order statuses the mine tab counts, in the order of its badges: 待付款, 待发货, 待收货. */
    private static final int[] BADGE_STATUSES = {1, 2, 3};
    /** The lists that hold a user's own things, each by its field uId. */
    private static final String[] OWN_LISTS = {"carts", "collects", "merchantFollows", "addresses", "orders", "suggestions"};
    private final StubServer s;

    Mine(StubServer s) {
        this.s = s;
    }

    void register() {
        s.route("GET /webapp/order/lists/sizeInfoList", req -> {
            int uId = s.user(req).get("userId").getAsInt();
            JsonArray list = new JsonArray();
            for (int status : BADGE_STATUSES) {
                int size = 0;
                for (JsonElement e : s.store.list("orders")) {
                    JsonObject o = e.getAsJsonObject();
                    // The badges open the normal order lists, so only normal orders count.
                    if (o.get("uId").getAsInt() == uId && o.get("orderType").getAsInt() == 0
                            && o.get("status").getAsInt() == status) {
                        size++;
                    }
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("status", status);
                entry.addProperty("size", size);
                list.add(entry);
            }
            return StubServer.listOf(list);
        });
        s.route("GET /webapp/collect/getCProductList", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : own("collects", s.user(req))) {
                JsonObject p = s.store.byId("products", "pid", c.get("pid").getAsInt());
                JsonObject item = new JsonObject();
                if (p == null) {
                    item.add("product", JsonNull.INSTANCE); // no longer sold
                } else {
                    JsonObject product = new JsonObject();
                    product.add("pId", p.get("pid"));
                    product.add("pName", p.get("title"));
                    product.add("pDesc", p.get("content"));
                    product.add("pSurfacePic", p.get("imgUrl"));
                    product.add("merchant", merchant(p.get("mid").getAsInt()));
                    item.add("product", product);
                }
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("collectProducts", list);
            return data;
        });
        s.route("GET /webapp/collect/getCMerchantList", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject f : own("merchantFollows", s.user(req))) {
                JsonObject item = new JsonObject();
                item.add("merchant", merchant(f.get("mid").getAsInt()));
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("merchants", list);
            return data;
        });
        s.route("GET /webapp/merchant/isPayForCertification", req -> {
            JsonObject m = s.store.byId("merchants", "mid", req.intParam("mId", -1));
            if (m == null) {
                throw new StubServer.ApiError(1, "商家不存在");
            }
            return m.get("paidCertification").getAsBoolean();
        });
        s.route("PUT /webapp/user/update", req -> {
            JsonObject user = s.user(req);
            String nickname = req.param("nickname");
            int length = nickname.codePointCount(0, nickname.length());
            if (length < 2 || length > 10) {
                throw new StubServer.ApiError(1, "昵称长度为2-10个字符");
            }
            user.addProperty("nickname", nickname);
            return null;
        });
        s.route("POST /webapp/suggestions/add", req -> {
            JsonObject user = s.user(req);
            String content = req.param("content");
            if (content.trim().isEmpty()) {
                throw new StubServer.ApiError(1, "请输入内容");
            }
            JsonObject suggestion = new JsonObject();
            suggestion.add("uId", user.get("userId"));
            suggestion.addProperty("content", content);
            suggestion.addProperty("createTime", System.currentTimeMillis());
            s.store.add("suggestions", "id", suggestion);
            return "提交成功";
        });
        s.route("DELETE /webapp/user/logOut", req -> {
            JsonObject user = s.user(req);
            for (String name : OWN_LISTS) {
                for (JsonObject o : own(name, user)) {
                    s.store.remove(name, o);
                }
            }
            JsonObject weChatUser = s.store.find("weChatUsers", "uphone", user.get("phone").getAsString());
            if (weChatUser != null) {
                weChatUser.remove("uphone");
            }
            s.tokens.values().removeIf(id -> id == user.get("userId").getAsInt());
            s.store.remove("users", user);
            return "注销成功";
        });
    }

    /** The user's entries of a list whose field uId holds the user's id (as a number or a string). */
    private List<JsonObject> own(String name, JsonObject user) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonElement e : s.store.list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("uId") && o.get("uId").getAsString().equals(user.get("userId").getAsString())) {
                own.add(o);
            }
        }
        return own;
    }

    /** A shop as the collection lists show it, or JSON null when it is gone. */
    private JsonElement merchant(int mid) {
        JsonObject m = s.store.byId("merchants", "mid", mid);
        if (m == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject merchant = new JsonObject();
        for (String key : new String[]{"mid", "mname", "maddress", "mpic"}) {
            merchant.add(key, m.get(key));
        }
        JsonObject about = s.store.byId("merchantDescriptions", "mid", mid);
        merchant.addProperty("mdescribe", about == null ? "" : about.get("mdescribe").getAsString());
        return merchant;
    }
}
