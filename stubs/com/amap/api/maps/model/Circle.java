// Stand-in for the AMap SDK's Circle (com.amap.api.maps.model), made by AMap.addCircle.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Circle {
    private final AMap map;
    private final CircleOptions options;
    private volatile boolean visible = true;

    public Circle(AMap map, CircleOptions options) {
        this.map = map;
        this.options = options;
    }

    public CircleOptions getOptions() {
        return options;
    }

    public void setCenter(LatLng center) {
        options.center(center);
        map.redraw();
    }

    public void setRadius(double radius) {
        options.radius(radius);
        map.redraw();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.redraw();
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        map.remove(this);
    }
}
