/*
 * Registers the category, brand, slide and product routes and sets s.catalog; product and detail
 * also serve the bargain code. products turns each non-empty filter parameter into a predicate and
 * keeps a product only when all of them pass, so a request with no filters returns every product.
 * categoryId also matches any category whose upId chain reaches it. page counts pages from 1: page
 * 2 of size 10 takes indices 10 to 19, while count is the total of all matches. distance is the
 * haversine great-circle distance on a 6371 km sphere, and the shown prices come from the cheapest
 * and dearest SKU.
 */
package com.zendanor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Part of the stand-in server (see StubServer). Categories, brands, slides, product lists with their
 * filters and paging, and product detail.
 */
class Catalog {
    private final StubServer s;

    Catalog(StubServer s) {
        this.s = s;
    }

    void register() {
        s.catalog = this;
        s.route("GET /webapp/category/list", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.store.list("categories")) {
                if (e.getAsJsonObject().get("upId").getAsInt() == req.intParam("upId", 0)) {
                    list.add(e);
                }
            }
            return StubServer.listOf(list);
        });
        s.route("GET /webapp/brand/list", req -> {
            JsonArray list = new JsonArray();
            int num = req.intParam("num", Integer.MAX_VALUE);
            for (JsonElement e : s.store.list("brands")) {
                if (e.getAsJsonObject().get("parentId").getAsInt() == req.intParam("parentId", 0) && list.size() < num) {
                    list.add(e);
                }
            }
            return list;
        });
        s.route("GET /webapp/slideshow/useList", req -> StubServer.listOf(s.store.list("slides")));
        s.route("GET /webapp/product/list/", req -> {
            String[] pageAndSize = req.pathAfter("/webapp/product/list/");
            return page(products(req), Integer.parseInt(pageAndSize[0]), Integer.parseInt(pageAndSize[1]), req);
        });
        s.route("GET /webapp/product/detail", req -> detail(req.intParam("pId", -1), req.param("uId")));
    }

    /** The products that pass the filters the request sends. */
    List<JsonObject> products(StubServer.Req req) {
        List<Predicate<JsonObject>> filters = new ArrayList<>();
        if (!req.param("categoryId").isEmpty()) {
            int categoryId = req.intParam("categoryId", 0);
            filters.add(p -> inCategory(p.get("categoryId").getAsInt(), categoryId));
        }
        if (!req.param("bId").isEmpty()) {
            filters.add(p -> p.get("bId").getAsInt() == req.intParam("bId", 0));
        }
        if (!req.param("mId").isEmpty()) {
            filters.add(p -> p.get("mid").getAsInt() == req.intParam("mId", 0));
        }
        if (!req.param("mcId").isEmpty()) {
            filters.add(p -> p.get("mcId").getAsInt() == req.intParam("mcId", 0));
        }
        if (!req.param("searchStr").isEmpty()) {
            filters.add(p -> p.get("title").getAsString().contains(req.param("searchStr")));
        }
        if (!req.param("pUp").isEmpty()) {
            filters.add(p -> (p.has("pUp") ? p.get("pUp").getAsInt() : 2) == req.intParam("pUp", 2));
        }
        if ("true".equals(req.param("zeroBuyCountType"))) {
            filters.add(p -> s.bargains.zeroBuy(p.get("pid").getAsInt()));
        }
        if ("1".equals(req.param("rec"))) {
            filters.add(p -> p.get("rec").getAsInt() == 1);
        }
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : s.store.list("products")) {
            JsonObject p = e.getAsJsonObject();
            if (filters.stream().allMatch(f -> f.test(p))) {
                result.add(p);
            }
        }
        return result;
    }

    /** Whether the category is the given one or lies below it. */
    private boolean inCategory(int categoryId, int wanted) {
        while (categoryId != 0) {
            if (categoryId == wanted) {
                return true;
            }
            JsonObject category = s.store.byId("categories", "cId", categoryId);
            categoryId = category == null ? 0 : category.get("upId").getAsInt();
        }
        return false;
    }

    /** One page of goods as the lists show them: {count, list}. */
    JsonObject page(List<JsonObject> products, int page, int size, StubServer.Req req) {
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(products.size(), page * size); i++) {
            list.add(goods(products.get(i), req));
        }
        JsonObject data = StubServer.listOf(list);
        data.addProperty("count", products.size());
        return data;
    }

    /** A product as a goods list item. */
    JsonObject goods(JsonObject p, StubServer.Req req) {
        JsonObject m = s.store.byId("merchants", "mid", p.get("mid").getAsInt());
        JsonObject g = new JsonObject();
        g.add("pid", p.get("pid"));
        g.add("mid", p.get("mid"));
        g.add("name", p.get("title"));
        g.add("imgUrl", p.get("imgUrl"));
        g.addProperty("price", lowPrice(p));
        g.add("soldNum", p.get("soldNum"));
        g.add("address", m.get("maddress"));
        g.add("mname", m.get("mname"));
        g.add("merchantHeadImg", m.get("mpic"));
        g.add("mphone", m.get("mphone"));
        g.add("mlong", m.get("mlong"));
        g.add("mlat", m.get("mlat"));
        g.addProperty("distance", distance(m, req));
        return g;
    }

    /** Kilometres from the point the request sends (pLong, pLat) to the merchant; 0 without one. */
    double distance(JsonObject merchant, StubServer.Req req) {
        double lng = parse(req.param("pLong")), lat = parse(req.param("pLat"));
        if (lng == 0 && lat == 0) {
            return 0;
        }
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(merchant.get("mlat").getAsDouble());
        double dLng = Math.toRadians(merchant.get("mlong").getAsDouble() - lng);
        double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static double parse(String v) {
        try {
            return v.isEmpty() ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double lowPrice(JsonObject p) {
        double low = Double.MAX_VALUE;
        for (JsonElement sku : p.getAsJsonArray("skus")) {
            low = Math.min(low, sku.getAsJsonObject().get("price").getAsDouble());
        }
        return low;
    }

    JsonObject product(int pid) {
        JsonObject p = s.store.byId("products", "pid", pid);
        if (p == null) {
            throw new StubServer.ApiError(1, "商品不存在");
        }
        return p;
    }

    /** The product detail: {goods, simulatedDATA} with its SKUs. */
    JsonObject detail(int pid, String uId) {
        JsonObject p = product(pid);
        JsonObject m = s.store.byId("merchants", "mid", p.get("mid").getAsInt());
        JsonObject goods = new JsonObject();
        for (String key : new String[]{"pid", "mid", "title", "content", "pisPostage", "pisZhengpin", "pisQitiantuihuan", "pisJisutuikuan"}) {
            goods.add(key, p.get(key));
        }
        int remain = 0;
        double high = 0;
        for (JsonElement sku : p.getAsJsonArray("skus")) {
            remain += sku.getAsJsonObject().get("stock").getAsInt();
            high = Math.max(high, sku.getAsJsonObject().get("price").getAsDouble());
        }
        goods.addProperty("remain", remain);
        goods.add("merchantName", m.get("mname"));
        goods.add("mphone", m.get("mphone"));
        goods.add("mlong", m.get("mlong"));
        goods.add("mlat", m.get("mlat"));
        goods.addProperty("pdesc", p.get("pdesc").toString());
        goods.add("carouselPictureLists", p.get("carousel"));
        goods.add("detailsPictureLists", p.get("details"));
        goods.add("videoInfoAddressList", p.get("videos"));
        goods.addProperty("collectedByCurrentUser", isCollected(uId, p.get("pid").getAsInt()));
        JsonObject sim = new JsonObject();
        sim.add("defaultImg", p.get("imgUrl"));
        sim.addProperty("lowPrice", lowPrice(p));
        sim.addProperty("highPrice", high);
        sim.add("difference", p.get("skus"));
        sim.add("specifications", p.get("specs"));
        JsonObject data = new JsonObject();
        data.add("goods", goods);
        data.add("simulatedDATA", sim);
        return data;
    }

    private boolean isCollected(String uId, int pid) {
        for (JsonElement e : s.store.list("collects")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("uId").getAsString().equals(uId) && c.get("pid").getAsInt() == pid) {
                return true;
            }
        }
        return false;
    }
}
