/*
 * Keeps a process-wide cached list of alarm clocks for the current device and syncs it with the
 * server through AsyncTasks. get fetches the device's alarms on a background thread and converts
 * each DevAlarm to an AlarmClock, then replaces the cache on the main thread and reports to the
 * callback. The two post overloads convert AlarmClocks back to DevAlarms and upload them. mDevId
 * records which device the cache was loaded for, so getList hands out the cache only while that
 * still matches BearApplication.deviceId. addDevAlarm edits the cache locally; the one-argument
 * post uploads that edited cache, while the list overload uploads a given list and adopts it only
 * after a 200 status.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.csslibrary.CssHttpUtils;
import com.zendatro.csslibrary.DevAlarm;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import linktop.bw.activity.BearApplication;

import utils.objects.AlarmClock;

public class DevAlarmManager {
    /**
     * Lazily created singleton; destroy nulls it, so the next getInstance builds a fresh instance
     * with an empty cache and an empty mDevId.
     */
    private static DevAlarmManager sDevAlarmManager;
    /**
     * Never reassigned: updates clear and refill this same object, so a reference obtained from
     * getList sees later changes.
     */
    private final List<AlarmClock> list = new ArrayList<>();

    public static DevAlarmManager getInstance() {
        if (sDevAlarmManager == null) {
            sDevAlarmManager = new DevAlarmManager();
        }
        return sDevAlarmManager;
    }


    public void  get(final Context context, final OnDevAlarmResult onDevAlarmResult) {
        // Recording the device id before the request ties the cache to this device, and getList
        // starts returning the list from here on, even before the fetch completes.
        mDevId = BearApplication.deviceId;
        new AsyncTask<Void, Void, List<AlarmClock>>() {
            @Override
            protected List<AlarmClock> doInBackground(Void... params) {
                try {
                    List<DevAlarm> list = CssHttpUtils.getInstance(context).getDevAlarm(mDevId);
                    // An empty server list falls through to return null, the same as an exception,
                    // so the callback receives null rather than an empty list.
                    if (!list.isEmpty()) {
                        List<AlarmClock> result = new ArrayList<>();
                        for (DevAlarm alarm : list) {
                            result.add(AlarmClock.devAlarm2This(alarm));
                        }
                        return result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<AlarmClock> alarmClocks) {
                // Clearing before the null check means a failed or empty fetch leaves an empty
                // cache rather than the previous alarms.
                DevAlarmManager.this.list.clear();
                if (alarmClocks != null) {
                    DevAlarmManager.this.list.addAll(alarmClocks);
                }
                if (onDevAlarmResult != null) {
                    onDevAlarmResult.onGetResult(alarmClocks);
                }
                super.onPostExecute(alarmClocks);
            }
        }.execute();
    }

    /**
     * Uploads the cached list as it stands; the cache is not replaced afterwards because it is
     * already the source of the upload.
     */
    public void post(final Context context, final OnDevAlarmResult onDevAlarmResult) {
        new AsyncTask<Void, Void, CSSResult<Integer,Boolean>>() {
            @Override
            protected CSSResult<Integer, Boolean> doInBackground(Void... params) {
                List<DevAlarm> dA = new ArrayList<>();
                for (AlarmClock c : list) {
                    dA.add(AlarmClock.this2DevAlarm(c));
                }
                try {
                    // Only UnsupportedEncodingException is caught here; in that case null reaches
                    // onPostResult.
                    return CssHttpUtils.getInstance(context).devAlarm(BearApplication.deviceId, dA);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(CSSResult<Integer, Boolean> result) {
                if (onDevAlarmResult != null) {
                    onDevAlarmResult.onPostResult(result);
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    public void post(final Context context, final List<AlarmClock> list, final OnDevAlarmResult onDevAlarmResult) {
        new AsyncTask<Void, Void, CSSResult<Integer,Boolean>>() {
            @Override
            protected CSSResult<Integer, Boolean> doInBackground(Void... params) {
                List<DevAlarm> dA = new ArrayList<>();
                for (AlarmClock c : list) {
                    dA.add(AlarmClock.this2DevAlarm(c));
                }
                try {
                    return CssHttpUtils.getInstance(context).devAlarm(BearApplication.deviceId, dA);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(CSSResult<Integer, Boolean> result) {
                // The cache takes the uploaded list only on status 200, so it mirrors what the
                // server accepted.
                if (result.getStatus().intValue() == 200) {
                    updateList(list);
                }
                if (onDevAlarmResult != null) {
                    onDevAlarmResult.onPostResult(result);
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    public static void destroy() {
        sDevAlarmManager = null;
    }

    public List<AlarmClock> getList() {
        // Returns null before the first get (mDevId still empty) and after the app's device
        // changes, e.g. following a switch from device A to device B, until get is called for B.
        if ("".equals(mDevId) || !mDevId.equals(BearApplication.deviceId)) {
            return null;
        } else {
            return list;
        }
    }

    private String mDevId = "";

    /**
     * Duplicates are judged by AlarmClock.equals; a duplicate leaves the list unchanged and
     * returns false.
     */
    public boolean addDevAlarm(AlarmClock alarmClock) {
        boolean contains = list.contains(alarmClock);
        if (contains) {
            return false;
        } else {
            list.add(alarmClock);
            return true;
        }
    }

    /**
     * Replaces the entry at position; the duplicate check runs against the whole list, including
     * that entry, and position must be a valid index or remove throws IndexOutOfBoundsException.
     */
    public boolean addDevAlarm(int position, AlarmClock newAlarmClock) {
        boolean contains = list.contains(newAlarmClock);
        if (contains) {
            return false;
        } else {
            list.remove(position);
            list.add(position, newAlarmClock);
            return true;
        }
    }

    /**
     * Copies into the existing list rather than reassigning, keeping references from getList
     * valid.
     */
    private void updateList(List<AlarmClock> list) {
        this.list.clear();
        this.list.addAll(list);
    }


    private DevAlarmManager() {}

    /**
     * A class with empty default methods, so a caller overrides only the callback it needs.
     */
    public static class OnDevAlarmResult {
        protected void onPostResult(CSSResult<Integer,Boolean> result) {}
        protected void onGetResult(List<AlarmClock> alarmClock) {}
    }
}
