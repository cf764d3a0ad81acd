/*
 * Shows the award screen, choosing between AwardNormalFragment and AwardCodeFragment according to
 * the state a connection check reports. onCreate starts an IsCMDLondConn task for the current
 * device with this activity as its listener, and getState then places the fragment that matches
 * the reported state. The chosen fragment is kept in a field so that back handling can let an
 * AwardCodeFragment finish itself instead of closing the activity.
 */
package linktop.bw.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zendatro.jdkids.R;

import linktop.bw.fragment.AwardCodeFragment;
import linktop.bw.fragment.AwardNormalFragment;
import linktop.bw.uis.ToastUtil;

import utils.cmd.IsCMDLondConn;
import utils.common.LogUtils;
import utils.common.PidJudgeUtils;
import utils.objects.ProfileBean;

public class AwardActivity extends BaseActivity implements IsCMDLondConn.onTcpState {
    /**
     * Null until getState places a fragment; doFinishActivity checks its type.
     */
    private Fragment fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_award);
        new IsCMDLondConn(this, BearApplication.deviceId, this).execute(new Integer[]{-10000});
        initToolbar();
    }

    private void initToolbar() {
        setToolbar(BaseActivity.TOOL_LEFT, BaseActivity.ICON_DEFAULT, BaseActivity.TEXT_DEFAULT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFinishActivity();
            }
        });
        setToolbar(BaseActivity.TOOL_CENTER, 0, getString(R.string.award), null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through doFinishActivity and returns false without calling super, so the
        // default back-key handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doFinishActivity();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void doFinishActivity() {
        // Until a fragment is placed, or while it is an AwardNormalFragment, the activity itself
        // finishes.
        if (fragment instanceof AwardCodeFragment) {
            ((AwardCodeFragment) fragment).finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is intentionally not saved
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void getState(Integer integer, String s) {
        // A transaction is begun for every state, but only "1", "0", "-1" and "-2" lead to a
        // commit; any other string places no fragment.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        switch (s) {
            case "1": {
                tcpLongc(ft);
                break;
            }
            case "0": {
                tcpnolongc(ft);
                break;
            }
            case "-1":
            case "-2":{
                noState(ft);
                if (s.equals("-2")) {
                    ToastUtil.show(mContext,R.string.netError1);
                }
                break;
            }
        }
    }

    private void tcpLongc(FragmentTransaction ft) {
        LogUtils.e("tcpLongc", "tcpLongc");
        fragment = new AwardNormalFragment();
        ft.replace(R.id.layout_fragment, fragment);
        // commitAllowingStateLoss lets the swap go through even if the callback arrives after
        // state has been saved, where commit would throw.
        ft.commitAllowingStateLoss();
    }

    private void tcpnolongc(FragmentTransaction ft) {
        LogUtils.e("tcpnolongc", "tcpnolongc");
        fragment = new AwardCodeFragment();
        ft.replace(R.id.layout_fragment, fragment);
        ft.commitAllowingStateLoss();
    }

    private void noState(FragmentTransaction ft) {
        // For states -1 and -2 the choice comes from local data. A missing profile counts as cmd
        // 1, so a device for which isAnHuiTel is false and that has no profile gets
        // AwardNormalFragment. A device for which isAnHuiTel is true, or one with cmd 0, gets
        // AwardCodeFragment.
        boolean isAnHui = PidJudgeUtils.isAnHuiTel(BearApplication.deviceId);
        ProfileBean profileBean = BearApplication.getInstance().getProfile(BearApplication.deviceId);
        int cmdType=1;
        if (profileBean!=null) {
            cmdType = profileBean.getCmd();
        }
        if (!isAnHui && cmdType!=0){
            fragment = new AwardNormalFragment();
        } else {
            fragment = new AwardCodeFragment();
        }
        // Uses add rather than replace, unlike the other two paths.
        ft.add(R.id.layout_fragment, fragment);
        ft.commitAllowingStateLoss();
    }
}
