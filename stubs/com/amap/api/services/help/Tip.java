// Stand-in for the AMap SDK's Tip (com.amap.api.services.help): one suggested place.
package com.amap.api.services.help;

public class Tip {
    private final String name;
    private final String district;
    private final String adcode;

    Tip(String name, String district, String adcode) {
        this.name = name;
        this.district = district;
        this.adcode = adcode;
    }

    public String getName() {
        return name;
    }

    public String getDistrict() {
        return district;
    }

    /** Six-digit area code of the district. */
    public String getAdcode() {
        return adcode;
    }
}
