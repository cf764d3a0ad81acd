package utils.common;

import android.os.Environment;

/**
 * Whether external storage (where recordings are kept) can be used.
 */
public class SDcardTools {

    private SDcardTools() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static boolean isHaveSDcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
