package com.zendanor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server (see StubServer). Addresses, orders (from one product or from the cart),
 * the order lists by status, refunds, and the
 * payment orders that the app hands to WeChat and Alipay. Payment itself is a billing service: these
 * endpoints only prepare a payment; nothing here marks an order paid.
 * <p>
 * "orders": {orderCode, uId, mid, aId, orderType (0 normal, 1 bargain, 2 zero-price), status (1 待付款,
 * 2 待发货, 3 待收货, 4 已完成, 5 已取消), price, createTime, message, orderName, productStructList:[{oiId,
 * pid, specId, name, imgUrl, specJson, price, num, status (refund state: 0 none, 1 退款中, 2 退款成功,
 * 3 退款失败, 4 退回商品, 5 商品已退回)}]} (a bargain's order also has shId and cfgId, its line bargainCfg and
 * alreadyBargainCount, and costs what Bargains.due says); "refunds": {oiId, orderCode, uId, msg, createTime};
 * "payments": {channel, payNo, orderCodes, amount, createTime}.
 */
class Orders {
    /** The WeChat open-platform app id the app registers with (its "YOUR_WECHAT_APP_ID"). */
    static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    /** The stand-in's WeChat Pay merchant number and Alipay app id. */
    static final String WECHAT_MCH_ID = "1230000109";
    static final String ALIPAY_APP_ID = "2021000000000000";
    private final StubServer s;
    private final SecureRandom random = new SecureRandom();

    Orders(StubServer s) {
        this.s = s;
    }

    void register() {
        s.orders = this;
        // Addresses.
        s.route("GET /webapp/address/list", req -> {
            int uId = s.user(req).get("userId").getAsInt();
            int chosen = 0;
            JsonArray list = new JsonArray();
            for (JsonObject a : addresses(uId)) {
                JsonObject row = new JsonObject();
                row.add("id", a.get("aId"));
                row.add("name", a.get("aName"));
                row.add("tel", a.get("aPhone"));
                row.addProperty("address", a.get("aPro").getAsString() + a.get("aCity").getAsString()
                        + a.get("aArea").getAsString() + "$" + a.get("aDesc").getAsString() + " " + a.get("aCode").getAsString());
                list.add(row);
                if (a.get("aIsDefault").getAsInt() == 1) {
                    chosen = a.get("aId").getAsInt();
                }
            }
            JsonObject data = StubServer.listOf(list);
            data.addProperty("chosenAddressId", chosen);
            return data;
        });
        s.route("POST /webapp/address/save", req -> saveAddress(req));
        s.route("GET /webapp/address/get", req -> {
            JsonObject data = new JsonObject();
            data.add("address", address(s.user(req).get("userId").getAsInt(), req.intParam("aId", -1)));
            return data;
        });
        // Orders.
        s.route("POST /webapp/order/generateOrderImmediately", req -> {
            int uId = s.user(req).get("userId").getAsInt();
            if (!req.param("cfgId").isEmpty()) {
                return orderInfo(s.bargains.start(uId, req)); // a bargain: the address comes with payment
            }
            int aId = address(uId, req.intParam("aId", -1)).get("aId").getAsInt();
            JsonObject product = s.catalog.product(req.intParam("pId", -1));
            JsonObject order;
            synchronized (s.store) {
                JsonObject line = takeStock(product, req.intParam("specId", -1), req.intParam("pNum", 0));
                order = newOrder(uId, product.get("mid").getAsInt(), aId, 0, req.param("message"), List.of(line));
            }
            return orderInfo(order);
        });
        s.route("POST /webapp/order/generateOrdersFromCar", req -> {
            int uId = s.user(req).get("userId").getAsInt();
            int aId = address(uId, req.intParam("aId", -1)).get("aId").getAsInt();
            JsonArray infos = new JsonArray();
            synchronized (s.store) {
                // Every entry first, so that a refused line leaves cart, stock and orders as they were.
                List<List<JsonObject>> entries = new ArrayList<>();
                for (JsonElement e : req.body.getAsJsonArray("reqOrderList")) {
                    List<JsonObject> carts = new ArrayList<>();
                    for (JsonElement cId : e.getAsJsonObject().getAsJsonArray("cIdList")) {
                        JsonObject c = s.store.byId("carts", "cId", cId.getAsInt());
                        if (c == null || c.get("uId").getAsInt() != uId) {
                            throw new StubServer.ApiError(1, "购物车中没有该商品");
                        }
                        sku(s.catalog.product(c.get("pid").getAsInt()), c.get("specId").getAsInt(), c.get("num").getAsInt());
                        carts.add(c);
                    }
                    entries.add(carts);
                }
                JsonArray reqOrders = req.body.getAsJsonArray("reqOrderList");
                for (int i = 0; i < entries.size(); i++) {
                    String message = reqOrders.get(i).getAsJsonObject().has("message")
                            ? reqOrders.get(i).getAsJsonObject().get("message").getAsString() : "";
                    // One order per shop.
                    Map<Integer, List<JsonObject>> byShop = new LinkedHashMap<>();
                    for (JsonObject c : entries.get(i)) {
                        JsonObject product = s.catalog.product(c.get("pid").getAsInt());
                        byShop.computeIfAbsent(product.get("mid").getAsInt(), k -> new ArrayList<>())
                                .add(takeStock(product, c.get("specId").getAsInt(), c.get("num").getAsInt()));
                        s.store.remove("carts", c);
                    }
                    for (Map.Entry<Integer, List<JsonObject>> shop : byShop.entrySet()) {
                        infos.add(orderInfo(newOrder(uId, shop.getKey(), aId, 0, message, shop.getValue())));
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("orderInfoList", infos);
            return data;
        });
        s.route("GET /webapp/order/getList", req -> {
            int uId = s.user(req).get("userId").getAsInt();
            int status = req.intParam("status", 0), orderType = req.intParam("orderType", 0);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject o : newestFirst()) {
                if (o.get("uId").getAsInt() == uId && o.get("orderType").getAsInt() == orderType
                        && (status == 0 || o.get("status").getAsInt() == status)) {
                    found.add(view(o));
                }
            }
            return page(found, req);
        });
        // Refunds.
        s.route("POST /webapp/order/refund", req -> {
            synchronized (s.store) {
                JsonObject order = s.store.find("orders", "orderCode", req.param("orderCode"));
                JsonObject line = order == null ? null : line(order, req.intParam("oiId", -1));
                if (line == null) {
                    throw new StubServer.ApiError(1, "订单商品不存在");
                }
                int status = order.get("status").getAsInt();
                if (status < 2 || status > 4) {
                    throw new StubServer.ApiError(1, status == 1 ? "订单未支付，不能退款" : "订单已取消，不能退款");
                }
                if (line.get("status").getAsInt() != 0) {
                    throw new StubServer.ApiError(1, "该商品已申请退款");
                }
                if (req.param("msg").isEmpty()) {
                    throw new StubServer.ApiError(1, "请选择退款原因");
                }
                line.addProperty("status", 1);
                JsonObject refund = new JsonObject();
                refund.add("oiId", line.get("oiId"));
                refund.add("orderCode", order.get("orderCode"));
                refund.add("uId", order.get("uId"));
                refund.addProperty("msg", req.param("msg"));
                refund.addProperty("createTime", now("yyyy-MM-dd HH:mm:ss"));
                s.store.list("refunds").add(refund);
            }
            return null;
        });
        s.route("PUT /webapp/order/updateRefundState", req -> {
            int uId = s.user(req).get("userId").getAsInt();
            synchronized (s.store) {
                JsonObject line = null;
                for (JsonObject o : newestFirst()) {
                    if (o.get("uId").getAsInt() == uId && line(o, req.intParam("oiId", -1)) != null) {
                        line = line(o, req.intParam("oiId", -1));
                    }
                }
                if (line == null) {
                    throw new StubServer.ApiError(1, "订单商品不存在");
                }
                // The buyer's one step: goods asked back (4) are sent back (5); the others are the merchant's.
                if (line.get("status").getAsInt() != 4 || req.intParam("state", -1) != 5) {
                    throw new StubServer.ApiError(1, "退款状态不允许此操作");
                }
                line.addProperty("status", 5);
            }
            return null;
        });
        s.route("GET /webapp/order/refundList", req -> {
            int uId = s.user(req).get("userId").getAsInt();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject o : newestFirst()) {
                if (o.get("uId").getAsInt() != uId) {
                    continue;
                }
                JsonObject v = view(o);
                JsonArray refunded = new JsonArray();
                for (JsonElement l : v.getAsJsonArray("productStructList")) {
                    if (l.getAsJsonObject().get("status").getAsInt() != 0) {
                        refunded.add(l);
                    }
                }
                if (refunded.size() > 0) {
                    v.add("productStructList", refunded);
                    found.add(v);
                }
            }
            return page(found, req);
        });
        // Payment orders.
        s.route("POST /webapp/wechat/order", req -> {
            List<JsonObject> orders = payable(s.user(req).get("userId").getAsInt(), req.body.getAsJsonArray("list"));
            BigDecimal total = total(orders);
            checkAmount(total.movePointRight(2), req.param("amount"));
            byte[] nonceBytes = new byte[16];
            random.nextBytes(nonceBytes);
            String nonce = hex(nonceBytes);
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            // WeChat Pay itself issues prepay_id when a merchant places a unified order with it.
            // No such request is made here, so the id is built locally from "wx", the current time
            // and the first 20 hex digits of a SHA-256 over the order codes, the total and the
            // nonce.
            String prepayId = "wx" + now("yyyyMMddHHmmss") + hex(digest("SHA-256", codes(orders) + ":" + total + ":" + nonce)).substring(0, 20);
            // WeChat signs the fields the app hands to the WeChat app, sorted by name. A real server
            // appends "&key=" and its merchant API key before hashing; no such key exists here, so the
            // hash covers the fields alone.
            String signed = "appid=" + WECHAT_APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                    + WECHAT_MCH_ID + "&prepayid=" + prepayId + "&timestamp=" + timestamp;
            record("wechat", prepayId, orders, total);
            JsonObject pay = new JsonObject();
            pay.addProperty("appid", WECHAT_APP_ID);
            pay.addProperty("mch_id", WECHAT_MCH_ID);
            pay.addProperty("prepay_id", prepayId);
            pay.addProperty("package", "Sign=WXPay");
            pay.addProperty("nonceStr", nonce);
            pay.addProperty("timestamp", timestamp);
            pay.addProperty("sign", hex(digest("MD5", signed)).toUpperCase());
            return pay.toString();
        });
        s.route("POST /webapp/alipay/order", req -> {
            List<JsonObject> orders = payable(s.user(req).get("userId").getAsInt(), req.body.getAsJsonArray("list"));
            BigDecimal total = total(orders);
            checkAmount(total, req.param("amount"));
            String tradeNo = orders.size() == 1 ? orders.get(0).get("orderCode").getAsString()
                    : "H" + now("yyyyMMddHHmmss") + String.format("%04d", s.store.list("payments").size() + 1);
            String subject = orders.get(0).get("orderName").getAsString() + (orders.size() > 1 ? "等" + orders.size() + "笔订单" : "");
            record("alipay", tradeNo, orders, total);
            return alipayOrder(tradeNo, subject, total);
        });
        // Raw: the app sends no token here and reads the body itself as the order string.
        s.route("POST /webapp/alipay/reprocess", req -> {
            JsonObject order = s.store.find("orders", "orderCode", req.param("outTradeNo"));
            if (order == null) {
                throw new StubServer.ApiError(1, "订单不存在");
            }
            List<JsonObject> orders = payable(order.get("uId").getAsInt(), codeList(order, req.intParam("aId", 0)));
            BigDecimal total = total(orders);
            checkAmount(total, req.param("amount"));
            record("alipay", req.param("outTradeNo"), orders, total);
            return new StubServer.Raw("text/plain; charset=utf-8",
                    alipayOrder(req.param("outTradeNo"), req.param("subject"), total).getBytes(StandardCharsets.UTF_8));
        });
    }

    // ---- addresses ----

    private List<JsonObject> addresses(int uId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.store.list("addresses")) {
            if (e.getAsJsonObject().get("uId").getAsInt() == uId) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** The user's address of that id. */
    JsonObject address(int uId, int aId) {
        JsonObject a = s.store.byId("addresses", "aId", aId);
        if (a == null || a.get("uId").getAsInt() != uId) {
            throw new StubServer.ApiError(1, "请选择收货地址");
        }
        return a;
    }

    /** Adds the address, or changes the user's address of the given aId; a default one unmarks the others. */
    private Object saveAddress(StubServer.Req req) {
        int uId = s.user(req).get("userId").getAsInt();
        String[][] required = {{"aName", "请输入收件人"}, {"aPro", "请选择地区"}, {"aDesc", "请输入详细地址"}, {"aCode", "请输入邮政编码"}};
        for (String[] r : required) {
            if (req.param(r[0]).isEmpty()) {
                throw new StubServer.ApiError(1, r[1]);
            }
        }
        if (!req.param("aPhone").matches("1[3-9][0-9]{9}")) {
            throw new StubServer.ApiError(1, "请输入正确的手机号");
        }
        synchronized (s.store) {
            JsonObject a = req.param("aId").isEmpty() ? new JsonObject() : address(uId, req.intParam("aId", -1));
            for (String key : new String[]{"aName", "aPhone", "aPro", "aCity", "aArea", "aDesc", "aCode"}) {
                a.addProperty(key, req.param(key));
            }
            a.addProperty("aIsDefault", req.intParam("aIsDefault", 0) == 1 ? 1 : 0);
            if (!a.has("aId")) {
                a.addProperty("uId", uId);
                s.store.add("addresses", "aId", a);
            }
            if (a.get("aIsDefault").getAsInt() == 1) {
                for (JsonObject other : addresses(uId)) {
                    if (other != a) {
                        other.addProperty("aIsDefault", 0);
                    }
                }
            }
        }
        return null;
    }

    // ---- orders ----

    /** The SKU, when num is a quantity it has in stock. */
    private static JsonObject sku(JsonObject product, int specId, int num) {
        for (JsonElement e : product.getAsJsonArray("skus")) {
            JsonObject sku = e.getAsJsonObject();
            if (sku.get("id").getAsInt() == specId) {
                if (num <= 0) {
                    throw new StubServer.ApiError(1, "请输入有效数量");
                }
                if (num > sku.get("stock").getAsInt()) {
                    throw new StubServer.ApiError(1, product.get("title").getAsString() + "库存不足");
                }
                return sku;
            }
        }
        throw new StubServer.ApiError(1, "该规格不存在");
    }

    /** Takes num of the SKU from its stock and answers the order line for it (at the SKU's price). */
    JsonObject takeStock(JsonObject product, int specId, int num) {
        JsonObject sku = sku(product, specId, num);
        sku.addProperty("stock", sku.get("stock").getAsInt() - num);
        JsonObject line = new JsonObject();
        line.add("pid", product.get("pid"));
        line.add("specId", sku.get("id"));
        line.add("name", product.get("title"));
        line.add("imgUrl", sku.get("imgUrl").getAsString().isEmpty() ? product.get("imgUrl") : sku.get("imgUrl"));
        line.add("specJson", sku.get("difference"));
        line.add("price", sku.get("price"));
        line.addProperty("num", num);
        line.addProperty("status", 0);
        return line;
    }

    /** Stores a new order awaiting payment (status 1) whose price is the sum of its lines. */
    JsonObject newOrder(int uId, int mid, int aId, int orderType, String message, List<JsonObject> lines) {
        synchronized (s.store) {
            JsonObject merchant = s.store.byId("merchants", "mid", mid);
            int oiId = 0;
            for (JsonElement o : s.store.list("orders")) {
                for (JsonElement l : o.getAsJsonObject().getAsJsonArray("productStructList")) {
                    oiId = Math.max(oiId, l.getAsJsonObject().get("oiId").getAsInt());
                }
            }
            JsonArray productStructList = new JsonArray();
            BigDecimal price = BigDecimal.ZERO;
            for (JsonObject line : lines) {
                line.addProperty("oiId", ++oiId);
                productStructList.add(line);
                price = price.add(new BigDecimal(line.get("price").getAsString()).multiply(BigDecimal.valueOf(line.get("num").getAsInt())));
            }
            String name = "在" + merchant.get("mname").getAsString() + "购买" + lines.get(0).get("name").getAsString();
            JsonObject order = new JsonObject();
            order.addProperty("orderCode", now("yyyyMMddHHmmss") + String.format("%04d", s.store.list("orders").size() + 1));
            order.addProperty("uId", uId);
            order.addProperty("mid", mid);
            order.addProperty("aId", aId);
            order.addProperty("orderType", orderType);
            order.addProperty("status", 1);
            order.addProperty("price", price.setScale(2, RoundingMode.HALF_UP).doubleValue());
            order.addProperty("createTime", now("yyyy-MM-dd HH:mm:ss"));
            order.addProperty("message", message);
            order.addProperty("orderName", lines.size() > 1 ? name + "等" + lines.size() + "件商品" : name);
            order.add("productStructList", productStructList);
            s.store.list("orders").add(order);
            return order;
        }
    }

    /** What the app reads back after placing an order: orderCode, orderName and price. */
    private static JsonObject orderInfo(JsonObject order) {
        JsonObject info = new JsonObject();
        info.add("orderCode", order.get("orderCode"));
        info.add("orderName", order.get("orderName"));
        info.add("price", order.get("price"));
        return info;
    }

    /** An order as the order lists answer it: its stored fields, its shop's name and mobile, and "aid". */
    JsonObject view(JsonObject order) {
        JsonObject v = order.deepCopy();
        JsonObject merchant = s.store.byId("merchants", "mid", order.get("mid").getAsInt());
        v.add("merchantName", merchant.get("mname"));
        v.add("merchantMobile", merchant.get("mphone"));
        v.add("aid", order.get("aId"));
        return v;
    }

    private List<JsonObject> newestFirst() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.store.list("orders")) {
            list.add(0, e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject line(JsonObject order, int oiId) {
        for (JsonElement l : order.getAsJsonArray("productStructList")) {
            if (l.getAsJsonObject().get("oiId").getAsInt() == oiId) {
                return l.getAsJsonObject();
            }
        }
        return null;
    }

    /** One page (page, limit) of the orders: {count, orderStructList}. */
    private static JsonObject page(List<JsonObject> orders, StubServer.Req req) {
        int page = Math.max(1, req.intParam("page", 1)), limit = req.intParam("limit", 10);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(orders.size(), page * limit); i++) {
            list.add(orders.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", orders.size());
        data.add("orderStructList", list);
        return data;
    }

    // ---- payment orders ----

    /** The user's orders named in the list ([{orderCode, ...}]), each awaiting payment. */
    private List<JsonObject> payable(int uId, JsonArray list) {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement e : list == null ? new JsonArray() : list) {
            JsonObject item = e.getAsJsonObject();
            JsonObject o = s.store.find("orders", "orderCode", item.get("orderCode").getAsString());
            if (o == null || o.get("uId").getAsInt() != uId) {
                throw new StubServer.ApiError(1, "订单不存在");
            }
            if (o.get("status").getAsInt() != 1) {
                throw new StubServer.ApiError(1, "订单已支付或已关闭");
            }
            // A bargain order's address comes with its payment.
            if (item.has("aId") && !item.get("aId").isJsonNull() && item.get("aId").getAsInt() > 0) {
                o.addProperty("aId", address(uId, item.get("aId").getAsInt()).get("aId").getAsInt());
            }
            orders.add(o);
        }
        if (orders.isEmpty()) {
            throw new StubServer.ApiError(1, "订单不存在");
        }
        return orders;
    }

    private static JsonArray codeList(JsonObject order, int aId) {
        JsonObject item = new JsonObject();
        item.add("orderCode", order.get("orderCode"));
        item.addProperty("aId", aId);
        JsonArray list = new JsonArray();
        list.add(item);
        return list;
    }

    private static BigDecimal total(List<JsonObject> orders) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject o : orders) {
            total = total.add(Bargains.due(o));
        }
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    /** The amount the app asks to pay must be what its orders cost (to the cent, in the same unit). */
    private static void checkAmount(BigDecimal due, String amount) {
        try {
            if (new BigDecimal(amount).subtract(due).abs().compareTo(new BigDecimal("0.005")) < 0) {
                return;
            }
        } catch (NumberFormatException ignored) {
            // not a number
        }
        throw new StubServer.ApiError(1, "支付金额与订单不符");
    }

    private static String codes(List<JsonObject> orders) {
        StringBuilder b = new StringBuilder();
        for (JsonObject o : orders) {
            b.append(b.length() == 0 ? "" : ",").append(o.get("orderCode").getAsString());
        }
        return b.toString();
    }

    /** Keeps the payment asked for; it stays unpaid (the payment services report nothing here). */
    private void record(String channel, String payNo, List<JsonObject> orders, BigDecimal amount) {
        JsonObject p = new JsonObject();
        p.addProperty("channel", channel);
        p.addProperty("payNo", payNo);
        JsonArray codes = new JsonArray();
        orders.forEach(o -> codes.add(o.get("orderCode")));
        p.add("orderCodes", codes);
        p.addProperty("amount", amount);
        p.addProperty("createTime", now("yyyy-MM-dd HH:mm:ss"));
        s.store.list("payments").add(p);
    }

    /**
     * An Alipay app-pay order string. A real server signs it (RSA2) with its Alipay private key; no
     * such key exists here, so "sign" is the SHA-256 of the unsigned string.
     */
    private static String alipayOrder(String tradeNo, String subject, BigDecimal amount) {
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", tradeNo);
        biz.addProperty("total_amount", amount.toPlainString());
        biz.addProperty("subject", subject);
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        String unsigned = "app_id=" + ALIPAY_APP_ID + "&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&sign_type=RSA2&timestamp=" + now("yyyy-MM-dd HH:mm:ss") + "&version=1.0";
        StringBuilder out = new StringBuilder();
        for (String pair : unsigned.split("&")) {
            int i = pair.indexOf('=');
            out.append(out.length() == 0 ? "" : "&").append(pair, 0, i + 1).append(encode(pair.substring(i + 1)));
        }
        return out + "&sign=" + encode(Base64.getEncoder().encodeToString(digest("SHA-256", unsigned)));
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) {
            b.append(String.format("%02x", x));
        }
        return b.toString();
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
