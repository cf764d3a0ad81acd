/*
 * Callback pair: downResult gives a Context, raw bytes and a UserInfo; upResult reports success as
 * a boolean.
 */
package utils.interfaces;

import android.content.Context;

import utils.objects.UserInfo;

public interface onGetInfoWithCssResultListenner {
    void downResult(Context context, byte[] data, UserInfo userInfo);
    void upResult(boolean isSuc);
}
