/*
 * Reads cached values back out of SharedPreferences through SharedPreferencesUtils.getParam, using
 * key names from Contents. Each getter turns its value into something usable: Gson decodes the
 * JSON into UserInfo, User or Address, the cart is parsed into a raw JsonObject, and the token
 * comes back as a plain string. Every getter returns null when nothing is stored under its key.
 */
package com.zendanor.app.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendanor.app.bean.Address;
import com.zendanor.app.bean.User;
import com.zendanor.app.bean.UserInfo;

public class BeanData {

    public static UserInfo getUserInfo(){
        Object user = SharedPreferencesUtils.getParam(Contents.USER_INFO,"");
        // Passing "" as the default makes getParam read a String. When the key is absent,
        // SharedPreferences returns that same default literal, so the identity test catches it.
        if(user == null || user == ""){
            return null;
        } else {
            return new Gson().fromJson(user.toString(),UserInfo.class);
        }
    }

    public static User getWeChatUserInfo(){
        Object user = SharedPreferencesUtils.getParam(Contents.USER,"");
        if(user == null || user == ""){
            return null;
        } else {
            return new Gson().fromJson(user.toString(),User.class);
        }
    }

    public static JsonObject getCartList(){
        Object list = SharedPreferencesUtils.getParam(Contents.CART_LIST,"");
        if(list == null || list == ""){
            return null;
        } else {
            // Stored text that is not a JSON object makes getAsJsonObject throw instead of
            // returning null.
            return new JsonParser().parse(list.toString()).getAsJsonObject();
        }
    }

    public static String getToken(){
        Object token = SharedPreferencesUtils.getParam(Contents.APP_TOKEN,"");
        if(token == null || token == ""){
            return null;
        } else {
            return token.toString();
        }
    }

    public static Address getChosenAddress() {
        Object address = SharedPreferencesUtils.getParam(Contents.CHOSEN_ADDRESS,"");
        if(address == null || address == "") {
            return null;
        } else {
            return new Gson().fromJson(address.toString(), Address.class);
        }
    }

    public static Address getAddress(){
        Object address = SharedPreferencesUtils.getParam(Contents.ADDRESS,"");
        if(address == null || address == "") {
            return null;
        } else {
            return new Gson().fromJson(address.toString(), Address.class);
        }
    }
}
