/*
 * Builds the home-screen requests to the /webapp backend through XHttp and passes each response to
 * the caller's callback, keeping no state of its own. The product-list queries share one pattern.
 * Each reads the stored "location" preference and turns it into pLong and pLat, which are both "0"
 * when nothing is stored. Each then requests pages of 10 items from /webapp/product/list/{page}/10
 * with a filter that differs per method. Calls that identify the user take the id from BeanData,
 * and saveAddress sends nothing but returns a JSON body for the caller to submit.
 */
package com.zendanor.app.ui.home;

import android.net.Uri;

import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zendanor.app.bean.Address;
import com.zendanor.app.bean.BargainCfg;
import com.zendanor.app.bean.Brand;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;

import java.util.List;

public class HomeViewModel extends ViewModel {
    public void getCategoryList(SimpleCallBack<JsonObject> callback) {
        // upId=0 asks for the top level, while the getCategoryList(int) overload sends any upId
        // the caller gives.
        XHttp.get("/webapp/category/list?upId=0").execute(callback);
    }

    public void getSlideshow(SimpleCallBack<JsonObject> callback) {
        XHttp.get("/webapp/slideshow/useList").execute(callback);
    }

    public void getBrandList(String start, String num, SimpleCallBack<List<Brand>> callback) {
        // start and num are put into the query unencoded, so they should hold plain numeric text.
        XHttp.get("/webapp/brand/list" + "?start=" + start + "&num=" + num).execute(callback);
    }

    public void getGoodsList(int page, SimpleCallBack<JsonObject> callback) {
        // The stored value is read as "longitude,latitude": with "120.1,30.2", pLong becomes 120.1
        // and pLat 30.2, and an empty string keeps both at "0".
        Object locationObj = SharedPreferencesUtils.getParam("location", "");
        String pLong = "0", pLat = "0";
        if (!"".equals(locationObj)) {
            pLong = locationObj.toString().split(",")[0];
            pLat = locationObj.toString().split(",")[1];
        }
        // Page 2 with no stored location gives /webapp/product/list/2/10?rec=1&pLong=0&pLat=0.
        XHttp.get("/webapp/product/list" + "/" + page + "/" + 10 + "?rec=1" + "&pLong=" + pLong + "&pLat=" + pLat).execute(callback);
    }

    public void getSearchGoodsList(int page, String keyword, SimpleCallBack<JsonObject> callback) {
        Object locationObj = SharedPreferencesUtils.getParam("location", "");
        String pLong = "0", pLat = "0";
        if (!"".equals(locationObj)) {
            pLong = locationObj.toString().split(",")[0];
            pLat = locationObj.toString().split(",")[1];
        }
        // The keyword is percent-encoded, so spaces, "&", "#" and non-ASCII characters stay inside
        // searchStr.
        XHttp.get("/webapp/product/list" + "/" + page + "/" + 10 + "?searchStr=" + Uri.encode(keyword) + "&pLong=" + pLong + "&pLat=" + pLat).execute(callback);
    }

    public void getCategoryList(int upId, SimpleCallBack<JsonObject> callback) {
        XHttp.get("/webapp/category/list" + "?upId=" + upId).execute(callback);
    }

    public void getCategoryGoodsList(int page, int categoryId, SimpleCallBack<JsonObject> callback) {
        Object locationObj = SharedPreferencesUtils.getParam("location", "");
        String pLong = "0", pLat = "0";
        if (!"".equals(locationObj)) {
            pLong = locationObj.toString().split(",")[0];
            pLat = locationObj.toString().split(",")[1];
        }
        // pUp=2 plus the category id filter the same paged product list, and the location is
        // parsed as in getGoodsList.
        XHttp.get("/webapp/product/list" + "/" + page + "/" + 10 + "?pUp=2&categoryId=" + categoryId + "&pLong=" + pLong + "&pLat=" + pLat).execute(callback);
    }

    public void getBrandCategoryList(int parentId, SimpleCallBack<List<Brand>> callback) {
        XHttp.get("/webapp/brand/list" + "?parentId=" + parentId).execute(callback);
    }

    public void getBrandGoodsList(int page, int brandId, SimpleCallBack<JsonObject> callback) {
        Object locationObj = SharedPreferencesUtils.getParam("location", "");
        String pLong = "0", pLat = "0";
        if (!"".equals(locationObj)) {
            pLong = locationObj.toString().split(",")[0];
            pLat = locationObj.toString().split(",")[1];
        }
        // This is the same request as getCategoryGoodsList, with a bId filter in place of
        // categoryId.
        XHttp.get("/webapp/product/list" + "/" + page + "/" + 10 + "?pUp=2&bId=" + brandId + "&pLong=" + pLong + "&pLat=" + pLat).execute(callback);
    }

    public void getGoodsDetail(int productId, SimpleCallBack<JsonObject> callback) {
        // Without user info in BeanData, uId is sent empty and the detail request still goes out.
        XHttp.get("/webapp/product/detail" + "?pId=" + productId + "&uId=" + (BeanData.getUserInfo() != null ? BeanData.getUserInfo().getUserId() : "")).execute(callback);
    }

    public void getBargainCfgList(int productId, SimpleCallBack<List<BargainCfg>> callback) {
        XHttp.get("/webapp/bargain/getBargainCfgList" + "?pId=" + productId).execute(callback);
    }

    public void getBargainCfgTypeList(int productId, SimpleCallBack<List<BargainCfg>> callback) {
        // Uses the same endpoint as getBargainCfgList with type=1 added.
        XHttp.get("/webapp/bargain/getBargainCfgList" + "?pId=" + productId + "&type=1").execute(callback);
    }

    public void getAddressList(SimpleCallBack<JsonObject> callback) {
        // The user id is read directly, so BeanData must hold user info before this is called.
        XHttp.get("/webapp/address/list" + "?uId=" + BeanData.getUserInfo().getUserId()).execute(callback);
    }

    /**
     * Maps the address onto the server's field names without sending it. isDefault becomes 1 or 0,
     * and city and area gain a leading "-", so a city "X" is written as "-X". uId comes from
     * BeanData, which must hold user info.
     */
    public String saveAddress(Address address) {
        JsonObject params = new JsonObject();
        params.addProperty("aCode", address.getCode());
        params.addProperty("aDesc", address.getDetail());
        params.addProperty("aIsDefault", address.isDefault() ? 1 : 0);
        params.addProperty("aName", address.getName());
        params.addProperty("aPhone", address.getTel());
        params.addProperty("aPro", address.getProvince());
        params.addProperty("aCity", "-" + address.getCity());
        params.addProperty("aArea", "-" + address.getArea());
        params.addProperty("uId", BeanData.getUserInfo().getUserId());
        params.addProperty("aId", address.getId());
        return new Gson().toJson(params);
    }

    public void cancelCollect(Integer productId, SimpleCallBack<JsonObject> callback) {
        // Uses DELETE, while collect sends POST to the same path with the same uId and pId.
        XHttp.delete("/webapp/collect/product" + "?uId=" + BeanData.getUserInfo().getUserId() + "&pId=" + productId).execute(callback);
    }

    public void collect(Integer productId, SimpleCallBack<JsonObject> callback) {
        XHttp.post("/webapp/collect/product" + "?uId=" + BeanData.getUserInfo().getUserId() + "&pId=" + productId).execute(callback);
    }
}
