// Stand-in for the AMap SDK's BitmapDescriptor (com.amap.api.maps.model): the image of a marker
// or a line texture, held either as a bitmap or as a drawable resource id.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resId;

    BitmapDescriptor(Bitmap bitmap, int resId) {
        this.bitmap = bitmap;
        this.resId = resId;
    }

    /** The bitmap this was made from, or null when it names a resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The drawable resource id this was made from, or 0. */
    public int getResId() {
        return resId;
    }
}
