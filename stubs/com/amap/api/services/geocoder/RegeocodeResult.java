// Stand-in for the AMap SDK's RegeocodeResult (com.amap.api.services.geocoder): the address found
// for a point, handed to OnGeocodeSearchListener.onRegeocodeSearched.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
