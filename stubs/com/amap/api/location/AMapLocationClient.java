// Stand-in for the AMap SDK's AMapLocationClient (com.amap.api.location), which no registry
// serves. There is no positioning here: the phone's position is a setting, the public static
// fields below (defaults from the system properties standin.phone.lat / standin.phone.lng).
// startLocation delivers that position to the listener on the main looper at once, then every
// interval of the option until stopLocation, or only once when the option says so.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class AMapLocationClient {
    /** Latitude the phone reports, in degrees. */
    public static volatile double latitude = Double.parseDouble(System.getProperty("standin.phone.lat", "22.54321"));
    /** Longitude the phone reports, in degrees. */
    public static volatile double longitude = Double.parseDouble(System.getProperty("standin.phone.lng", "114.05432"));
    /** Accuracy of the reported fix, in metres. */
    public static volatile float accuracy = 30f;
    /** 0 reports a good fix; any other value reports a failed fix with this error code. */
    public static volatile int errorCode = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocationListener current = listener;
            if (current != null) {
                current.onLocationChanged(currentFix());
            }
            if (option.isOnceLocation()) {
                started = false;
            } else if (started) {
                handler.postDelayed(this, option.getInterval());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        handler.post(report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation currentFix() {
        AMapLocation fix = new AMapLocation("lbs");
        fix.setErrorCode(errorCode);
        if (errorCode == 0) {
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setAccuracy(accuracy);
        }
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }
}
