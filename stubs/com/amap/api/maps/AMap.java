// Stand-in for the AMap SDK's AMap controller (com.amap.api.maps), which no registry serves.
// There is no map server or tile renderer here: the map keeps what the app puts on it (markers,
// circles, polylines, the camera, the listeners, the my-location source) and its MapView draws
// those on a plain background and turns taps into the listener calls.
// For tests: getMapScreenMarkers() and getShapes() list what is on the map, getCameraPosition()
// tells where it looks, getMyLocation() is the last fix the LocationSource delivered.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        /** Returns true when the click is consumed; otherwise the map centres on the marker. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        /** The whole window, or null to use the default frame around getInfoContents. */
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final float DEFAULT_ZOOM = 10f;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    // Markers and shapes are added from worker threads too (history drawing), hence copy-on-write.
    private final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
    private final List<Object> shapes = new CopyOnWriteArrayList<Object>();
    private volatile CameraPosition camera;
    private volatile OnMapClickListener mapClickListener;
    private volatile OnMarkerClickListener markerClickListener;
    private volatile OnInfoWindowClickListener infoWindowClickListener;
    private volatile InfoWindowAdapter infoWindowAdapter;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean sourceActive;
    private volatile Location myLocation;
    private volatile MyLocationStyle myLocationStyle;

    private final LocationSource.OnLocationChangedListener myLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                    redraw();
                }
            };

    AMap(MapView view) {
        this.view = view;
        camera = new CameraPosition(
                new LatLng(AMapLocationClient.latitude, AMapLocationClient.longitude), DEFAULT_ZOOM);
    }

    // ---- what the app calls ----

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Moves the camera at once. */
    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        redraw();
    }

    /** This stand-in has no animation: the camera is where it is asked to go as soon as this returns. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        redraw();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        shapes.add(circle);
        redraw();
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        shapes.add(polyline);
        redraw();
        return polyline;
    }

    /** Removes every marker, circle and line; the my-location dot stays. */
    public void clear() {
        markers.clear();
        shapes.clear();
        redraw();
    }

    public void setLocationSource(LocationSource source) {
        if (source == locationSource) {
            return;
        }
        deactivateSource();
        locationSource = source;
        activateSourceIfEnabled();
    }

    /** Turns the my-location layer on or off, activating or deactivating the LocationSource. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            activateSourceIfEnabled();
        } else {
            deactivateSource();
        }
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        redraw();
    }

    // ---- what a test reads ----

    /** The markers now on the map, oldest first. */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /** The circles and polylines now on the map, oldest first. */
    public List<Object> getShapes() {
        return new ArrayList<Object>(shapes);
    }

    /** The last fix the LocationSource reported, or null. */
    public Location getMyLocation() {
        return myLocation;
    }

    // ---- used by the overlays (Marker, Circle) ----

    /** Takes a marker or shape off the map. */
    public void remove(Object overlay) {
        if (!markers.remove(overlay)) {
            shapes.remove(overlay);
        }
        redraw();
    }

    /** The view of a marker's info window from the InfoWindowAdapter, or null when there is none. */
    public View infoWindowFor(Marker marker) {
        InfoWindowAdapter adapter = infoWindowAdapter;
        if (adapter == null) {
            return null;
        }
        View window = adapter.getInfoWindow(marker);
        return window != null ? window : adapter.getInfoContents(marker);
    }

    public void redraw() {
        view.postInvalidate();
    }

    // ---- used by MapView ----

    MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    /** A tap the view has resolved: on a marker's info window, on a marker, or on the map at a point. */
    void dispatchTap(Marker marker, boolean onInfoWindow, LatLng at) {
        if (marker != null && onInfoWindow) {
            OnInfoWindowClickListener listener = infoWindowClickListener;
            if (listener != null) {
                listener.onInfoWindowClick(marker);
            }
        } else if (marker != null) {
            OnMarkerClickListener listener = markerClickListener;
            if (listener == null || !listener.onMarkerClick(marker)) {
                moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }
        } else {
            OnMapClickListener listener = mapClickListener;
            if (listener != null) {
                listener.onMapClick(at);
            }
        }
    }

    void destroy() {
        deactivateSource();
        clear();
    }

    /** Like a map still loading, this activates the source once the main thread is free. */
    private void activateSourceIfEnabled() {
        if (myLocationEnabled && locationSource != null && !sourceActive) {
            sourceActive = true;
            final LocationSource source = locationSource;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (sourceActive && locationSource == source) {
                        source.activate(myLocationListener);
                    }
                }
            });
        }
    }

    private void deactivateSource() {
        if (sourceActive && locationSource != null) {
            sourceActive = false;
            locationSource.deactivate();
        }
    }
}
