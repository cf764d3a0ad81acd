/*
 * Tracks connectivity: each CONNECTIVITY_ACTION broadcast recomputes the static connect flag from
 * the active network and, when the owning activity is a MainActivity, passes it on through
 * setInternetConnectState. Because the flag is static, every reader sees the result of the latest
 * broadcast.
 */
package linktop.bw.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AppCompatActivity;

import linktop.bw.activity.MainActivity;

public class NetWorkConnectionStateReceiver extends BroadcastReceiver {
    public static boolean connect;
    private AppCompatActivity mActivity;

    public NetWorkConnectionStateReceiver(AppCompatActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reset first, so a null active network leaves the state as disconnected.
        connect = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            connect = info.isAvailable();
        }

        if (mActivity != null) {
            if (mActivity instanceof MainActivity) {
                ((MainActivity) mActivity).setInternetConnectState(connect);
            }
        } else {
            // The static flag has already been updated by the time this throws.
            throw new IllegalArgumentException("NetWorkConnectionStateReceiver mActivity is *null*");
        }
    }

    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return filter;
    }
}
