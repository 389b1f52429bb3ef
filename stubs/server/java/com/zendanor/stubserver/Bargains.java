/*
 * register sets s.bargains and adds the routes for cutting, bargain info and lists, and zero-price
 * payment; start and due serve other parts of the server. A cut and the zero-price payment run
 * inside synchronized(s.store), as start does, so a count check and its increment cannot
 * interleave with another request. zeroBuyPay checks every listed order and resolves its address
 * before changing any, and only then marks them all paid (status 2). For example, bargainPrice 10
 * and bargainCount 3 give a share of 3.34 (3.333… rounded up). After 3 cuts an order priced 10.00
 * owes 10.00 − 10.02, which is raised to 0.01.
 */
package com.zendanor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Part of the stand-in server (see StubServer). Bargains and zero-price buying. An order placed with a
 * bargain config ("bargainCfgs": {cfgId, pid,
 * specId, bargainPrice, bargainCount, type}) starts a bargain: a config of type 1 is a zero-price
 * one and makes a zero-price order (orderType 2), any other a bargain order (orderType 1). The
 * order keeps shId and cfgId, its line the config (bargainCfg) and the cuts made (alreadyBargainCount).
 * Each user may cut a bargain once; a cut takes one share of the bargain price (the price over the
 * count, rounded up to the cent, as the app reckons it) and the bargain is complete after its count
 * of cuts. What remains to pay is the order's price less the cuts, never below 0.01; a complete
 * zero-price order is taken for nothing.
 * <p>
 * "bargains": {shId, uId, orderCode, cfgId, createTime}; "bargainCuts": {shId, uId, price, createTime}.
 */
class Bargains {
    private final StubServer s;

    Bargains(StubServer s) {
        this.s = s;
    }

    void register() {
        s.bargains = this;
        // One cut by the requesting user.
        s.route("GET /webapp/bargain", req -> {
            int uId = s.user(req).get("userId").getAsInt();
            synchronized (s.store) {
                JsonObject bargain = bargain(req.intParam("shId", -1));
                JsonObject order = order(bargain);
                JsonObject line = line(order);
                JsonObject cfg = line.getAsJsonObject("bargainCfg");
                int done = line.get("alreadyBargainCount").getAsInt();
                if (order.get("status").getAsInt() != 1) {
                    throw new StubServer.ApiError(1, "该砍价已结束");
                }
                if (done >= cfg.get("bargainCount").getAsInt()) {
                    throw new StubServer.ApiError(1, "砍价已完成");
                }
                for (JsonObject cut : cuts(bargain)) {
                    if (cut.get("uId").getAsInt() == uId) {
                        throw new StubServer.ApiError(1, "您已经砍过一刀了");
                    }
                }
                BigDecimal share = share(cfg);
                JsonObject cut = new JsonObject();
                cut.add("shId", bargain.get("shId"));
                cut.addProperty("uId", uId);
                cut.addProperty("price", share);
                cut.addProperty("createTime", now());
                s.store.list("bargainCuts").add(cut);
                line.addProperty("alreadyBargainCount", done + 1);
                return "砍价成功，砍掉" + share.toPlainString() + "元";
            }
        });
        s.route("GET /webapp/bargain/getBargainInfo", req -> {
            JsonArray list = new JsonArray();
            list.add(info(bargain(req.intParam("shId", -1)), ""));
            return list;
        });
        // Other users' bargains still open: awaiting payment and short of their cuts.
        s.route("GET /webapp/bargain/getBargainInfoListOfHelp", req -> {
            String uId = s.user(req).get("userId").getAsString();
            JsonArray list = new JsonArray();
            for (JsonObject bargain : newestFirst()) {
                JsonObject order = order(bargain);
                if (!bargain.get("uId").getAsString().equals(uId) && order.get("status").getAsInt() == 1 && !complete(order)) {
                    list.add(info(bargain, uId));
                }
            }
            return list;
        });
        // The user's own bargain orders awaiting payment.
        s.route("GET /webapp/bargain/getBargainInfoList", req -> {
            String uId = s.user(req).get("userId").getAsString();
            JsonArray list = new JsonArray();
            for (JsonObject bargain : newestFirst()) {
                JsonObject order = order(bargain);
                if (bargain.get("uId").getAsString().equals(uId) && order.get("orderType").getAsInt() == 1
                        && order.get("status").getAsInt() == 1) {
                    list.add(info(bargain, uId));
                }
            }
            return list;
        });
        // Taking complete zero-price orders for nothing: they go to the address given and await shipping.
        s.route("POST /webapp/order/zeroBuyPay", req -> {
            int uId = s.user(req).get("userId").getAsInt();
            JsonArray list = req.body.getAsJsonArray("list");
            synchronized (s.store) {
                List<JsonObject> orders = new ArrayList<>();
                List<Integer> aIds = new ArrayList<>();
                for (JsonElement e : list == null ? new JsonArray() : list) {
                    JsonObject item = e.getAsJsonObject();
                    JsonObject o = s.store.find("orders", "orderCode", item.get("orderCode").getAsString());
                    if (o == null || o.get("uId").getAsInt() != uId || o.get("orderType").getAsInt() != 2) {
                        throw new StubServer.ApiError(1, "订单不存在");
                    }
                    if (o.get("status").getAsInt() != 1) {
                        throw new StubServer.ApiError(1, "订单已支付或已关闭");
                    }
                    if (!complete(o)) {
                        throw new StubServer.ApiError(1, "砍价未完成，不能0元购");
                    }
                    int aId = item.has("aId") && !item.get("aId").isJsonNull() ? item.get("aId").getAsInt() : -1;
                    aIds.add(s.orders.address(uId, aId).get("aId").getAsInt());
                    orders.add(o);
                }
                if (orders.isEmpty()) {
                    throw new StubServer.ApiError(1, "订单不存在");
                }
                if (!req.param("amount").matches("0(\\.0+)?")) {
                    throw new StubServer.ApiError(1, "支付金额与订单不符");
                }
                for (int i = 0; i < orders.size(); i++) {
                    orders.get(i).addProperty("aId", aIds.get(i));
                    orders.get(i).addProperty("status", 2);
                }
            }
            return "0元购成功";
        });
    }

    /** Places the order that starts a bargain with the requested config (no address yet). */
    JsonObject start(int uId, StubServer.Req req) {
        JsonObject cfg = s.store.byId("bargainCfgs", "cfgId", req.intParam("cfgId", -1));
        if (cfg == null || cfg.get("pid").getAsInt() != req.intParam("pId", -1)
                || cfg.get("specId").getAsInt() != req.intParam("specId", -1)) {
            throw new StubServer.ApiError(1, "该规格暂未参与砍价");
        }
        JsonObject product = s.catalog.product(cfg.get("pid").getAsInt());
        synchronized (s.store) {
            JsonObject line = s.orders.takeStock(product, cfg.get("specId").getAsInt(), req.intParam("pNum", 0));
            line.add("bargainCfg", cfg.deepCopy());
            line.addProperty("alreadyBargainCount", 0);
            int orderType = cfg.get("type").getAsInt() == 1 ? 2 : 1;
            JsonObject order = s.orders.newOrder(uId, product.get("mid").getAsInt(), 0, orderType, req.param("message"), List.of(line));
            JsonObject bargain = new JsonObject();
            bargain.addProperty("uId", uId);
            bargain.add("orderCode", order.get("orderCode"));
            bargain.add("cfgId", cfg.get("cfgId"));
            bargain.addProperty("createTime", now());
            order.addProperty("shId", s.store.add("bargains", "shId", bargain));
            order.add("cfgId", cfg.get("cfgId"));
            return order;
        }
    }

    /** Whether the product takes part in zero-price buying (has a config of type 1). */
    boolean zeroBuy(int pid) {
        for (JsonElement e : s.store.list("bargainCfgs")) {
            JsonObject cfg = e.getAsJsonObject();
            if (cfg.get("pid").getAsInt() == pid && cfg.get("type").getAsInt() == 1) {
                return true;
            }
        }
        return false;
    }

    /** One cut's share of the bargain price: price over count, rounded up to the cent. */
    static BigDecimal share(JsonObject cfg) {
        double each = cfg.get("bargainPrice").getAsDouble() / cfg.get("bargainCount").getAsInt();
        return new BigDecimal(String.valueOf(each)).setScale(2, RoundingMode.UP);
    }

    /** What the order costs now: its price, for a bargain less the cuts made, never below 0.01. */
    static BigDecimal due(JsonObject order) {
        BigDecimal price = new BigDecimal(order.get("price").getAsString());
        if (!order.has("shId")) {
            return price;
        }
        JsonObject line = line(order);
        BigDecimal cut = share(line.getAsJsonObject("bargainCfg")).multiply(BigDecimal.valueOf(line.get("alreadyBargainCount").getAsInt()));
        BigDecimal rest = price.subtract(cut);
        return rest.compareTo(new BigDecimal("0.01")) < 0 ? new BigDecimal("0.01") : rest;
    }

    private static boolean complete(JsonObject order) {
        JsonObject line = line(order);
        return line.get("alreadyBargainCount").getAsInt() >= line.getAsJsonObject("bargainCfg").get("bargainCount").getAsInt();
    }

    /**
     * A bargain as the app shows it: the product detail, its config, the bargain (share), the cuts
     * (selectInfos), their count and total (helpBargainCount, helpBargainPrice), and the config's
     * bargainPrice and bargainCount. uId is the viewer, for the detail's collected flag.
     */
    private JsonObject info(JsonObject bargain, String uId) {
        JsonObject order = order(bargain);
        JsonObject line = line(order);
        JsonObject cfg = line.getAsJsonObject("bargainCfg");
        JsonObject product = new JsonObject();
        product.add("data", s.catalog.detail(line.get("pid").getAsInt(), uId));
        JsonArray cuts = new JsonArray();
        for (JsonObject cut : cuts(bargain)) {
            JsonObject c = cut.deepCopy();
            JsonObject user = s.store.byId("users", "userId", cut.get("uId").getAsInt());
            c.add("nickname", user == null ? null : user.get("nickname"));
            c.add("headImage", user == null ? null : user.get("headImage"));
            cuts.add(c);
        }
        int count = line.get("alreadyBargainCount").getAsInt();
        JsonObject info = new JsonObject();
        info.add("product", product);
        info.add("cfg", cfg.deepCopy());
        info.add("share", bargain.deepCopy());
        info.add("selectInfos", cuts);
        info.addProperty("helpBargainCount", count);
        info.addProperty("helpBargainPrice", share(cfg).multiply(BigDecimal.valueOf(count)));
        info.add("bargainPrice", cfg.get("bargainPrice"));
        info.add("bargainCount", cfg.get("bargainCount"));
        return info;
    }

    private JsonObject bargain(int shId) {
        JsonObject bargain = s.store.byId("bargains", "shId", shId);
        if (bargain == null || order(bargain) == null) {
            throw new StubServer.ApiError(1, "砍价不存在");
        }
        return bargain;
    }

    private JsonObject order(JsonObject bargain) {
        return s.store.find("orders", "orderCode", bargain.get("orderCode").getAsString());
    }

    /** A bargain order has one line. */
    private static JsonObject line(JsonObject order) {
        return order.getAsJsonArray("productStructList").get(0).getAsJsonObject();
    }

    private List<JsonObject> cuts(JsonObject bargain) {
        List<JsonObject> cuts = new ArrayList<>();
        for (JsonElement e : s.store.list("bargainCuts")) {
            if (e.getAsJsonObject().get("shId").getAsInt() == bargain.get("shId").getAsInt()) {
                cuts.add(e.getAsJsonObject());
            }
        }
        return cuts;
    }

    /** The bargains whose order is still there (a deleted account takes its orders along). */
    private List<JsonObject> newestFirst() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.store.list("bargains")) {
            if (order(e.getAsJsonObject()) != null) {
                list.add(0, e.getAsJsonObject());
            }
        }
        return list;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
