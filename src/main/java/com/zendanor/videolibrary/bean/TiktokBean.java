/*
 * Mutable holder with public fields and no logic; callers fill and read it directly. Every field
 * type is a primitive, Integer or String, which keeps the whole object serializable for the
 * Bundle.
 */
package com.zendanor.videolibrary.bean;

import java.io.Serializable;

/**
 * One video page of the player: the video, its cover and the goods or uploader it belongs to.
 * Handed to PlayActivity in a Bundle as an ArrayList under "videoList", hence Serializable.
 */
public class TiktokBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after fields are added or
     * removed.
     */
    private static final long serialVersionUID = 1L;

    /** Product id, 0 when the video belongs to no product. */
    public int pId;
    public int videoId;
    /** Merchant id, 0 when none. */
    public int mId;
    /** 3 for a product video; anything else is a user's own video. */
    public int relationType;
    /** Id of the uploader the video belongs to; null when the server sends none. */
    public Integer relationId;
    /** The logged-in user's id, null when nobody is logged in. */
    public Integer uId;

    public boolean collectVideo;
    public int collectVideoNum;

    /** Distance to the shop in km. */
    public double distance;
    public double price;
    public double mLong;
    public double mLat;

    public String coverImgUrl;
    public String title;
    public String videoDownloadUrl;
    public String address;
    public String dynamicCover;
    public String merchantHeadImg;
    public String userHeadImageUrl;
    public String mPhone;
    /** Cover image shown before the video plays. */
    public String coverPath;
}
