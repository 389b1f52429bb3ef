/*
 * Static helpers that send GET, POST and DELETE requests through XHttp to relative server paths
 * and pass the parsed answer to the caller's SimpleCallBack, without waiting for it. The
 * product-list methods read a stored "location" preference of the form "longitude,latitude" and
 * add it as pLong and pLat, using "0" for both when nothing is stored. Methods that need the user
 * read the id from BeanData.getUserInfo(). saveAddress sends nothing: it only builds the JSON body
 * for a save request and returns it as a string.
 */
package com.zendanor.app.ui.home;

import android.net.Uri;

import com.zendanor.app.bean.Address;
import com.zendanor.app.bean.BargainCfg;
import com.zendanor.app.bean.Brand;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;

import java.util.List;

public class HomeApi {
    //获取分类列表（一级）
    public static void getCategoryList(SimpleCallBack<JsonObject> back) {
        // upId=0 asks for the top level; the overload taking an int upId calls the same endpoint
        // for any other parent.
        XHttp.<JsonObject>get("/webapp/category/list?upId=0").execute(back);
    }

    //获取轮播图
    public static void getSlideshow(SimpleCallBack<JsonObject> back) {
        XHttp.<JsonObject>get("/webapp/slideshow/useList").execute(back);
    }

    //品牌列表  /webapp/brand/list
    public static void getBrandList(String start, String num, SimpleCallBack<List<Brand>> back) {
        // start and num are added to the query exactly as given, with no encoding or checks.
        XHttp.<List<Brand>>get("/webapp/brand/list?start=" + start + "&num=" + num).execute(back);
    }

    //商品列表 /webapp/product/list/pageIndex/pageNum
    public static void getGoodsList(int pageIndex, SimpleCallBack<JsonObject> back) {
        // The stored value is split at the comma, so "113.2,23.1" gives pLong "113.2" and pLat
        // "23.1"; an empty value leaves both at "0".
        Object item = SharedPreferencesUtils.getParam("location", "");
        String pLong = "0";
        String pLat = "0";
        if (!"".equals(item)) {
            pLong = item.toString().split(",")[0];
            pLat = item.toString().split(",")[1];
        }
        // The page size is fixed at 10 in the path, after pageIndex.
        XHttp.<JsonObject>get("/webapp/product/list/" + pageIndex + "/10?pLong=" + pLong + "&pLat=" + pLat).execute(back);
    }

    //搜索商品列表 /webapp/product/list/pageIndex/pageNum
    public static void getSearchGoodsList(int pageIndex, String keywords, SimpleCallBack<JsonObject> back) {
        Object item = SharedPreferencesUtils.getParam("location", "");
        String pLong = "0";
        String pLat = "0";
        if (!"".equals(item)) {
            pLong = item.toString().split(",")[0];
            pLat = item.toString().split(",")[1];
        }
        // The keywords are percent-encoded, so spaces, "&", "#" and non-ASCII characters stay inside
        // searchStr.
        XHttp.<JsonObject>get("/webapp/product/list/" + pageIndex + "/10?searchStr=" + Uri.encode(keywords) + "&pLong=" + pLong + "&pLat=" + pLat).execute(back);
    }

    //根据上级ID获取分类列表 /webapp/category/list
    public static void getCategoryList(int upId, SimpleCallBack<JsonObject> back) {
        XHttp.<JsonObject>get("/webapp/category/list?upId=" + upId).execute(back);
    }

    //分类商品列表 /webapp/product/list/pageIndex/pageNum
    public static void getCategoryGoodsList(int pageIndex, int categoryId, SimpleCallBack<JsonObject> back) {
        Object item = SharedPreferencesUtils.getParam("location", "");
        String pLong = "0";
        String pLat = "0";
        if (!"".equals(item)) {
            pLong = item.toString().split(",")[0];
            pLat = item.toString().split(",")[1];
        }
        // Same paged list endpoint as getGoodsList, filtered by categoryId, with the same location
        // fallback.
        XHttp.<JsonObject>get("/webapp/product/list/" + pageIndex + "/10?pUp=2&categoryId=" + categoryId + "&pLong=" + pLong + "&pLat=" + pLat).execute(back);
    }

    //根据品牌父类获取品牌分类列表 /webapp/brand/list
    public static void getBrandCategoryList(int parentId, SimpleCallBack<List<Brand>> back) {
        XHttp.<List<Brand>>get("/webapp/brand/list?parentId=" + parentId).execute(back);
    }

    //品牌商品列表  /webapp/product/list/pageIndex/pageNum
    public static void getBrandGoodsList(int pageIndex, int brandId, SimpleCallBack<JsonObject> back) {
        Object item = SharedPreferencesUtils.getParam("location", "");
        String pLong = "0";
        String pLat = "0";
        if (!"".equals(item)) {
            pLong = item.toString().split(",")[0];
            pLat = item.toString().split(",")[1];
        }
        // Same as the category list, but filtered by bId instead of categoryId.
        XHttp.<JsonObject>get("/webapp/product/list/" + pageIndex + "/10?pUp=2&bId=" + brandId + "&pLong=" + pLong + "&pLat=" + pLat).execute(back);
    }

    //获取商品详情
    public static void getGoodsDetail(int pId, SimpleCallBack<JsonObject> back) {
        // When no user is logged in, uId is sent empty, so the detail request is made for guests
        // as well.
        XHttp.<JsonObject>get("/webapp/product/detail?pId=" + pId + "&uId=" + (BeanData.getUserInfo() != null ? BeanData.getUserInfo().getUserId() : "")).execute(back);
    }

    //获取砍价配置列表
    public static void getBargainCfgList(int pId, SimpleCallBack<List<BargainCfg>> back) {
        XHttp.<List<BargainCfg>>get("/webapp/bargain/getBargainCfgList?pId=" + pId).execute(back);
    }

    //获取砍价配置列表（type=1）
    public static void getBargainCfgTypeList(int pId, SimpleCallBack<List<BargainCfg>> back) {
        // Same endpoint as getBargainCfgList, with type=1 added to the query.
        XHttp.<List<BargainCfg>>get("/webapp/bargain/getBargainCfgList?pId=" + pId + "&type=1").execute(back);
    }

    //获取地址列表
    public static void getAddressList(SimpleCallBack<JsonObject> back) {
        // Callers must have a logged-in user, since the user id is read from
        // BeanData.getUserInfo() without a null check.
        XHttp.<JsonObject>get("/webapp/address/list?uId=" + BeanData.getUserInfo().getUserId()).execute(back);
    }

    //生成保存地址的请求参数(JSON)
    public static String saveAddress(Address address) {
        // Needs a logged-in user too, for uId. aIsDefault becomes 1 or 0, and city and area get a
        // leading "-", so a city "X" is sent as "-X".
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("aCode", address.getCode());//地址编码
        jsonObject.addProperty("aDesc", address.getDetail());//详细地址
        jsonObject.addProperty("aIsDefault", address.isDefault() ? 1 : 0);//是否默认 0:不是,1:是
        jsonObject.addProperty("aName", address.getName());//联系人
        jsonObject.addProperty("aPhone", address.getTel());//联系电话
        jsonObject.addProperty("aPro", address.getProvince());//省
        jsonObject.addProperty("aCity", "-" + address.getCity());//市
        jsonObject.addProperty("aArea", "-" + address.getArea());//区
        jsonObject.addProperty("uId", BeanData.getUserInfo().getUserId());//用户Id
        jsonObject.addProperty("aId", address.getId());//地址id
        return new Gson().toJson(jsonObject);
    }

    //取消收藏     /webapp/collect/product
    public static void cancelCollect(Integer pId, SimpleCallBack<JsonObject> back) {
        // collect and cancelCollect use the same path with the same uId and pId query; only the
        // method differs, DELETE to remove and POST to add.
        XHttp.<JsonObject>delete("/webapp/collect/product?uId=" + BeanData.getUserInfo().getUserId() + "&pId=" + pId).execute(back);
    }

    //收藏商品    /webapp/collect/product
    public static void collect(Integer pId, SimpleCallBack<JsonObject> back) {
        XHttp.<JsonObject>post("/webapp/collect/product?uId=" + BeanData.getUserInfo().getUserId() + "&pId=" + pId).execute(back);
    }
}
