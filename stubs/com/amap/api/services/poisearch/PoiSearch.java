// Stand-in for the AMap SDK's PoiSearch (com.amap.api.services.poisearch). The app implements its
// listener but never runs a search, so only the listener is here.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

public class PoiSearch {
    private PoiSearch() {
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
