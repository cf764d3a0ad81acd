// Stand-in for the AMap SDK's Polyline (com.amap.api.maps.model), made by AMap.addPolyline.
package com.amap.api.maps.model;

public final class Polyline {
    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public PolylineOptions getOptions() {
        return options;
    }
}
