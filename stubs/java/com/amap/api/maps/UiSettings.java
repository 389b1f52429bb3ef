/** Stand-in for Amap's UiSettings (the served SDK renders nothing here): which map controls are on. */
package com.amap.api.maps;

public class UiSettings {
    /**
     * These are only stored, so no control ever appears, unlike on Amap's map.
     */
    private boolean compass, scaleControls, myLocationButton;

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}
