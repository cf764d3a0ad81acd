/*
 * Declares operations on an AMap: moving the camera, adding a marker or polyline, and checking or
 * building a marker's info window for a MapActivity from a LocBean and an int type.
 */
package utils.interfaces;

import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;

import linktop.bw.activity.MapActivity;

import utils.objects.LocBean;

/**
 * 高德地图相关的操作
 */
public interface AMapOperationInterface {
    void animateCamera(AMap aMap, LatLng latLng, float scaling);

    Marker drawPoint(AMap aMap, LatLng latLng, int resId, boolean isGotoMapCenter);

    Polyline drawLine(AMap aMap, ArrayList<LatLng> latLngs);

    boolean isInfoWindowShow(AMap aMap, Marker marker);

    View showInfoWindow(MapActivity mapActivity, AMap aMap, int type, Marker marker, LocBean bean);
}
