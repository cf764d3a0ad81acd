/*
 * One shared Timer: getInstanse hands out the same instance and marks it started, while cancel
 * stops it once and drops it so the next getInstanse call makes a new Timer.
 */
package utils.objects;

import java.util.Timer;

public class CmdTimer extends Timer{
	private static CmdTimer timer =null;
	private static boolean timerisStart = false;
	private CmdTimer(){
		
	}
	public static CmdTimer getInstanse(){
		if(timer==null){
			timer =new CmdTimer();
		}
		timerisStart= true;
		return timer;
	}
	@Override
	public void cancel() {
		if(timerisStart){
			super.cancel();
			timerisStart = false;
			timer = null;
		}
	}
}
