/*
 * Checks whether the GPS location provider is on and builds a dialog suggesting the user enable
 * it. The dialog's positive button dismisses it and opens the location settings screen, falling
 * back to the general settings screen when that cannot be opened.
 */
package utils.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.CompoundButton;

import com.zendatro.jdkids.R;

import linktop.bw.uis.BaseDialog;

public class GpsCheckUtils {
    /**
     * Only the GPS provider is checked; network-based location being on does not make this return
     * true.
     */
    public final static boolean isOPen(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS模块是否开启
        if (locationManager
                .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER))
        {
            return true;
        }
        return false;
    }

    public static void showSettingGpsDialog(final Context context) {
        final BaseDialog baseDialog = new BaseDialog(context);
        baseDialog.setTitle(R.string.comment);
        baseDialog.setMessage("您可以打开GPS开关，以便获取更精准手机定位！");
        baseDialog.setCheckBox("不再提示", new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        baseDialog.setNegativeButton(null);
        // Dismisses before navigating so the dialog does not stay behind the settings screen.
        baseDialog.setPositiveButton("去打开", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
                openGpsSettingUI(context);
            }
        });
    }

    private static void openGpsSettingUI(Context context) {
        // 打开定位设置页面，失败则打开系统设置页面
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK lets the activity start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // The same intent is reused with only its action swapped, so the NEW_TASK flag carries
            // over.
            intent.setAction(android.provider.Settings.ACTION_SETTINGS);
            try {
                // A second failure is swallowed, so no screen opens and nothing is reported.
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }
}
