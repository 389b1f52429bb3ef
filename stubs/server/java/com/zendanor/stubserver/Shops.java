package com.zendanor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the stand-in server (see StubServer). Shops: nearby shops by category and distance, a
 * merchant's info and its own goods categories, and
 * following a shop ("merchantFollows": {uId (string), mid}).
 */
class Shops {
    private final StubServer s;

    Shops(StubServer s) {
        this.s = s;
    }

    void register() {
        s.route("POST /webapp/NearShop/getNearShopList", req -> nearShops(req));
        s.route("GET /webapp/merchant/baseInfo", req -> {
            JsonObject m = merchant(req.intParam("mId", -1));
            JsonObject info = new JsonObject();
            info.add("mid", m.get("mid"));
            info.add("name", m.get("mname"));
            info.add("maccount", m.get("maccount"));
            info.add("showPic", m.get("showPic"));
            info.add("imgUrl", m.get("imgUrl"));
            info.addProperty("collectedByCurrentUser", follow(userId(req), m.get("mid").getAsInt()) != null);
            return info;
        });
        s.route("GET /webadmin/merchant/category/list", req -> {
            JsonArray categories = merchant(req.intParam("mId", -1)).getAsJsonArray("categories");
            int page = req.intParam("page", 1), limit = req.intParam("limit", 10);
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * limit; i < Math.min(categories.size(), page * limit); i++) {
                list.add(categories.get(i));
            }
            return list;
        });
        s.route("GET /webapp/collect/insertMerchant", req -> {
            int mid = merchant(req.intParam("mId", -1)).get("mid").getAsInt();
            String uId = userId(req);
            if (follow(uId, mid) == null) {
                JsonObject f = new JsonObject();
                f.addProperty("uId", uId);
                f.addProperty("mid", mid);
                s.store.list("merchantFollows").add(f);
            }
            return null;
        });
        s.route("GET /webapp/collect/deleteMerchant", req -> {
            JsonObject f = follow(userId(req), req.intParam("mId", -1));
            if (f != null) {
                s.store.remove("merchantFollows", f);
            }
            return null;
        });
    }

    private JsonObject merchant(int mid) {
        JsonObject m = s.store.byId("merchants", "mid", mid);
        if (m == null) {
            throw new StubServer.ApiError(1, "商家不存在");
        }
        return m;
    }

    private String userId(StubServer.Req req) {
        return s.user(req).get("userId").getAsString();
    }

    private JsonObject follow(String uId, int mid) {
        for (JsonElement e : s.store.list("merchantFollows")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("uId").getAsString().equals(uId) && f.get("mid").getAsInt() == mid) {
                return f;
            }
        }
        return null;
    }

    /**
     * One page of the shops of a top category: {count, list}, nearest first when the request sends
     * its point (mLong, mLat), else in id order with distance 0.
     */
    private JsonObject nearShops(StubServer.Req req) {
        boolean located = !req.param("mLong").isEmpty() && !req.param("mLat").isEmpty();
        List<JsonObject> shops = new ArrayList<>();
        for (JsonElement e : s.store.list("merchants")) {
            JsonObject m = e.getAsJsonObject();
            if (req.param("categoryId").isEmpty() || m.get("categoryId").getAsInt() == req.intParam("categoryId", 0)) {
                JsonObject shop = new JsonObject();
                for (String key : new String[]{"mid", "mname", "mpic", "maddress", "mlong", "mlat"}) {
                    shop.add(key, m.get(key));
                }
                shop.addProperty("distance", located ? km(Double.parseDouble(req.param("mLong")),
                        Double.parseDouble(req.param("mLat")), m.get("mlong").getAsDouble(), m.get("mlat").getAsDouble()) : 0);
                int sold = 0;
                JsonArray products = new JsonArray();
                for (JsonElement p : s.store.list("products")) {
                    JsonObject product = p.getAsJsonObject();
                    if (product.get("mid").getAsInt() == m.get("mid").getAsInt()) {
                        sold += product.get("soldNum").getAsInt();
                        boolean onShelf = (product.has("pUp") ? product.get("pUp").getAsInt() : 2) == 2;
                        if (onShelf && products.size() < 3) {
                            products.add(s.catalog.goods(product, req));
                        }
                    }
                }
                shop.addProperty("monNum", sold);
                shop.add("productList", products);
                shops.add(shop);
            }
        }
        shops.sort(Comparator.comparingDouble(shop -> shop.get("distance").getAsDouble()));
        int page = req.intParam("page", 1), limit = req.intParam("limit", 10);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(shops.size(), page * limit); i++) {
            list.add(shops.get(i));
        }
        JsonObject data = StubServer.listOf(list);
        data.addProperty("count", shops.size());
        return data;
    }

    /** Great-circle kilometres between two points (as Catalog.distance). */
    private static double km(double lng1, double lat1, double lng2, double lat2) {
        double la1 = Math.toRadians(lat1), la2 = Math.toRadians(lat2), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
