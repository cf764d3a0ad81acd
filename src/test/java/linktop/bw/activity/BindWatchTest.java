package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.zendatro.jdkids.R;

import linktop.bw.AppDriver;
import linktop.bw.CloudRule;
import linktop.bw.Journeys;
import linktop.bw.uis.CustomRecyclerView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.common.SPUtils;
import utils.nets.HttpUtils;

/**
 * Binding a watch (by QR code, by id and key, following one bound by another account) and
 * setting the relation, against the stand-in cloud and the watches of its data file.
 */
@RunWith(RobolectricTestRunner.class)
public class BindWatchTest {
    private static final String SECOND_WATCH = "c1f0a2000002";
    private static final String SECOND_WATCH_QR = "WATCH:c1f0a2000002:H4T8P1";
    private static final String THIRD_WATCH = "c3e0a2000003";

    @Rule public final CloudRule cloud = new CloudRule();
    private final AppDriver app = new AppDriver();
    private final Context context = RuntimeEnvironment.getApplication();

    private void assertToast(int message) {
        assertEquals(context.getString(message), AppDriver.toast());
    }

    /** Taps the row of a list on the current screen that shows this text. */
    private void clickRow(String text) {
        View row = AppDriver.findShownText(app.current().getWindow().getDecorView(), text);
        assertNotNull("no row shows " + text, row);
        while (!(row.getParent() instanceof CustomRecyclerView)) {
            row = (View) row.getParent();
        }
        assertTrue(row.performClick());
        app.settle();
    }

    private void typeIn(int textInputLayout, String text) {
        ((TextInputLayout) app.find(textInputLayout)).getEditText().setText(text);
    }

    private String errorOf(int textInputLayout) {
        CharSequence error = ((TextInputLayout) app.find(textInputLayout)).getError();
        return error == null ? null : error.toString();
    }

    /** The relation the account has to the watch, as the cloud keeps it. */
    private String aliasAtCloud(String watch, String phone) throws Exception {
        String members = HttpUtils.newInstance(context).getFamilyMember(watch).getResp();
        return new JSONObject(members).getJSONObject("list").getString("jdbb_" + phone);
    }

    private void assertHomeWith(String watch, String relation, String phone) throws Exception {
        app.waitForScreen(MainActivity.class);
        assertEquals(watch, BearApplication.deviceId);
        assertEquals(relation, aliasAtCloud(watch, phone));
        assertEquals(relation, SPUtils.getUserNDevRelation(context, "jdbb_" + phone, watch, ""));
    }

    @Test
    public void qrCodeFromTheMoreTabBindsASecondWatch() throws Exception {
        String phone = "13900000001";
        Journeys.homeWithWatch(app, cloud.server, phone);
        app.click(R.id.tab4);
        clickRow(context.getString(R.string.add_dev));
        app.waitForScreen(AddNewDeviceActivity.class);

        Journeys.scanQr(app, Journeys.FIRST_WATCH_QR); // already this account's
        app.waitFor("the already-bound message", () -> context.getString(R.string.hasBind).equals(AppDriver.toast()));
        app.current(AddNewDeviceActivity.class);
        Journeys.scanQr(app, SECOND_WATCH_QR);
        app.waitForScreen(SetRelationActivity.class);
        app.click(R.id.cb_mom);
        app.click(R.id.btn_other);

        assertHomeWith(SECOND_WATCH, context.getString(R.string.mom), phone);
    }

    @Test
    public void trackListPlusBindsByIdAndKeyAfterRefusingBadInput() throws Exception {
        String phone = "13900000002";
        Journeys.homeWithWatch(app, cloud.server, phone);
        app.click(R.id.iv_add_item);
        app.waitForScreen(AddNewDeviceActivity.class);

        Journeys.scanQr(app, "WATCH:000000000000:NOSUCH");
        app.waitFor("the QR code error", () -> context.getString(R.string.error_qrcode).equals(AppDriver.toast()));
        app.current(AddNewDeviceActivity.class);

        app.find(R.id.radio1).performClick(); // checks the tab (a radio button has no click listener)
        app.settle();
        app.click(R.id.next);
        assertEquals(context.getString(R.string.insert_device_id_please), errorOf(R.id.et_devid));
        typeIn(R.id.et_devid, "PT300003");
        typeIn(R.id.et_akey, "Z2W6R5");
        app.click(R.id.next);
        assertEquals(context.getString(R.string.insert_akey_please), errorOf(R.id.et_akey));

        typeIn(R.id.et_akey, "Z2W6R5N8");
        app.click(R.id.next);
        app.waitForScreen(SetRelationActivity.class);
        app.click(R.id.cb_grandpa);
        app.click(R.id.btn_other);

        assertHomeWith(THIRD_WATCH, context.getString(R.string.grandpa), phone);
    }

    @Test
    public void aWatchBoundByAnotherAccountIsFollowedByQrCodeFromGuest() throws Exception {
        String binder = "13900000003";
        String follower = "13900000004";
        Journeys.binderThenFollower(app, cloud.server, binder, follower);

        Journeys.scanQr(app, Journeys.FIRST_WATCH_QR);
        Journeys.followWithTheBindersCode(app, cloud.server, binder);
        app.click(R.id.cb_grandma);
        app.click(R.id.btn_other);

        assertHomeWith(Journeys.FIRST_WATCH, context.getString(R.string.grandma), follower);
    }

    @Test
    public void aWatchBoundByAnotherAccountIsFollowedByIdAndKeyFromAddWatch() throws Exception {
        String binder = "13900000006";
        String follower = "13900000007";
        Journeys.binderThenFollower(app, cloud.server, binder, follower);
        app.click(R.id.tab4);
        clickRow(context.getString(R.string.add_dev));
        app.waitForScreen(AddNewDeviceActivity.class);

        app.find(R.id.radio1).performClick();
        app.settle();
        typeIn(R.id.et_devid, "PT300001");
        typeIn(R.id.et_akey, "K7Q2M9X4");
        app.click(R.id.next);
        Journeys.followWithTheBindersCode(app, cloud.server, binder);
        Journeys.chooseDad(app);

        assertHomeWith(Journeys.FIRST_WATCH, context.getString(R.string.dad), follower);
    }

    @Test
    public void customRelationIsCheckedThenNamesTheWatch() throws Exception {
        String phone = "13900000005";
        Journeys.register(app, cloud.server, phone);
        Journeys.scanQr(app, Journeys.FIRST_WATCH_QR);
        app.waitForScreen(SetRelationActivity.class);

        app.click(R.id.btn_other);
        app.type(R.id.editText1, "Big brother");
        app.click(R.id.btn_pos);
        assertToast(R.string.max_length_relation);
        app.type(R.id.editText1, "Uncle\u263a");
        app.click(R.id.btn_pos);
        assertToast(R.string.charIll);
        app.type(R.id.editText1, "Uncle");
        app.click(R.id.btn_pos);
        assertEquals("Uncle", ((TextView) app.find(R.id.tv_relation)).getText().toString());
        app.click(R.id.btn_other);

        assertHomeWith(Journeys.FIRST_WATCH, "Uncle", phone);
    }
}
