/*
 * Callback delivering a result code together with a list of GeofenceBean objects.
 */
package utils.interfaces;

import java.util.ArrayList;

import utils.objects.GeofenceBean;

public interface OnGetGeoResultListener {
    void onResult(int code,ArrayList<GeofenceBean> result);

}
