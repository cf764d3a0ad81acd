// Stand-in for the AMap SDK's SmoothMoveMarker (com.amap.api.maps.utils.overlay): a marker that
// travels along a list of points. It keeps the points; startSmoothMove steps its marker from one
// point to the next on the main looper so that the whole trip takes the total duration.
package com.amap.api.maps.utils.overlay;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class SmoothMoveMarker {
    private final AMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LatLng> points = new ArrayList<LatLng>();
    private BitmapDescriptor descriptor;
    private int totalDurationSeconds = 10;
    private Marker marker;

    public SmoothMoveMarker(AMap map) {
        this.map = map;
    }

    /** The icon of the moving marker. */
    public void setDescriptor(BitmapDescriptor descriptor) {
        this.descriptor = descriptor;
        if (marker != null) {
            marker.getOptions().icon(descriptor);
        }
    }

    /** The path; the marker is put on the map at its first point. */
    public void setPoints(List<LatLng> newPoints) {
        stopMove();
        points.clear();
        points.addAll(newPoints);
        if (points.isEmpty()) {
            return;
        }
        if (marker == null) {
            marker = map.addMarker(new MarkerOptions().icon(descriptor).anchor(0.5f, 0.5f).position(points.get(0)));
        } else {
            marker.setPosition(points.get(0));
        }
    }

    /** Duration of the whole trip, in seconds. */
    public void setTotalDuration(int seconds) {
        totalDurationSeconds = seconds;
    }

    public void startSmoothMove() {
        stopMove();
        if (marker == null || points.size() < 2) {
            return;
        }
        long step = totalDurationSeconds * 1000L / (points.size() - 1);
        for (int i = 1; i < points.size(); i++) {
            final LatLng point = points.get(i);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    marker.setPosition(point);
                }
            }, step * i);
        }
    }

    /** Stops the marker where it is. */
    public void stopMove() {
        handler.removeCallbacksAndMessages(null);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    /** The moving marker, or null before setPoints. */
    public Marker getMarker() {
        return marker;
    }
}
