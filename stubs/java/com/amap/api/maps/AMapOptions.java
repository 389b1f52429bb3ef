/** Stand-in for Amap's AMapOptions (the served SDK renders nothing here): options for a new map. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class AMapOptions {
    private CameraPosition camera;

    public AMapOptions camera(CameraPosition position) {
        camera = position;
        return this;
    }
}
