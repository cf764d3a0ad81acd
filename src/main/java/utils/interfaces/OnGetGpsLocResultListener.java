/*
 * Callback delivering a result code together with one LocBean location.
 */
package utils.interfaces;

import utils.objects.LocBean;

public interface OnGetGpsLocResultListener {
    void onResult(int code, LocBean result);

}
