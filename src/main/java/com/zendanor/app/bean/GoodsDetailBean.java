/*
 * Holds what a SKU picker needs: the spec rows with their values, and the SKU list. Each SKU is
 * keyed by its value names joined with commas, so picking Red in the colour row and XL in the size
 * row matches the SKU whose difference is "Red,XL". lowPrice and highPrice bound the product's
 * price range. Both lists start empty, never null, until they are filled.
 */
package com.zendanor.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A product's specifications and SKUs (the "simulatedDATA" object of the product detail answer); field names are the JSON keys.
 */
public class GoodsDetailBean {

    private String defaultImg;
    private double lowPrice;
    private double highPrice;
    /** The SKUs, one per combination of spec values. */
    private List<SkuList> difference = new ArrayList<>();
    /** The spec rows (e.g. colour, size), each with its values. */
    private List<SkuInfo> specifications = new ArrayList<>();

    public String getDefaultImg() {
        return defaultImg;
    }

    /**
     * The only setter in this type, so the default image can be replaced after parsing.
     */
    public void setDefaultImg(String defaultImg) {
        this.defaultImg = defaultImg;
    }

    public double getLowPrice() {
        return lowPrice;
    }

    public double getHighPrice() {
        return highPrice;
    }

    public List<SkuList> getDifference() {
        return difference;
    }

    public List<SkuInfo> getSpecifications() {
        return specifications;
    }

    /** One SKU: its value names joined by commas (e.g. "Red,XL"), price, stock and image. */
    public static class SkuList {
        private Integer id;
        private String difference;
        private double price;
        private Integer stock;
        private String imgUrl;

        public Integer getId() {
            return id;
        }

        public String getDifference() {
            return difference;
        }

        public double getPrice() {
            return price;
        }

        /**
         * Boxed; unboxing a missing stock throws NullPointerException, so check for null first.
         */
        public Integer getStock() {
            return stock;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }

    /** One spec row: its name and its values. */
    public static class SkuInfo {
        private String name;
        /**
         * Starts as an empty list, so a row with no values still yields a list.
         */
        private List<ValueList> item = new ArrayList<>();

        public String getName() {
            return name;
        }

        public List<ValueList> getItem() {
            return item;
        }
    }

    /** One value of a spec row. */
    public static class ValueList {
        /**
         * Only a name. A value's price, stock and image live on the SKU whose difference contains
         * this name.
         */
        private String name;

        public String getName() {
            return name;
        }
    }
}
