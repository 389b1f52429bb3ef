/*
 * The signed-in user's profile: ids, contact details, display fields and roles. Only nickname and
 * headImage have setters, so a profile edit can update the held copy without a new fetch. roles
 * may be null when missing. userId, mId and sId are boxed and may also be null, so check them
 * before unboxing.
 */
package com.zendanor.app.bean;

/**
 * The signed-in user's profile as the server sends it; field names are the JSON keys.
 */
public class UserInfo {

    private Integer userId;
    private String phone;
    private String nickname;
    private String headImage;
    private String[] roles;
    private Integer mId;
    private Integer sId;
    private String sAccount;

    public Integer getUserId() {
        return userId;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String[] getRoles() {
        return roles;
    }

    public Integer getmId() {
        return mId;
    }

    public Integer getsId() {
        return sId;
    }

    public String getsAccount() {
        return sAccount;
    }
}
