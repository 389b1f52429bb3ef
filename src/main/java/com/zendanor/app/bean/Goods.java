/*
 * One holder serves several lists: product fields such as pid, name, price and soldNum; merchant
 * fields such as mid, mname, mphone, address and coordinates; and video fields such as
 * videoInfoAddress, coverPath and videoId. Only the merchant head image and the video fields have
 * setters, so callers can adjust those after parsing; everything else stays as received. Numbers
 * default to 0 and booleans to false when their keys are missing, and the boxed ids stay null.
 */
package com.zendanor.app.bean;

/**
 * A product (or a short video about one) in the product, search, shop and video lists; field names are the JSON keys.
 */
public class Goods {

    private Integer pid;
    private Integer mid;
    private String name;
    private String mname;
    private String imgUrl;
    private double price;
    private int soldNum;
    private String address;
    private double distance;
    private String merchantHeadImg;
    private String userHeadImageUrl;
    private String videoInfoAddress;
    private String coverPath;
    /**
     * mlong and mlat hold a longitude and a latitude as separate numbers, unlike the single
     * "longitude,latitude" string that MainActivity stores for the device.
     */
    private double mlong;
    private double mlat;
    /**
     * relationType and relationId form a pair, and both have setters, so a video entry can be
     * repointed; relationType is 0 when missing.
     */
    private int relationType;
    private Integer relationId;
    private Integer videoId;
    /**
     * collectVideo and collectVideoNum have no setters, so this class never changes the collect
     * state; a new state needs a new object.
     */
    private boolean collectVideo;
    private int collectVideoNum;
    private String mphone;

    public Integer getPid() {
        return pid;
    }

    public Integer getMid() {
        return mid;
    }

    public String getName() {
        return name;
    }

    public String getMname() {
        return mname;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public double getPrice() {
        return price;
    }

    public int getSoldNum() {
        return soldNum;
    }

    public String getAddress() {
        return address;
    }

    public double getDistance() {
        return distance;
    }

    public String getMerchantHeadImg() {
        return merchantHeadImg;
    }

    public void setMerchantHeadImg(String merchantHeadImg) {
        this.merchantHeadImg = merchantHeadImg;
    }

    public String getUserHeadImageUrl() {
        return userHeadImageUrl;
    }

    public String getVideoInfoAddress() {
        return videoInfoAddress;
    }

    public void setVideoInfoAddress(String videoInfoAddress) {
        this.videoInfoAddress = videoInfoAddress;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public double getMlong() {
        return mlong;
    }

    public double getMlat() {
        return mlat;
    }

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public Integer getRelationId() {
        return relationId;
    }

    public void setRelationId(Integer relationId) {
        this.relationId = relationId;
    }

    public Integer getVideoId() {
        return videoId;
    }

    public void setVideoId(Integer videoId) {
        this.videoId = videoId;
    }

    public boolean isCollectVideo() {
        return collectVideo;
    }

    public int getCollectVideoNum() {
        return collectVideoNum;
    }

    public String getMphone() {
        return mphone;
    }
}
