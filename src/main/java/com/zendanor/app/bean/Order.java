/*
 * Holds an order's head (ids, code, name, time, merchant, price, status, item count) and its
 * product lines. Most head fields and the line list have setters, so an order can be built or
 * adjusted on the device. shId, createTime and merchantMobile have no setters and only come in
 * parsed. Each line carries its own status and may carry a BargainCfg together with how many cuts
 * have already been made.
 */
package com.zendanor.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * An order with its product lines, as the order lists answer it (and as kept under "order_detail"); field names are the JSON keys.
 */
public class Order {

    private Integer aid;
    private Integer shId;
    private String orderCode;
    private String orderName;
    private String createTime;
    private String merchantName;
    private String merchantMobile;
    private double price;
    /**
     * Boxed, so a missing status is null; compare with equals, or check for null before unboxing.
     */
    private Integer status;
    private int pnum;
    private boolean refund;
    /**
     * Starts as an empty list, but setProductStructList can replace it with any list, null
     * included.
     */
    private List<productStructList> productStructList = new ArrayList<>();

    public Integer getAid() {
        return aid;
    }

    public void setAid(Integer aid) {
        this.aid = aid;
    }

    public Integer getShId() {
        return shId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantMobile() {
        return merchantMobile;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setPnum(int pnum) {
        this.pnum = pnum;
    }

    public boolean isRefund() {
        return refund;
    }

    public void setRefund(boolean refund) {
        this.refund = refund;
    }

    public List<productStructList> getProductStructList() {
        return productStructList;
    }

    public void setProductStructList(List<productStructList> productStructList) {
        this.productStructList = productStructList;
    }

    /** One product line of an order; status is the line's own (refund) state. */
    public static class productStructList {
        private int oiId;
        private int pid;
        private String name;
        private String imgUrl;
        private String specJson;
        private double price;
        private int num;
        /**
         * Plain int, 0 when missing, unlike the order's boxed status.
         */
        private int status;
        /**
         * May be null when a line has no bargain setting; there is no setter, so only parsed data
         * fills it.
         */
        private BargainCfg bargainCfg;
        /**
         * Read together with bargainCfg: bargainCount 5 and alreadyBargainCount 2 leave 3 cuts.
         */
        private int alreadyBargainCount;

        public int getOiId() {
            return oiId;
        }

        public int getPid() {
            return pid;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getSpecJson() {
            return specJson;
        }

        public void setSpecJson(String specJson) {
            this.specJson = specJson;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public BargainCfg getBargainCfg() {
            return bargainCfg;
        }

        public int getAlreadyBargainCount() {
            return alreadyBargainCount;
        }
    }
}
