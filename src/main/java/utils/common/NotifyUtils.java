/*
 * Plays the alert feedback the current account has enabled. notify reads the account's user id and
 * two boolean settings from SPUtils. It then vibrates with a short pattern, calls voice, or does
 * both. voice plays either the default notification sound or the tone at the saved index in the
 * notification ringtone list.
 */
package utils.common;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.zendatro.oauth.MiscUtil;

public class NotifyUtils {
    /**
     * 震动与铃声
     * @param context
     */
    public static void notify(Context context){
        if (context == null){
            // A null context does nothing; the other methods here have no such check.
            return;
        }
        //布尔值为true的话将会接收到通知
        String userid = SPUtils.getAccountString(context, "_userI");
        boolean SysSettingVib = SPUtils.getSysSetting(context, userid, "vibrate");
        boolean SysSettingVoice = SPUtils.getSysSetting(context, userid, "voice");
        if(SysSettingVib) {//是否需要设置震动
            // Android pattern: wait 100 ms, vibrate 200, pause 100, vibrate 200; false makes it
            // play once.
            long[] vibrate = new long[] { 100, 200, 100, 200 };
            Vibrate(context, vibrate, false);
        }
        if(SysSettingVoice) {//是否需要设置声音
            voice(context);
        }
    }

    /**调用 振动器vibrator的vibrate方法控制手机振动
     * 震动1.5秒
     */
    public static void vibrate(Context context){
        // 获取系统震动服务
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(1500); // 震动毫秒数

    }

    /**
     * 带震动节奏
     * @param context
     * @param pattern
     * @param isRepeat
     */
    public static void Vibrate(Context context, long[] pattern, boolean isRepeat) {
        Vibrator vib = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
        // Repeat index 1 loops from the first vibrate segment; -1 plays the pattern once.
        vib.vibrate(pattern, isRepeat ? 1 : -1);
    }

    /**
     * 播放当前账号设置的提示音
     * @param context
     */
    public static void voice(Context context) {

        String userid = SPUtils.getAccountString(context, "_userI");
        String number = MiscUtil.getNumber(userid);

        // Index 0 means the default sound. Any n > 0 selects list position n - 1, so a saved 3
        // plays the third tone.
        int currentIndex = (int) SPUtils.get(context,"ring_index_"+number,0);
        //在本地获取默认提示音,这里返回的是铃声而非铃声的uri
        if (currentIndex==0 ) {
            Ringtone mRingtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (null != mRingtone) mRingtone.play();
        }else {
            try {
                RingtoneManager mRingtoneManager = new RingtoneManager(context);
                mRingtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
                // The result is unused; this call loads the list that getRingtone(position) then
                // reads.
                mRingtoneManager.getCursor();
                Ringtone mRingtone =mRingtoneManager.getRingtone(currentIndex - 1);
                if (null != mRingtone) mRingtone.play();
            } catch (Exception e) {
                // Any failure here is only printed, and no sound plays.
                e.printStackTrace();
            }
        }

    }

}
