/*
 * Forwards each matching broadcast, with its action and the fixed flags true and false, to the
 * owning MainActivity's detalAction, and drops it when there is no activity. getIntentFilter lists
 * the app-defined action strings this receiver is meant to be registered with.
 */
package linktop.bw.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import linktop.bw.activity.MainActivity;

public class MainReceiver extends BroadcastReceiver {

	private MainActivity mainAc;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction(); 
		if(mainAc!=null)
		mainAc.detalAction(intent,action, true, false);
	}
	
	public MainReceiver(MainActivity mainAc) {
		this.mainAc = mainAc;
	}
	
	public IntentFilter getIntentFilter(){
		IntentFilter filter = new IntentFilter();
		  //录音文件刷新
		filter.addAction("recordMessage");
        //远程倾听
		filter.addAction("remote_monitor");
		 //手机对讲
		filter.addAction("listenerMsg");
	    //conversation更新当前位置
		filter.addAction("locMessage");
	    //系统消息
		filter.addAction("systemMsg");	
		//等响应回复 
		filter.addAction("action_msg_feedback");
		//通知停止自动定位录音
		filter.addAction("refresh_or_stop_record");
		return filter;
	}
}
