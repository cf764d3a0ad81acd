/*
 * Abstract base for AsyncTasks that return CSSResult<Integer, V>. It keeps the context and
 * snapshots the application's deviceId when constructed.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import linktop.bw.activity.BearApplication;

public abstract class CSSResultAsyncTask<V> extends AsyncTask<String, Void, CSSResult<Integer, V>> {

    protected Context mContext;
    protected String mPid;

    public CSSResultAsyncTask(Context context) {
        mContext = context;
        // The id is read once here, so a later reassignment of the global id does not affect a
        // task that already exists.
        mPid = BearApplication.deviceId;
    }


}
