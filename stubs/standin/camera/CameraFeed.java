/*
 * Stand-in for the phone's camera, which a test host has not got: it holds the picture in front
 * of the lens right now. A test puts a picture there (for example a QR code drawn by
 * utils.common.BarcodeImage) with setPicture; the QR scanner (com.zxing.activity.CaptureActivity)
 * takes its frames from currentPicture, which is null while nothing is in front of the lens.
 */
package standin.camera;

import android.graphics.Bitmap;

public final class CameraFeed {
    private static volatile Bitmap sPicture;

    private CameraFeed() {
    }

    /**
     * Puts a picture in front of the lens; null takes it away.
     */
    public static void setPicture(Bitmap picture) {
        sPicture = picture;
    }

    /**
     * The frame the camera sees now, or null when there is nothing to see.
     */
    public static Bitmap currentPicture() {
        return sPicture;
    }
}
