/*
 * Registers the sign-in routes on the shared StubServer. A login needs an earlier loginCode call
 * for the same phone: the six-digit code sits in smsCodes, where a newer code replaces the older
 * one. It is checked once and then removed, and the first login creates the user. issueToken maps
 * a fresh UUID to the userId in s.tokens and returns the token in the Authorization header. WeChat
 * users are keyed by "union-" plus the sent code, and binding copies the user's phone onto them,
 * which phoneLogin then requires. A chat mobile ending in "_mch" is looked up as a merchant phone
 * that has imAccount set.
 */
package com.zendanor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in server (see StubServer). Signing in: SMS codes, phone login with a bearer
 * token, the profile, WeChat sign-in and binding,
 * and the chat server's sign-in and user look-up.
 */
class Accounts {
    /** The key the chat server accepts from the app at sign-in (the chat kit's Config.SERVER_KEY). */
    static final String IM_SERVER_KEY = "im-server-key";
    private final StubServer s;
    private final SecureRandom random = new SecureRandom();
    /** phone → the last SMS code issued for it. */
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();

    Accounts(StubServer s) {
        this.s = s;
    }

    void register() {
        s.accounts = this;
        s.route("GET /webapp/sms/loginCode", req -> {
            String phone = req.param("phone");
            if (!phone.matches("1[3-9][0-9]{9}")) {
                throw new StubServer.ApiError(1, "手机号格式不正确");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone, code);
            System.out.println("SMS code for " + phone + ": " + code);
            return null;
        });
        s.route("POST /webapp/login", req -> {
            String phone = req.param("phone");
            String code = smsCodes.get(phone);
            if (code == null || !code.equals(req.param("smsCode"))) {
                throw new StubServer.ApiError(1, "验证码错误");
            }
            smsCodes.remove(phone);
            JsonObject user = userByPhone(phone);
            issueToken(req, user);
            return null;
        });
        s.route("GET /webapp/user/info", req -> s.user(req));
        s.route("GET /webapp/wechat/login", req -> {
            JsonObject weChatUser = s.store.find("weChatUsers", "uunionid", "union-" + req.param("code"));
            if (weChatUser == null) {
                weChatUser = new JsonObject();
                weChatUser.addProperty("uunionid", "union-" + req.param("code"));
                weChatUser.addProperty("unickname", "微信用户");
                weChatUser.addProperty("uheadimageurl", "");
                s.store.add("weChatUsers", "uid", weChatUser);
            }
            if (!req.param("uId").isEmpty()) {
                bind(weChatUser, s.user(req));
            }
            return weChatUser;
        });
        s.route("GET /webapp/user/binding", req -> {
            JsonObject weChatUser = s.store.find("weChatUsers", "uunionid", req.param("unionid"));
            if (weChatUser == null) {
                throw new StubServer.ApiError(1, "微信用户不存在");
            }
            bind(weChatUser, s.user(req));
            return "绑定成功";
        });
        s.route("GET /webapp/wechat/phoneLogin", req -> {
            JsonObject user = s.store.find("users", "phone", req.param("phone"));
            if (user == null || s.store.find("weChatUsers", "uphone", req.param("phone")) == null) {
                throw new StubServer.ApiError(1030, "用户不存在");
            }
            issueToken(req, user);
            return user;
        });
        // The chat server (port 18080).
        s.route("POST /login", req -> {
            if (!IM_SERVER_KEY.equals(req.param("code")) || s.store.find("users", "phone", req.param("mobile")) == null) {
                throw new StubServer.ApiError(1, "认证失败");
            }
            JsonObject result = new JsonObject();
            result.addProperty("userId", "im-" + req.param("mobile"));
            result.addProperty("token", UUID.randomUUID().toString());
            return result;
        });
        s.route("POST /admin/user/get_info", req -> {
            String mobile = req.param("mobile");
            boolean known = mobile.endsWith("_mch")
                    ? hasChatAccount(s.store.find("merchants", "mphone", mobile.substring(0, mobile.length() - 4)))
                    : s.store.find("users", "phone", mobile) != null;
            if (!known) {
                throw new StubServer.ApiError(253, "用户不存在");
            }
            JsonObject result = new JsonObject();
            result.addProperty("userId", "im-" + mobile);
            return result;
        });
    }

    /** Signs the user in: a new bearer token in the answer's Authorization header. */
    private void issueToken(StubServer.Req req, JsonObject user) {
        String token = UUID.randomUUID().toString();
        s.tokens.put(token, user.get("userId").getAsInt());
        req.exchange.getResponseHeaders().set("Authorization", token);
    }

    private static boolean hasChatAccount(JsonObject merchant) {
        return merchant != null && merchant.get("imAccount").getAsBoolean();
    }

    private void bind(JsonObject weChatUser, JsonObject user) {
        weChatUser.addProperty("uphone", user.get("phone").getAsString());
    }

    /** The user with this phone; a new one on the first sign-in. */
    private JsonObject userByPhone(String phone) {
        JsonObject user = s.store.find("users", "phone", phone);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("phone", phone);
            user.addProperty("nickname", "用户" + phone.substring(phone.length() - 4));
            user.addProperty("headImage", "");
            JsonArray roles = new JsonArray();
            roles.add("ROLE_USER");
            user.add("roles", roles);
            s.store.add("users", "userId", user);
        }
        return user;
    }
}
