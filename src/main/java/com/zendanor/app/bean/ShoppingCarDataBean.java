/*
 * Groups cart entries under one merchant and keeps selection at two levels: the group's select
 * flag and each entry's. Nothing here links the two, so code that ticks a group must tick every
 * entry itself, and the other way round. Only an entry's num and select can change, so a quantity
 * or a tick edited on screen is the only change an entry takes; everything else stays as received.
 */
package com.zendanor.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One merchant's group in the shopping cart, with its products and the on-screen selection; field names are the JSON keys.
 */
public class ShoppingCarDataBean {

    private String merchantName;
    private boolean select;
    /**
     * Starts empty, but setProductList may replace it, null included.
     */
    private List<DatasBean> productList = new ArrayList<>();

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public List<DatasBean> getProductList() {
        return productList;
    }

    public void setProductList(List<DatasBean> productList) {
        this.productList = productList;
    }

    /** One cart entry (cid is the cart entry's id). */
    public static class DatasBean {
        private int cid;
        private int pid;
        private String name;
        private String imgUrl;
        private String specJson;
        private double price;
        private int num;
        private boolean select;

        public int getCid() {
            return cid;
        }

        public int getPid() {
            return pid;
        }

        public String getName() {
            return name;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getSpecJson() {
            return specJson;
        }

        public double getPrice() {
            return price;
        }

        public int getNum() {
            return num;
        }

        /**
         * Takes any int, zero and negative numbers included; any limit is the caller's to enforce.
         */
        public void setNum(int num) {
            this.num = num;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
