/*
 * Issues the profile-area requests for order lists, refunds, addresses, user updates and a product
 * page through XHttp, and hands each response to the given callback without storing anything. Most
 * calls take the current user's id from BeanData, so they need user info to be present.
 * getSizeInfoList instead takes the id from its caller.
 */
package com.zendanor.app.ui.mine;

import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zendanor.app.bean.UserInfo;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;

public class MineViewModel extends ViewModel {

    /**
     * The three order-list methods differ only in orderType, which is 0 here, 1 in
     * getBargainOrderList and 2 in getZeroBuyOrderList, and each asks for 10 orders per page.
     */
    public void getOrderList(int status, int page, SimpleCallBack<JsonObject> callback) {
        XHttp.get("/webapp/order/getList" + "?uId=" + BeanData.getUserInfo().getUserId()
                + "&status=" + status + "&page=" + page + "&limit=" + 10 + "&orderType=0").execute(callback);
    }

    public void getBargainOrderList(int status, int page, SimpleCallBack<JsonObject> callback) {
        XHttp.get("/webapp/order/getList" + "?uId=" + BeanData.getUserInfo().getUserId()
                + "&status=" + status + "&page=" + page + "&limit=" + 10 + "&orderType=1").execute(callback);
    }

    public void getZeroBuyOrderList(int status, int page, SimpleCallBack<JsonObject> callback) {
        XHttp.get("/webapp/order/getList" + "?uId=" + BeanData.getUserInfo().getUserId()
                + "&status=" + status + "&page=" + page + "&limit=" + 10 + "&orderType=2").execute(callback);
    }

    /**
     * PUTs a JSON body holding only userId and nickname to /webapp/user/update, the same endpoint
     * updatePhone uses.
     */
    public void updateUsername(String username , SimpleCallBack<Object> callback) {
        UserInfo userInfo = BeanData.getUserInfo();
        JsonObject params = new JsonObject();
        params.addProperty("userId", userInfo.getUserId());
        params.addProperty("nickname", username);
        XHttp.put("/webapp/user/update").upJson(new Gson().toJson(params)).execute(callback);
    }

    public void updatePhone(String phone , SimpleCallBack<Object> callback) {
        UserInfo userInfo = BeanData.getUserInfo();
        JsonObject params = new JsonObject();
        // The id and the phone are each sent under two keys, userId/uId and phone/uPhone, in one
        // body.
        params.addProperty("userId", userInfo.getUserId());
        params.addProperty("uId", userInfo.getUserId());
        params.addProperty("phone", phone);
        params.addProperty("uPhone", phone);
        XHttp.put("/webapp/user/update").upJson(new Gson().toJson(params)).execute(callback);
    }

    public void getAddressById(int addressId, SimpleCallBack<JsonObject> callback) {
        XHttp.get("/webapp/address/get" + "?aId=" + addressId).execute(callback);
    }

    public void getGoodsList(int page, SimpleCallBack<JsonObject> callback) {
        // The stored location is split at commas into longitude and then latitude. With nothing
        // stored both stay "0", and the page holds 10 items.
        Object locationObj = SharedPreferencesUtils.getParam("location", "");
        String pLong = "0", pLat = "0";
        if (locationObj != "") {
            pLong = locationObj.toString().split(",")[0];
            pLat = locationObj.toString().split(",")[1];
        }
        XHttp.get("/webapp/product/list" + "/" + page + "/" + 10 + "?rec=1" + "&pLong=" + pLong + "&pLat=" + pLat).execute(callback);
    }

    public void getSizeInfoList (int userId, SimpleCallBack<JsonObject> callback) {
        // The user id comes from the caller rather than from BeanData.
        XHttp.get("/webapp/order/lists/sizeInfoList" + "?uId=" + userId).execute(callback);
    }

    public void getRefundList (int page, SimpleCallBack<JsonObject> callback) {
        // Requests the current user's refunds 10 per page.
        XHttp.get("/webapp/order/refundList" + "?uId=" + BeanData.getUserInfo().getUserId() + "&page=" + page + "&limit=" + 10).execute(callback);
    }
}
