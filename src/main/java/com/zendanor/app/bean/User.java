/*
 * Holds a signed-in user's phone, union id, nickname and head image for reading. uid and userId
 * have only setters, so they can be written into an object but never read back through this class.
 */
package com.zendanor.app.bean;

/**
 * The WeChat user that /webapp/wechat/login answers; field names are the JSON keys.
 */
public class User {

    private Integer uid;
    private Integer userId;
    private String uphone;
    private String uunionid;
    private String unickname;
    private String uheadimageurl;

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getUphone() {
        return uphone;
    }

    public String getUunionid() {
        return uunionid;
    }

    public String getUnickname() {
        return unickname;
    }

    public String getUheadimageurl() {
        return uheadimageurl;
    }
}
