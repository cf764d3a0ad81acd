/*
 * Abstract receiver for the "SleepSetSuc" broadcast: each matching intent calls the subclass's
 * received(), and the intent's extras are not passed on.
 */
package linktop.bw.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class  SleepSetReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		received();
	}

	public abstract void received();
	
	public IntentFilter getFilter(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("SleepSetSuc");
		return filter;
	}
}
