package com.zendanor.app.ui.mine;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zendanor.app.bean.UserInfo;
import com.zendanor.app.ui.mine.callback.BooleanCallback;
import com.zendanor.app.utils.BeanData;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;

/**
 * Static twin of MineViewModel for the screens that are not tied to a ViewModel (it hands on to
 * one), plus the account calls that MineViewModel lacks. Most methods need a logged-in user.
 */
public class MineApi {

    private static final MineViewModel MINE = new MineViewModel();

    public static void getOrderList(int status, int page, SimpleCallBack<JsonObject> callback) {
        MINE.getOrderList(status, page, callback);
    }

    public static void getBargainOrderList(int status, int page, SimpleCallBack<JsonObject> callback) {
        MINE.getBargainOrderList(status, page, callback);
    }

    public static void getZeroBuyOrderList(int status, int page, SimpleCallBack<JsonObject> callback) {
        MINE.getZeroBuyOrderList(status, page, callback);
    }

    public static void getRefundList(int page, SimpleCallBack<JsonObject> callback) {
        MINE.getRefundList(page, callback);
    }

    public static void getAddressById(int addressId, SimpleCallBack<JsonObject> callback) {
        MINE.getAddressById(addressId, callback);
    }

    public static void getGoodsList(int page, SimpleCallBack<JsonObject> callback) {
        MINE.getGoodsList(page, callback);
    }

    public static void getSizeInfoList(int userId, SimpleCallBack<JsonObject> callback) {
        MINE.getSizeInfoList(userId, callback);
    }

    public static void updateUsername(String username, SimpleCallBack<Object> callback) {
        MINE.updateUsername(username, callback);
    }

    public static void updateRefundState(int oiId, int state, SimpleCallBack<Object> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("oiId", oiId);
        params.addProperty("state", state);
        XHttp.put("/webapp/order/updateRefundState").upJson(new Gson().toJson(params)).execute(callback);
    }

    /** The signed-in user's profile. */
    public static void getUserInfo(SimpleCallBack<UserInfo> callback) {
        XHttp.get("/webapp/user/info").execute(callback);
    }

    /** Signs in the WeChat user whose bound phone is given. */
    public static void weChatLogin(String phone, SimpleCallBack<UserInfo> callback) {
        XHttp.get("/webapp/wechat/phoneLogin" + "?phone=" + phone).execute(callback);
    }

    /** Deletes the signed-in user's account. */
    public static void logOut(SimpleCallBack<String> callback) {
        XHttp.delete("/webapp/user/logOut" + "?uId=" + BeanData.getUserInfo().getUserId()).execute(callback);
    }

    /** Whether the merchant has paid its certification fee. */
    public static void isPayForCertification(int mId, BooleanCallback callback) {
        XHttp.get("/webapp/merchant/isPayForCertification" + "?mId=" + mId).execute(new SimpleCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean paid) {
                if (Boolean.TRUE.equals(paid)) {
                    callback.isTrue();
                } else {
                    callback.isFalse();
                }
            }

            @Override
            public void onError(ApiException e) {
                callback.isFalse();
            }
        });
    }
}
