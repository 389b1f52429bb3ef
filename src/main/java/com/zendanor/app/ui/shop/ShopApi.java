/*
 * Static wrappers around XHttp calls for the shop screens: the category list, nearby shops, shop
 * details, a shop's own categories and that shop's goods per category. Each method builds the URL
 * or JSON body and hands the caller's SimpleCallBack to execute, which receives the parsed JSON.
 */
package com.zendanor.app.ui.shop;

import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ShopApi {

    /**
     * 获取商家分类
     * @param callBack
     */
    public static void getCategoryList(SimpleCallBack<JsonObject> callBack) {
        XHttp.get("/webapp/category/list?upId=0").execute(callBack);
    }

    /**
     * 获取所有附近商家
     * @param categoryId
     */
    public static void getNearShopList(int page, int categoryId, SimpleCallBack<JsonObject> callBack) {
        // The stored location is one "longitude,latitude" string; for "120.1,30.2" mLong becomes
        // "120.1" and mLat "30.2".
        Object location = SharedPreferencesUtils.getParam("location","");
        Map<String, String> map = new HashMap<>();
        map.put("page",String.valueOf(page));
        map.put("limit",String.valueOf(10));
        map.put("categoryId",String.valueOf(categoryId));
        // Without a stored location the coordinates are left out of the body, not sent as zero.
        if (!Objects.equals(location,"")) {
            String mLong = location.toString().split(",")[0]; //经度
            String mLat = location.toString().split(",")[1];  //纬度
            map.put("mLong",mLong);
            map.put("mLat",mLat);
        }
        // The parameters are sent as a JSON body of string values, with a fixed page size of 10.
        XHttp.post("/webapp/NearShop/getNearShopList").upJson(new Gson().toJson(map)).execute(callBack);
    }

    /**
     * 获取商家信息
     * @param shopId
     * @param callBack
     */
    public static void getShopInfo(int shopId, SimpleCallBack<JsonObject> callBack) {
        // The current user's id is sent next to the shop id.
        XHttp.get("/webapp/merchant/baseInfo?uId=" + BeanData.getUserInfo().getUserId() + "&mId=" + shopId).execute(callBack);
    }

    /**
     * 获取商家类目信息
     * @param shopId
     * @param callBack
     */
    public static void getShopCategory(int shopId, SimpleCallBack<JsonArray> callBack) {
        // Only the first page is asked for, with a limit of 100 categories.
        XHttp.get("/webadmin/merchant/category/list?page=1&limit=100&mId=" + shopId).execute(callBack);
    }

    /**
     * 获取商家分类商品列表
     * @param page
     * @param shopId
     * @param categoryId
     * @param callBack
     */
    public static void getCategoryGoodsList(int page, int shopId, String categoryId, SimpleCallBack<JsonObject> callBack) {
        Object location = SharedPreferencesUtils.getParam("location","");
        // Unlike getNearShopList, a missing location is sent as "0" and "0".
        String mLong = "0"; //经度
        String mLat = "0";  //纬度
        if (!Objects.equals(location,"")) {
            mLong = location.toString().split(",")[0]; //经度
            mLat = location.toString().split(",")[1];  //纬度
        }
        // Page and a fixed size of 10 go in the path; for page 3, shop 7 and category "5" with no
        // location this asks for /webapp/product/list/3/10?pUp=2&mId=7&mcId=5&pLong=0&pLat=0.
        XHttp.get("/webapp/product/list/" + page+"/10" + "?pUp=2&mId=" +shopId + "&mcId=" + categoryId+"&pLong="+mLong+"&pLat="+mLat).execute(callBack);
    }


}
