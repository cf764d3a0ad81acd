package utils.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Network helpers.
 */
public class NetUtils {

    private NetUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Opens the address in the user's browser.
     *
     * @throws android.content.ActivityNotFoundException when no app can show it
     */
    public static void openWebByBrowser(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        activity.startActivity(intent);
    }
}
