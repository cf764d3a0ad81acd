package utils.map;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap helpers for map markers.
 */
public class AMapServicesUtil {

	/**
	 * Scales the bitmap by the same factor on both sides. A null bitmap, or a factor of 1, gives
	 * the bitmap back as it is.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, float scale) {
		if (bitmap == null || scale == 1f) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
