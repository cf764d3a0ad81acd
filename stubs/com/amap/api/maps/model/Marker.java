// Stand-in for the AMap SDK's Marker (com.amap.api.maps.model): a point on a map, made by
// AMap.addMarker. It holds its options and whether its info window is shown.
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

public final class Marker {
    private final AMap map;
    private final MarkerOptions options;
    private volatile boolean infoWindowShown;
    private volatile View infoWindow;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void setPosition(LatLng position) {
        options.position(position);
        map.redraw();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Shows the window, asking the map's InfoWindowAdapter for its view each time. */
    public void showInfoWindow() {
        infoWindow = map.infoWindowFor(this);
        infoWindowShown = true;
        map.redraw();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        infoWindow = null;
        map.redraw();
    }

    /** The view the adapter gave for the shown window, or null (the map then draws the title). */
    public View getInfoWindow() {
        return infoWindow;
    }

    /** Takes the marker off its map. */
    public void destroy() {
        infoWindowShown = false;
        map.remove(this);
    }
}
