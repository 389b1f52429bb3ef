/*
 * Read-only record of an uploaded video: its id, cover and picture address, and the
 * relationType/relationId pair that links it, the same pair Goods carries for videos.
 */
package com.zendanor.app.bean;

/**
 * One of a user's uploaded videos, as /webapp/video/getVideoListByUserId lists them; field names are the JSON keys.
 */
public class MyVideoList {

    private Integer id;
    private int relationType;
    private Integer relationId;
    private String pictureAddress;
    private String coverPath;

    public Integer getId() {
        return id;
    }

    public int getRelationType() {
        return relationType;
    }

    public Integer getRelationId() {
        return relationId;
    }

    public String getPictureAddress() {
        return pictureAddress;
    }

    public String getCoverPath() {
        return coverPath;
    }
}
