/*
 * Declares a single call that turns a map coordinate into an address string with a given geocode
 * search object.
 */
package linktop.bw.controller;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;

public interface GeoInterface {
    public String searchAdr(GeocodeSearch geocoderSearch, LatLonPoint latLonPoint);
}
