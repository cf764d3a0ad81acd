// Stand-in for the AMap SDK's LocationSource (com.amap.api.maps): what feeds the map its
// "my location" dot. AMap activates it when my-location is enabled and deactivates it when that is
// turned off or the map is destroyed.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
