package com.zendanor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server (see StubServer). Shopping from the goods detail and the cart tab:
 * collecting a product, the product's bargain
 * configs, adding a SKU to the cart, the cart grouped by shop, and changing or removing a cart entry.
 */
class Shopping {
    private final StubServer s;

    Shopping(StubServer s) {
        this.s = s;
    }

    void register() {
        s.route("POST /webapp/collect/product", req -> {
            String uId = s.user(req).get("userId").getAsString();
            int pid = s.catalog.product(req.intParam("pId", -1)).get("pid").getAsInt();
            if (collect(uId, pid) == null) {
                JsonObject c = new JsonObject();
                c.addProperty("uId", uId);
                c.addProperty("pid", pid);
                s.store.list("collects").add(c);
            }
            return null;
        });
        s.route("DELETE /webapp/collect/product", req -> {
            JsonObject c = collect(s.user(req).get("userId").getAsString(), req.intParam("pId", -1));
            if (c != null) {
                s.store.remove("collects", c);
            }
            return null;
        });
        s.route("GET /webapp/bargain/getBargainCfgList", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.store.list("bargainCfgs")) {
                JsonObject cfg = e.getAsJsonObject();
                if (cfg.get("pid").getAsInt() == req.intParam("pId", -1)
                        && (req.param("type").isEmpty() || cfg.get("type").getAsInt() == req.intParam("type", 0))) {
                    list.add(cfg);
                }
            }
            return list;
        });
        s.route("POST /webapp/car/insert", req -> {
            int uId = s.user(req).get("userId").getAsInt();
            JsonObject product = s.catalog.product(req.intParam("pId", -1));
            JsonObject sku = sku(product, req.intParam("specId", -1));
            int num = req.intParam("cNum", 0);
            if (num <= 0) {
                throw new StubServer.ApiError(1, "请输入有效数量");
            }
            JsonObject entry = null;
            for (JsonObject c : carts(uId)) {
                if (c.get("specId").getAsInt() == sku.get("id").getAsInt()) {
                    entry = c;
                }
            }
            int had = entry == null ? 0 : entry.get("num").getAsInt();
            if (had + num > sku.get("stock").getAsInt()) {
                throw new StubServer.ApiError(1, "库存不足");
            }
            if (entry == null) {
                entry = new JsonObject();
                entry.addProperty("uId", uId);
                entry.add("pid", product.get("pid"));
                entry.add("specId", sku.get("id"));
                entry.addProperty("num", num);
                s.store.add("carts", "cId", entry);
            } else {
                entry.addProperty("num", had + num);
            }
            return null;
        });
        s.route("GET /webapp/car/getStructList", req -> {
            Map<Integer, JsonObject> shops = new LinkedHashMap<>();
            for (JsonObject c : carts(s.user(req).get("userId").getAsInt())) {
                JsonObject product = s.catalog.product(c.get("pid").getAsInt());
                JsonObject sku = sku(product, c.get("specId").getAsInt());
                int mid = product.get("mid").getAsInt();
                JsonObject shop = shops.computeIfAbsent(mid, k -> {
                    JsonObject o = new JsonObject();
                    o.add("merchantName", s.store.byId("merchants", "mid", mid).get("mname"));
                    o.add("productList", new JsonArray());
                    return o;
                });
                JsonObject goods = new JsonObject();
                goods.add("cid", c.get("cId"));
                goods.add("pid", product.get("pid"));
                goods.add("name", product.get("title"));
                goods.add("imgUrl", sku.get("imgUrl").getAsString().isEmpty() ? product.get("imgUrl") : sku.get("imgUrl"));
                goods.add("price", sku.get("price"));
                goods.add("num", c.get("num"));
                goods.add("specJson", sku.get("difference"));
                goods.addProperty("select", false);
                shop.getAsJsonArray("productList").add(goods);
            }
            JsonArray list = new JsonArray();
            shops.values().forEach(list::add);
            return StubServer.listOf(list);
        });
        s.route("GET /webapp/car/update", req -> {
            JsonObject entry = cart(req);
            int num = req.intParam("cNum", 0);
            if (num <= 0) {
                throw new StubServer.ApiError(1, "请输入有效数量");
            }
            if (num > sku(s.catalog.product(entry.get("pid").getAsInt()), entry.get("specId").getAsInt()).get("stock").getAsInt()) {
                throw new StubServer.ApiError(1, "库存不足");
            }
            entry.addProperty("num", num);
            return null;
        });
        s.route("GET /webapp/car/delete", req -> {
            s.store.remove("carts", cart(req));
            return null;
        });
    }

    private JsonObject collect(String uId, int pid) {
        for (JsonElement e : s.store.list("collects")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("uId").getAsString().equals(uId) && c.get("pid").getAsInt() == pid) {
                return c;
            }
        }
        return null;
    }

    private static JsonObject sku(JsonObject product, int specId) {
        for (JsonElement e : product.getAsJsonArray("skus")) {
            if (e.getAsJsonObject().get("id").getAsInt() == specId) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(1, "该规格不存在");
    }

    /** The signed-in user's cart entry of the request's cId. */
    private JsonObject cart(StubServer.Req req) {
        JsonObject entry = s.store.byId("carts", "cId", req.intParam("cId", -1));
        if (entry == null || entry.get("uId").getAsInt() != s.user(req).get("userId").getAsInt()) {
            throw new StubServer.ApiError(1, "购物车中没有该商品");
        }
        return entry;
    }

    /** The user's cart entries, oldest first. */
    private List<JsonObject> carts(int uId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.store.list("carts")) {
            if (e.getAsJsonObject().get("uId").getAsInt() == uId) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }
}
