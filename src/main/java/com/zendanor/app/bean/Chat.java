/*
 * Has only getters, so nothing changes a partner through this class. mId is boxed and may be null,
 * and any text field may be null when its key is missing.
 */
package com.zendanor.app.bean;

/**
 * A conversation partner of the chat list (a merchant, or a user when mName/mPic are empty); field names are the JSON keys.
 */
public class Chat {

    private Integer mId;
    private String mName;
    private String mPic;
    private String userName;
    private String headImage;

    public Integer getmId() {
        return mId;
    }

    public String getmName() {
        return mName;
    }

    public String getmPic() {
        return mPic;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadImage() {
        return headImage;
    }
}
