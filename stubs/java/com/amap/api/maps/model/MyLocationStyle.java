/** Stand-in for Amap's MyLocationStyle (the served SDK renders nothing here): how the own position is shown. */
package com.amap.api.maps.model;

public class MyLocationStyle {
    private int type;

    public MyLocationStyle myLocationType(int locationType) {
        type = locationType;
        return this;
    }
}
