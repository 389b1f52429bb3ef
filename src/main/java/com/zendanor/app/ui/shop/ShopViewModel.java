/*
 * Provides the shop-screen requests: top categories, nearby shops, one merchant's details and
 * categories, and that merchant's paged products. The stored location goes out in a POST JSON body
 * as mLong/mLat for nearby shops, but as pLong/pLat query parameters for products. Nothing is kept
 * between calls, and each response goes to the caller's callback.
 */
package com.zendanor.app.ui.shop;

import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;

import java.util.HashMap;
import java.util.Map;

public class ShopViewModel extends ViewModel {
    public void getCategoryList(SimpleCallBack<JsonObject> callback) {
        XHttp.get("/webapp/category/list?upId=0").execute(callback);
    }

    public void getNearShopList(int page, int categoryId, SimpleCallBack<JsonObject> callback) {
        Object locationObj = SharedPreferencesUtils.getParam("location", "");
        // Every value is a string, so Gson writes them as quoted text; for example, page 1 becomes
        // "1" and the limit "10".
        Map<String ,String > params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(10));
        params.put("categoryId", String.valueOf(categoryId));
        // Coordinates are added only when a location is stored; otherwise the body has no mLong or
        // mLat keys.
        if (locationObj != "") {
            String mLong = locationObj.toString().split(",")[0];
            String mLat = locationObj.toString().split(",")[1];
            params.put("mLong", mLong);
            params.put("mLat", mLat);
        }
        XHttp.post("/webapp/NearShop/getNearShopList").upJson(new Gson().toJson(params)).execute(callback);
    }

    public void getShopInfo(int merchantId, SimpleCallBack<JsonObject> callback) {
        XHttp.get("/webapp/merchant/baseInfo" + "?uId=" + BeanData.getUserInfo().getUserId() + "&mId=" + merchantId).execute(callback);
    }

    public void getShopCategory(int merchantId, SimpleCallBack<JsonArray> callback) {
        // Fetches up to 100 categories in a single page from the /webadmin path.
        XHttp.get("/webadmin/merchant/category/list" + "?page=1&limit=100&mId=" + merchantId).execute(callback);
    }

    public void getCategoryGoodsList(int page, int merchantId, String cId, SimpleCallBack<JsonObject> callback) {
        Object locationObj = SharedPreferencesUtils.getParam("location", "");
        String pLong = "0", pLat = "0";
        if (locationObj != "") {
            pLong = locationObj.toString().split(",")[0];
            pLat = locationObj.toString().split(",")[1];
        }
        // cId is appended unencoded as mcId, and products come 10 per page, filtered by merchant.
        XHttp.get("/webapp/product/list" + "/" + page + "/" + 10 + "?pUp=2&mId=" + merchantId + "&mcId=" + cId + "&pLong=" + pLong + "&pLat=" + pLat).execute(callback);
    }
}
