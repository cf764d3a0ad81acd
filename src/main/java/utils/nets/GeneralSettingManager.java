/*
 * Keeps an in-memory cache of general settings, each matched by its act value, and syncs it with a
 * remote service through CssHttpUtils. refreshGeneralSettings replaces the cache with the server's
 * list for the shared device id. setupGeneralSettings first puts one setting; only if that returns
 * 200 does uploadGeneralSettings fetch the device's full list, swap in the new entry and push the
 * whole list back, refreshing the cache on success. Network calls run in AsyncTask background
 * work, and the cache is only changed in onPostExecute on the main thread.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.csslibrary.CssHttpUtils;
import com.zendatro.csslibrary.GeneralSettingInf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;

import utils.common.LogUtils;

public class GeneralSettingManager {
    private static final String TAG = GeneralSettingManager.class.getSimpleName();

    private static GeneralSettingManager instance;

    private GeneralSettingManager() {
    }

    /**
     * Creates the single instance on the first call, without any locking.
     */
    public static GeneralSettingManager getInstance() {
        if (instance == null) instance = new GeneralSettingManager();
        return instance;
    }

    /**
     * Read by getGeneralSetting and replaced wholesale after a refresh or a successful upload.
     */
    private final List<GeneralSettingInf.GSobj> list = new ArrayList<>();

    /**
     * @return if null, then represents none setting bound to the act service
     */
    public GeneralSettingInf.GSobj getGeneralSetting(String act) {
        // Linear scan that returns the first entry whose act matches; an entry whose getAct
        // returns null throws a NullPointerException on equals, which is logged and skipped rather
        // than ending the search.
        for (GeneralSettingInf.GSobj gsObj : list) {
            try {
                if (gsObj.getAct().equals(act)) {
                    return gsObj;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public interface OnRefreshListener {
        void onRefreshFinished(GeneralSettingManager manager);
    }

    public void refreshGeneralSettings(Context context, OnRefreshListener listener) {
        new AsyncTask<Object, Object, List<GeneralSettingInf.GSobj>>() {

            @Override
            protected List<GeneralSettingInf.GSobj> doInBackground(Object... params) {
                List<GeneralSettingInf.GSobj> gSobjs = null;
                try {
                    // Uses the shared static deviceId rather than a parameter; a JSONException
                    // leaves gSobjs null.
                    gSobjs = CssHttpUtils.getInstance(context).synSettingFromCss(BearApplication.deviceId);
                    if (gSobjs == null) {
                        LogUtils.e(TAG, "synSettingFromCss null");
                    } else {
                        LogUtils.e(TAG, "synSettingFromCss gSobjs =" + Arrays.toString(gSobjs.toArray()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return gSobjs;
            }

            @Override
            protected void onPostExecute(List<GeneralSettingInf.GSobj> gsObjs) {
                // Clearing first means a failed or null fetch leaves the cache empty instead of
                // keeping the old settings; the listener receives the singleton itself.
                list.clear();
                if (gsObjs != null) list.addAll(gsObjs);
                if (listener != null) listener.onRefreshFinished(instance);
                super.onPostExecute(gsObjs);
            }
        }.execute();
    }


    public interface OnGeneralSettingsSetupResultListener {
        void onPutGeneralSetSuccess();

        void onPutGeneralSetFailed();

        void onGeneralSettingUploadSuccess();

        void onGeneralSettingUploadFailed();
    }

    public void setupGeneralSettings(Context context, String deviceId, GeneralSettingInf.GSobj gsObj, OnGeneralSettingsSetupResultListener listener) {
        new AsyncTask<Object, Object, CSSResult<Integer, String>>() {

            @Override
            protected CSSResult<Integer, String> doInBackground(Object... params) {
                CSSResult<Integer, String> cssResult;
                cssResult = CssHttpUtils.getInstance(context).putGeneralSet(deviceId, gsObj);
                if (cssResult != null) {
                    LogUtils.e(TAG, "setupGeneralSettings result code = " + cssResult.getStatus());
                    LogUtils.e(TAG, "setupGeneralSettings result resp = " + cssResult.getResp());
                } else {
                    LogUtils.e(TAG, "setupGeneralSettings cssResult null");
                }
                return cssResult;
            }

            @Override
            protected void onPostExecute(CSSResult<Integer, String> cssResult) {
                super.onPostExecute(cssResult);
                // A null result or any status other than 200 ends the flow here with
                // onPutGeneralSetFailed, so the upload step is not started.
                if (cssResult == null || cssResult.getStatus() != 200) {
                    if (listener != null) listener.onPutGeneralSetFailed();
                    return;
                }
                if (listener != null) listener.onPutGeneralSetSuccess();

                // Chained only after a successful put, so callers get onPutGeneralSetSuccess
                // before one of the two upload callbacks.
                uploadGeneralSettings(context, deviceId, gsObj, listener);
            }
        }.execute();
    }

    private void uploadGeneralSettings(Context context, String deviceId, GeneralSettingInf.GSobj gsObj, OnGeneralSettingsSetupResultListener listener) {
        new AsyncTask<Object, Object, Object[]>() {

            @Override
            protected Object[] doInBackground(Object... params) {
                CSSResult<Integer, String> cssResult;
                List<GeneralSettingInf.GSobj> gSobjs;
                try {
                    // Re-reads the device's current list so the upload sends every setting, not
                    // just the changed one; a null list is treated as empty.
                    gSobjs = CssHttpUtils.getInstance(context).synSettingFromCss(deviceId);
                    if (gSobjs == null) {
                        gSobjs = new ArrayList<>();
                    }

                    Iterator<GeneralSettingInf.GSobj> iterator = gSobjs.iterator();
                    while (iterator.hasNext()) {
                        GeneralSettingInf.GSobj temp = iterator.next();
                        // Removes only the first entry with the same act; the break is required
                        // because calling next() on this iterator after changing the list would
                        // throw ConcurrentModificationException.
                        if (temp.getAct().equals(gsObj.getAct())) {
                            gSobjs.remove(temp);
                            break;
                        }
                    }

                    // Appended at the end, so the changed setting moves to the last position: acts
                    // [a, b, c] with b updated are sent as [a, c, b].
                    gSobjs.add(gsObj);

                    cssResult = CssHttpUtils.getInstance(context).synSetting2Css(deviceId, gSobjs);
                    if (cssResult != null) {
                        LogUtils.e(TAG, "uploadGeneralSettings result code = " + cssResult.getStatus());
                        LogUtils.e(TAG, "uploadGeneralSettings result resp = " + cssResult.getResp());
                    } else {
                        LogUtils.e(TAG, "uploadGeneralSettings cssResult null");
                    }

                    // Both the upload result and the merged list are packed into one array because
                    // AsyncTask hands a single result to onPostExecute.
                    return new Object[]{cssResult, gSobjs,};
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object[] params) {
                // Null only after a JSONException, in which case no listener method is called.
                if (params == null) return;
                CSSResult<Integer, String> cssResult = (CSSResult<Integer, String>) params[0];
                List<GeneralSettingInf.GSobj> gSobjs = (List<GeneralSettingInf.GSobj>) params[1];
                if (cssResult != null && cssResult.getStatus() == 200) {
                    if (listener != null) listener.onGeneralSettingUploadSuccess();
                    // The cache becomes the merged list that was just uploaded, without fetching
                    // it again.
                    list.clear();
                    list.addAll(gSobjs);
                    LogUtils.e(TAG, "synSettingFromCss gSobjs =" + Arrays.toString(list.toArray()));
                } else {
                    if (listener != null) listener.onGeneralSettingUploadFailed();
                }
                super.onPostExecute(params);
            }
        }.execute();
    }


}
