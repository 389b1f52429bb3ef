/*
 * Gson fills the private fields by reflection, so the class has no setters and the getters only
 * read. Keys missing from the JSON leave numbers at 0 and booleans at false.
 */
package com.zendanor.videolibrary.bean;

/**
 * One item of {@code /webapp/product/videoList}, parsed by Gson: a video with the goods or uploader
 * it belongs to. Field names are the JSON keys.
 */
public class Goods {
    /**
     * pid and mid are boxed, so a missing or null key leaves them null rather than 0.
     */
    private Integer pid;
    private Integer mid;
    private String imgUrl;
    private String name;
    private String videoInfoAddress;
    private double distance;
    private String address;
    private String merchantHeadImg;
    private double price;
    private String userHeadImageUrl;
    private double mlong;
    private double mlat;
    private int relationType;
    /**
     * Primitive here, so a missing value reads as 0, unlike TiktokBean's nullable relationId.
     */
    private int relationId;
    private int videoId;
    private boolean collectVideo;
    private int collectVideoNum;
    private String mphone;

    /** Product id, null for a video that belongs to no product. */
    public Integer getPid() {
        return pid;
    }

    /** Merchant id, null when none. */
    public Integer getMid() {
        return mid;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }

    public String getVideoInfoAddress() {
        return videoInfoAddress;
    }

    public double getDistance() {
        return distance;
    }

    public String getAddress() {
        return address;
    }

    public String getMerchantHeadImg() {
        return merchantHeadImg;
    }

    public double getPrice() {
        return price;
    }

    public String getUserHeadImageUrl() {
        return userHeadImageUrl;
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

    public int getRelationId() {
        return relationId;
    }

    public int getVideoId() {
        return videoId;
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
