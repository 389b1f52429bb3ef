/*
 * Holds one province of the region list with its cities, and each city's area names.
 * getPickerViewText gives the wheel picker the province name as the label for the entry.
 */
package com.zendanor.app.ui.home.bean;

import com.xuexiang.xui.widget.picker.wheelview.interfaces.IPickerViewData;

import java.util.List;

/**
 * A province of assets/province.json with its cities and their areas, shown in the region picker.
 */
public class ProvinceInfo implements IPickerViewData {

    private String name;
    private List<City> city;

    public String getName() {
        return name;
    }

    /**
     * Returns the list as stored, and it may be null when the data has no cities.
     */
    public List<City> getCityList() {
        return city;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class City {
        private String name;
        /**
         * Areas are plain names, with no level below them.
         */
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
