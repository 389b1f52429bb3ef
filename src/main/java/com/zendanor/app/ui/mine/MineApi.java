/*
 * Static entry point for the mine section's server calls. Most methods pass straight through to
 * one shared MineViewModel, and the rest build XHttp requests against the app's paths. weChatLogin
 * uses a bare OkHttpClient so it can read the token from a response header. It stores that token
 * in preferences and as a common XHttp header before it hands on the profile.
 * isPayForCertification turns a Boolean answer into the two branches of a BooleanCallback.
 */
package com.zendanor.app.ui.mine;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendanor.app.bean.UserInfo;
import com.zendanor.app.ui.mine.callback.BooleanCallback;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.Contents;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xhttp2.model.HttpHeaders;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Static twin of MineViewModel for the screens that are not tied to a ViewModel (it hands on to
 * one), plus the account calls that MineViewModel lacks. Most methods need a logged-in user.
 */
public class MineApi {

    /**
     * A single ViewModel is shared by every caller for the life of the process. It is made with
     * new, not through a provider, so no lifecycle clears it.
     */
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
        // The two values go in a JSON body sent with PUT, and the raw callback receives the
        // answer.
        XHttp.put("/webapp/order/updateRefundState").upJson(new Gson().toJson(params)).execute(callback);
    }

    /** The signed-in user's profile. */
    public static void getUserInfo(SimpleCallBack<UserInfo> callback) {
        XHttp.get("/webapp/user/info").execute(callback);
    }

    /**
     * Signs in the WeChat user whose bound phone is given. The token comes in the answer's
     * "Authorization" header and is kept as the phone login keeps it, before the profile is handed on.
     */
    public static void weChatLogin(String phone, SimpleCallBack<UserInfo> callback) {
        // OkHttp calls back on a background thread, so every callback call below is posted to the
        // main looper.
        Handler main = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder()
                .url(XHttp.getBaseUrl() + "/webapp/wechat/phoneLogin" + "?phone=" + phone)
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(ApiException.handle(e)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The header is read before the body. When the header is absent, an empty token is
                // what a successful login stores.
                String token = response.header("Authorization", "");
                // The body can be read only once. It is parsed here on the background thread, and
                // only the parsed object is posted.
                JsonObject object = new JsonParser().parse(response.body().string()).getAsJsonObject();
                main.post(() -> {
                    // Any code other than SUCCESS_CODE goes to onError with the server's msg and
                    // code, and the token is then neither stored nor set.
                    if (object.get("code").getAsInt() != Contents.SUCCESS_CODE) {
                        callback.onError(new ApiException(object.get("msg").getAsString(), object.get("code").getAsInt()));
                        return;
                    }
                    // The token is saved under APP_TOKEN and added as a common header before
                    // onSuccess, so requests made from inside the callback already carry it.
                    SharedPreferencesUtils.setParam(Contents.APP_TOKEN, token);
                    XHttp.getInstance().addCommonHeaders(new HttpHeaders("Authorization", token));
                    // If data fails to map to UserInfo, or onSuccess itself throws, the error goes
                    // to onError and onCompleted is skipped.
                    try {
                        callback.onSuccess(new Gson().fromJson(object.get("data"), UserInfo.class));
                    } catch (Throwable e) {
                        callback.onError(ApiException.handle(e));
                        return;
                    }
                    callback.onCompleted();
                });
            }
        });
    }

    /** Deletes the signed-in user's account. */
    public static void logOut(SimpleCallBack<String> callback) {
        // Needs a signed-in user, because the id comes from BeanData's cached profile.
        XHttp.delete("/webapp/user/logOut" + "?uId=" + BeanData.getUserInfo().getUserId()).execute(callback);
    }

    /** Whether the merchant has paid its certification fee. */
    public static void isPayForCertification(int mId, BooleanCallback callback) {
        XHttp.get("/webapp/merchant/isPayForCertification" + "?mId=" + mId).execute(new SimpleCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean paid) {
                // Boolean.TRUE.equals treats a null answer as unpaid as well.
                if (Boolean.TRUE.equals(paid)) {
                    callback.isTrue();
                } else {
                    callback.isFalse();
                }
            }

            @Override
            public void onError(ApiException e) {
                // A failed request reaches the same branch as unpaid, so the caller cannot tell
                // the two apart.
                callback.isFalse();
            }
        });
    }
}
