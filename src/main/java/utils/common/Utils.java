package utils.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Small app-wide lookups.
 */
public class Utils {

    private Utils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * @return the value of the application's manifest meta-data of that name, as text, or null
     * when it is not there
     */
    public static String getMetaValue(Context context, String metaKey) {
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData != null && metaData.containsKey(metaKey)) {
                Object value = metaData.get(metaKey);
                return value == null ? null : String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Translates a key through two parallel string arrays: the entry of localArray at the index
     * where originArray holds the key. A key not in originArray comes back unchanged.
     */
    public static String getLocalString(Context context, String key, int originArray, int localArray) {
        if (key == null) {
            return null;
        }
        String[] origin = context.getResources().getStringArray(originArray);
        String[] local = context.getResources().getStringArray(localArray);
        for (int i = 0; i < origin.length && i < local.length; i++) {
            if (key.equals(origin[i])) {
                return local[i];
            }
        }
        return key;
    }
}
