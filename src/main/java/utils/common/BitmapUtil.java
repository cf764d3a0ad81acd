package utils.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Head images kept in the app's image folder, one file per account number or device id
 * (Config.imagePath + name).
 */
public class BitmapUtil {

    private BitmapUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * @return the stored image of that name, or null when there is none or it cannot be decoded
     */
    public static Bitmap getBitmapFromSdCard(String name) {
        if (name == null || "".equals(name)) {
            return null;
        }
        File file = new File(Config.getAppFilePath(Config.imagePath, name));
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Stores the image under that name as PNG, replacing any earlier one.
     *
     * @return whether it was written
     */
    public static boolean saveBitmap(Bitmap bitmap, String name) {
        if (bitmap == null || name == null || "".equals(name)) {
            return false;
        }
        File file = new File(Config.getAppFilePath(Config.imagePath, name));
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
