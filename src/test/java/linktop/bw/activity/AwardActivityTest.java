package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.zendatro.jdkids.R;

import java.time.Duration;

import linktop.bw.AppDriver;
import linktop.bw.CloudRule;
import linktop.bw.Journeys;
import linktop.bw.fragment.AwardCodeFragment;
import linktop.bw.fragment.AwardNormalFragment;
import linktop.bw.fragment.SettingFragment;
import linktop.bw.fragment.SettingsTab;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import utils.nets.HttpUtils;

@RunWith(RobolectricTestRunner.class)
public class AwardActivityTest {
    @Rule public final CloudRule cloud = new CloudRule();
    private final AppDriver app = new AppDriver();

    /**
     * The watch keeps its connection (the stand-in's tk_sn), so the normal fragment shows. A
     * target of 2 hearts and a wish, two taps, then the reward is redeemed and the task reset.
     */
    @Test
    public void aTargetIsSetHeartsAreAddedAndTheRewardIsRedeemed() throws Exception {
        Journeys.homeWithWatch(app, cloud.server, "13800001301");
        SettingsTab.openRow(app, SettingFragment.ITEM_AWARD);
        AwardActivity award = app.waitForScreen(AwardActivity.class);
        app.waitFor("the normal fragment", () -> !award.getSupportFragmentManager().getFragments().isEmpty());
        assertTrue(award.getSupportFragmentManager().getFragments().get(0) instanceof AwardNormalFragment);
        assertEquals("设置奖励与目标", text(R.id.btn_add_heart));

        setTarget(2, "Zoo");
        assertEquals("Zoo", text(R.id.tv_target_text));
        JSONObject stat = new JSONObject(HttpUtils.newInstance(award).getBonusStat(Journeys.FIRST_WATCH).getResp());
        assertEquals(2, stat.getInt("top"));

        app.click(R.id.btn_add_heart);
        app.click(R.id.btn_add_heart);
        assertEquals("兑换奖励", text(R.id.btn_add_heart));
        // The taps go to the cloud together, 3 s (wall clock) after the last one.
        app.waitFor("the hearts on the cloud", Duration.ofMinutes(10), () -> {
            try {
                return new JSONObject(HttpUtils.newInstance(award).getBonusStat(Journeys.FIRST_WATCH).getResp())
                        .getInt("cur") == 2;
            } catch (Exception e) {
                return false;
            }
        });

        app.click(R.id.btn_add_heart);
        app.click(R.id.btn_pos);
        app.waitFor("the reset", () -> "设置奖励与目标".equals(text(R.id.btn_add_heart)));
    }

    /** A target of 0 hearts or an empty wish keeps the dialog open with the code's message. */
    @Test
    public void aTargetNeedsHeartsAndAWish() {
        Journeys.homeWithWatch(app, cloud.server, "13800001302");
        SettingsTab.openRow(app, SettingFragment.ITEM_AWARD);
        AwardActivity award = app.waitForScreen(AwardActivity.class);
        app.waitFor("the normal fragment", () -> !award.getSupportFragmentManager().getFragments().isEmpty());

        app.click(R.id.btn_add_heart);
        ((TextInputLayout) app.find(R.id.et_taget)).getEditText().setText("Zoo");
        app.click(R.id.btn_pos);
        assertEquals("请设定目标爱心", AppDriver.toast());

        ((SeekBar) app.find(R.id.sb_target)).setProgress(3);
        TextInputLayout wish = (TextInputLayout) app.find(R.id.et_taget);
        ((EditText) wish.getEditText()).setText("");
        app.click(R.id.btn_pos);
        assertEquals("请输入愿望", String.valueOf(wish.getError()));
        assertTrue(AppDriver.dialog() != null);
    }

    /**
     * A watch that keeps no connection and takes commands by SMS shows the code fragment: the
     * target is stored, a heart goes to the watch by text after the send prompt, and a text the
     * radio reports failed is sent again from the retry prompt.
     */
    @Test
    public void anSmsWatchGetsItsHeartsByText() throws Exception {
        Journeys.homeWithWatch(app, cloud.server, "13800001303", Journeys.SMS_WATCH_QR);
        SettingsTab.openRow(app, SettingFragment.ITEM_AWARD);
        AwardActivity award = app.waitForScreen(AwardActivity.class);
        app.waitFor("the code fragment", () -> !award.getSupportFragmentManager().getFragments().isEmpty());
        assertTrue(award.getSupportFragmentManager().getFragments().get(0) instanceof AwardCodeFragment);

        setTarget(2, "Zoo");
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        app.click(R.id.btn_add_heart);
        // The prompt comes 3 s (wall clock) after the last tap.
        app.waitFor("the send prompt", Duration.ofMinutes(10), () -> AppDriver.dialog() != null
                && app.screenTexts().contains("邦邦熊将调用手机短信功能来更新手表的爱心数量，确定发送吗？"));
        app.click(R.id.btn_pos);
        app.waitFor("the text", () -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams sms = Journeys.radioReports(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertEquals("14700000005", sms.getDestinationAddress());
        assertEquals("love:1", sms.getText());

        assertTrue(app.screenTexts().contains("爱心奖励发送失败，是否重发？"));
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        app.click(R.id.btn_pos);
        assertEquals("love:1", Journeys.radioReports(app, android.app.Activity.RESULT_OK).getText());
        assertEquals("爱心奖励发送成功", AppDriver.toast());
    }

    /** Opens the target dialog, sets hearts and wish, confirms both dialogs. */
    private void setTarget(int hearts, String wish) {
        app.click(R.id.btn_add_heart);
        ((SeekBar) app.find(R.id.sb_target)).setProgress(hearts);
        ((TextInputLayout) app.find(R.id.et_taget)).getEditText().setText(wish);
        app.click(R.id.btn_pos);
        app.click(R.id.btn_pos);
        app.waitFor("the target on the screen", () -> "奖励爱心".equals(text(R.id.btn_add_heart)));
    }

    private String text(int id) {
        return ((TextView) app.find(id)).getText().toString();
    }
}
