/*
 * Read-only pair of a brand's id and name; the id may be null.
 */
package com.zendanor.app.bean;

/**
 * A brand of /webapp/brand/list; field names are the JSON keys.
 */
public class Brand {

    private Integer bId;
    private String bName;

    public Integer getbId() {
        return bId;
    }

    public String getbName() {
        return bName;
    }
}
