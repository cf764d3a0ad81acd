// Stand-in for the AMap SDK's GeocodeSearch (com.amap.api.services.geocoder), which no registry
// serves. There is no map server here; the answers are made from the input:
// - reverse geocoding gives the address "Lat 22.54321, Lng 114.05432" (5 decimals) for a point;
// - geocoding a name gives one point made from the name's hash (the same name, the same point),
//   between 20 and 30 degrees north and 110 and 120 degrees east, none for a blank name.
// The asynchronous calls answer on the main looper with code 1000 (AMapException.CODE_AMAP_SUCCESS),
// or with the AMapException's code when the query is unusable.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {
    /** Coordinate type of the map itself. */
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Blocking reverse geocoding. */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        LatLonPoint point = query == null ? null : query.getPoint();
        if (point == null || Math.abs(point.getLatitude()) > 90 || Math.abs(point.getLongitude()) > 180) {
            throw new AMapException("invalid point", AMapException.CODE_AMAP_INVALID_PARAMETER);
        }
        return new RegeocodeAddress(String.format(Locale.US, "Lat %.5f, Lng %.5f",
                point.getLatitude(), point.getLongitude()));
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = null;
                int code = AMapException.CODE_AMAP_SUCCESS;
                try {
                    result = new RegeocodeResult(getFromLocation(query));
                } catch (AMapException e) {
                    code = e.getErrorCode();
                }
                OnGeocodeSearchListener current = listener;
                if (current != null) {
                    current.onRegeocodeSearched(result, code);
                }
            }
        });
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
                String name = query == null ? null : query.getLocationName();
                if (!TextUtils.isEmpty(name) && name.trim().length() > 0) {
                    found.add(new GeocodeAddress(pointOf(name.trim())));
                }
                OnGeocodeSearchListener current = listener;
                if (current != null) {
                    current.onGeocodeSearched(new GeocodeResult(found), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private static LatLonPoint pointOf(String name) {
        int hash = name.hashCode();
        double lat = 20.0 + (hash & 0xFFFF) / 65535.0 * 10.0;
        double lng = 110.0 + ((hash >>> 16) & 0xFFFF) / 65535.0 * 10.0;
        return new LatLonPoint(Math.round(lat * 1e6) / 1e6, Math.round(lng * 1e6) / 1e6);
    }
}
