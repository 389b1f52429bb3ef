/*
 * Has only getters, so its values are never changed through this class. cfgId is boxed and may be
 * null, while the other fields default to zero.
 */
package com.zendanor.app.bean;

/**
 * A bargain setting of one SKU: the amount to cut off and in how many cuts; field names are the JSON keys.
 */
public class BargainCfg {

    private Integer cfgId;
    private int specId;
    private double bargainPrice;
    private int bargainCount;

    public Integer getCfgId() {
        return cfgId;
    }

    public int getSpecId() {
        return specId;
    }

    public double getBargainPrice() {
        return bargainPrice;
    }

    public int getBargainCount() {
        return bargainCount;
    }
}
