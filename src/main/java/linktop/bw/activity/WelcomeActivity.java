/*
 * Splash screen that reads saved flags in onCreate and starts a host-port check on a background
 * thread. When the check returns, leaveWelcomeAct runs on the UI thread whatever its result,
 * unless the activity is destroyed. If privacy consent is missing, that method shows a consent
 * dialog and waits; agreeing saves the flag and calls it again. Once consent exists, it waits TIME
 * milliseconds, opens SpanlishActivity, MainActivity or SMSLoginActivity from the first-launch and
 * login flags, and finishes. onDestroy drops pending handler work and sets the flags that stop
 * late callbacks.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import cn.jpush.android.api.JPushInterface;

import com.zendatro.API.CSSApi;
import com.zendatro.jdkids.R;
import com.zendatro.oauth.MiscUtil;

import java.util.Locale;

import linktop.bw.uis.BaseDialog;

import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.common.UserHeadIconUtils;
import utils.objects.MyURLSpan;

public class WelcomeActivity extends AppCompatActivity{

    /**
     * Delay in milliseconds between consent being confirmed and the next screen opening.
     */
    private static int TIME = 2100;
    private boolean logoin = false;
    public static boolean isWelcomAtyFinished;
    private String value;
    private boolean first;
    private boolean isPrivateGrant;
    /**
     * Set in onDestroy; the UI-thread callback of the host-port check returns early when it is
     * true.
     */
    private boolean isDestory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getHostPorts();
        into();
    }

    private boolean checkExpireTime;
    boolean stopThere = false;
    /**
     * Message 0 only sets stopThere, and message 2 runs leaveWelcomeAct on the main looper.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                stopThere = true;
            } else if(msg.what == 2){
                leaveWelcomeAct();
            }
        }
    };

    @Override
    protected void onResume() {
        JPushInterface.onResume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending messages, including the delayed start posted in leaveWelcomeAct.
        handler.removeCallbacksAndMessages(null);
        // Pending work is removed before the reference is cleared, so the delayed navigation never
        // starts after destroy.
        handler = null;
        isWelcomAtyFinished = true;
        isDestory=true;
    }

    private void into(){
        // Both flags default to false when never saved; privacy_agreement is written by the
        // dialog's agree button.
        isPrivateGrant= (boolean) SPUtils.get(this,"privacy_agreement",false);
        first = (boolean) SPUtils.get(this,"isNewFirst_1",false);
        // Keeps the part of the saved account before the first "@", so "abc@x" gives "abc"; an
        // account without "@" is kept whole.
        value = SPUtils.getAccountString(this, "_userI").split("@")[0];
        LogUtils.e("WelcomeActivity","value:"+value);
        // The saved login flag is read only for a non-empty account part; otherwise the user
        // counts as logged out.
        if (!"".equals(value)) {
            logoin = (boolean) SPUtils.get(this, "isNewLogin", false);
        }else{
            logoin = false;
        }
        LogUtils.e("WelcomeActivity","logoin:"+logoin);
    }

    private void leaveWelcomeAct(){
        // Without consent, this shows the dialog and returns. Agree saves consent and calls this
        // method again, which then takes the navigation path; disagree finishes the activity.
        if(!isPrivateGrant){
            String privateMsg=getString(R.string.private_message_body);
            String protecSigns=getString(R.string.book_sign,getString(R.string.privacy_protection_instructions));
            String clauseSign=getString(R.string.book_sign,getString(R.string.software_license_agreement));
            // The two link texts are placed into the message, and lastIndexOf finds where each
            // ends up so that span covers exactly that text.
            String privateMgtag=String.format(Locale.getDefault(), privateMsg, protecSigns,clauseSign);
            SpannableString spannableString=new SpannableString(privateMgtag);
            int last_proteIndex=privateMgtag.lastIndexOf(protecSigns);
            int end_proteIndex=last_proteIndex+protecSigns.length();
            int last_clauseIndex=privateMgtag.lastIndexOf(clauseSign);
            int end_clauseIndex=last_clauseIndex+clauseSign.length();
            final String webTitle=getString(R.string.private_title);
            spannableString.setSpan(MyURLSpan.get(webTitle, "file:///android_asset/protection.html"), last_proteIndex, end_proteIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(MyURLSpan.get(webTitle, "file:///android_asset/licence.html"), last_clauseIndex, end_clauseIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            final BaseDialog baseDialog=new BaseDialog(this);
            baseDialog.setTitle(webTitle);
            baseDialog.setMessage(spannableString,true);
            baseDialog.setNegativeButton(getString(R.string.disagree), v -> {
                finish();
                baseDialog.dismiss();
            });
            baseDialog.setPositiveButton( getString(R.string.agree), v -> {
                isPrivateGrant=true;
                SPUtils.put(getBaseContext(),"privacy_agreement",isPrivateGrant);
                baseDialog.dismiss();
                leaveWelcomeAct();
            });
            return;
        }
        // first wins over login. A logged-in user opens MainActivity with "user" set to the
        // account part; anyone else opens SMSLoginActivity.
        handler.postDelayed(() -> {
            Intent in;
            if(first){
                in = new Intent(WelcomeActivity.this, SpanlishActivity.class);
            }else if(!first && logoin ){
                UserHeadIconUtils.newInstance(WelcomeActivity.this).doRandom();
                if(!"".equals(value)){
                    in = new Intent(WelcomeActivity.this, MainActivity.class);
                    in.putExtra("user", value);
                }else{
                    in = new Intent(WelcomeActivity.this, MainActivity.class);
                    String temp_u = SPUtils.getAccountString(this, "_userI");
                    String temp_p = SPUtils.getAccountString(this, MiscUtil.getNumber(temp_u)+"_passW");
                    in.putExtra("username",temp_u);
                    in.putExtra("psw",temp_p);
                }
            }else{
                in = new Intent(WelcomeActivity.this,SMSLoginActivity.class);
            }
            startActivity(in);
            // Slide animation for the switch, then this screen finishes.
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            finish();
        }, TIME);
    }

    private void getHostPorts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set when the thread starts; after a successful check the UI-thread callback sets
                // it back to false.
                stopThere = true;
                // Runs on a background thread; both outcomes then call leaveWelcomeAct on the UI
                // thread, unless the activity was destroyed first.
                checkExpireTime = CSSApi.checkHostports(getBaseContext(),false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches call leaveWelcomeAct, so the check result only decides
                        // whether stopThere is reset afterwards.
                        if(isDestory) return;
                        if(checkExpireTime){
                            leaveWelcomeAct();
                            stopThere = false;
                        } else{
                            if(isDestory) return;
                            leaveWelcomeAct();
                        }
                    }
                });
            }
        }).start();
    }

}
