/*
 * Holds what a product's detail screen shows: text, stock, merchant contact and position, picture
 * and video lists, and four service flags. collectedByCurrentUser is the only field with a setter,
 * so the screen can flip the collect state on the held copy. The two picture arrays start as empty
 * arrays, so reads before they are filled give length 0 instead of null. videoInfoAddressList has
 * no such start and may be null.
 */
package com.zendanor.app.bean;

/**
 * A product's detail (the "goods" object of the product detail answer); field names are the JSON keys.
 */
public class GoodsDetail {

    private Integer pid;
    private Integer mid;
    private String title;
    private String content;
    /**
     * Plain int, so a missing stock reads as 0.
     */
    private int remain;
    private String merchantName;
    private String mphone;
    private double mlong;
    private double mlat;
    /** JSON array text of {label, value} pairs. */
    private String pdesc;
    private boolean collectedByCurrentUser;
    private String[] detailsPictureLists = new String[0];
    private String[] carouselPictureLists = new String[0];
    private String[] videoInfoAddressList;
    /**
     * The four pis flags are ints, not booleans, and default to 0 when missing.
     */
    private int pisPostage;
    private int pisZhengpin;
    private int pisQitiantuihuan;
    private int pisJisutuikuan;

    public Integer getPid() {
        return pid;
    }

    public Integer getMid() {
        return mid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getRemain() {
        return remain;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMphone() {
        return mphone;
    }

    public double getMlong() {
        return mlong;
    }

    public double getMlat() {
        return mlat;
    }

    public String getPdesc() {
        return pdesc;
    }

    public boolean getCollectedByCurrentUser() {
        return collectedByCurrentUser;
    }

    public void setCollectedByCurrentUser(boolean collectedByCurrentUser) {
        this.collectedByCurrentUser = collectedByCurrentUser;
    }

    public String[] getDetailsPictureLists() {
        return detailsPictureLists;
    }

    public String[] getCarouselPictureLists() {
        return carouselPictureLists;
    }

    public String[] getVideoInfoAddressList() {
        return videoInfoAddressList;
    }

    public int getPisPostage() {
        return pisPostage;
    }

    public int getPisZhengpin() {
        return pisZhengpin;
    }

    public int getPisQitiantuihuan() {
        return pisQitiantuihuan;
    }

    public int getPisJisutuikuan() {
        return pisJisutuikuan;
    }
}
