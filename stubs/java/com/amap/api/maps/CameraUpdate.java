/** Stand-in for Amap's CameraUpdate (the served SDK renders nothing here): a camera move to apply. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
