// Stand-in for the AMap SDK's UiSettings (com.amap.api.maps): which map controls are shown.
// This stand-in draws no controls; it keeps the settings.
package com.amap.api.maps;

public final class UiSettings {
    private volatile boolean zoomControlsEnabled = true;
    private volatile boolean myLocationButtonEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
