// Stand-in for the AMap SDK's GeocodeQuery (com.amap.api.services.geocoder): "where is this
// place", by name, in a city (a name or an area code).
package com.amap.api.services.geocoder;

public class GeocodeQuery {
    private final String locationName;
    private final String city;

    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName;
        this.city = city;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getCity() {
        return city;
    }
}
