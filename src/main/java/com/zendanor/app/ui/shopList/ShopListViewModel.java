/*
 * Wraps the cart requests for listing the current user's cart, deleting an entry and changing its
 * count, all sent as GET calls whose results go to the caller's callback.
 */
package com.zendanor.app.ui.shopList;

import androidx.lifecycle.ViewModel;

import com.google.gson.JsonObject;
import com.zendanor.app.utils.BeanData;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;

public class ShopListViewModel extends ViewModel {

    /**
     * Being static, it can be called without a ViewModel instance, but BeanData must hold user
     * info.
     */
    public static void getShopList(SimpleCallBack<JsonObject> callback) {
        XHttp.get("/webapp/car/getStructList" + "?uId=" + BeanData.getUserInfo().getUserId()).execute(callback);
    }

    public void delShopList(int cartId, SimpleCallBack<Object> callback) {
        XHttp.get("/webapp/car/delete" + "?cId=" + cartId).execute(callback);
    }

    public void updateShopList(int cartId, int num, SimpleCallBack<Object> callback) {
        // Stores the new count of one cart entry.
        XHttp.get("/webapp/car/update" + "?cId=" + cartId + "&cNum=" + num).execute(callback);
    }
}
