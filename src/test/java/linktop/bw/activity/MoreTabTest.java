package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.jdkids.R;


import linktop.bw.AppDriver;
import linktop.bw.CloudRule;
import linktop.bw.Journeys;
import linktop.bw.fragment.AboutAppFragment;
import linktop.bw.fragment.AccAndSecFragment;
import linktop.bw.fragment.MoreFragment;
import linktop.bw.fragment.PagerFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.common.SPUtils;

/** The More tab: add a watch, account and security, about and its web pages. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
    @Rule public final CloudRule cloud = new CloudRule();
    private final AppDriver app = new AppDriver();


    /** Home with a watch, then the More tab's row at this position. */
    private void openMoreRow(int position) {
        MainActivity main = Journeys.homeWithWatch(app, cloud.server, "13800000006");
        app.click(R.id.tab4);
        Fragment more = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MoreFragment).findFirst().get();
        RecyclerView rows = more.getView().findViewById(R.id.rv);
        assertEquals(3, rows.getChildCount());
        assertTrue(rows.getChildAt(position).performClick());
        app.settle();
    }

    private static <T extends Fragment> T hosted(Activity activity, Class<T> cls) {
        return ((MoreSetActivity) activity).getSupportFragmentManager().getFragments().stream()
                .filter(cls::isInstance).map(cls::cast).findFirst().get();
    }

    private static RecyclerView accountRows(Activity screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    @Test
    public void addWatchOpensAddNewDevice() {
        openMoreRow(0);
        app.waitForScreen(AddNewDeviceActivity.class);
    }

    @Test
    public void aNewNicknameIsSavedOnLeavingAndChangePasswordOpensTheCodeScreen() {
        openMoreRow(1);
        MoreSetActivity screen = app.waitForScreen(MoreSetActivity.class);
        AccAndSecFragment account = hosted(screen, AccAndSecFragment.class);
        assertTrue(app.screenTexts().contains(screen.getString(R.string.accAndSecurity)));

        // Change password passes the phone number on.
        accountRows(screen).getChildAt(3).performClick();
        app.settle();
        SMSFogortActivity forgot = app.waitForScreen(SMSFogortActivity.class);
        assertEquals("13800000006", forgot.getIntent().getStringExtra("number"));
        forgot.finish();
        app.waitForScreen(MoreSetActivity.class);

        // An empty nickname is refused with the code's message.
        accountRows(screen).getChildAt(1).performClick();
        app.settle();
        app.type(R.id.editText1, "");
        app.click(R.id.btn_pos);
        assertEquals(screen.getString(R.string.empty), AppDriver.toast());
        app.type(R.id.editText1, "Mum");
        app.click(R.id.btn_pos);
        assertTrue(app.screenTexts().contains("Mum"));
        assertTrue(account.getChangeInfo());

        // Back asks to save; saving uploads the account and returns to the home screen.
        app.click(R.id.text_left);
        assertNotNull(AppDriver.dialog());
        app.click(R.id.btn_pos);
        app.waitForScreen(MainActivity.class);
        assertTrue(screen.isFinishing());
        assertEquals(MoreSetActivity.UPDATE_INTERAC_SQUAR, shadowOf(screen).getResultCode());

        // The name was stored by the cloud: the screen shows it when opened again.
        Fragment more = ((MainActivity) app.current()).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MoreFragment).findFirst().get();
        ((RecyclerView) more.getView().findViewById(R.id.rv)).getChildAt(1).performClick();
        app.settle();
        app.waitForScreen(MoreSetActivity.class);
        app.waitFor("the stored nickname", () -> app.screenTexts().contains("Mum"));
    }

    @Test
    public void theHeadImageComesFromTheCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BearApplication.NEEDED_PERMISSIONS);
        openMoreRow(1);
        MoreSetActivity screen = app.waitForScreen(MoreSetActivity.class);
        AccAndSecFragment account = hosted(screen, AccAndSecFragment.class);

        accountRows(screen).getChildAt(0).performClick();
        app.settle();
        PopupWindow choose = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(choose.isShowing());
        choose.getContentView().findViewById(R.id.babyhead_btn_camera).performClick();
        app.settle();
        Intent camera = app.outsideIntents.get(app.outsideIntents.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        app.settle();
        ImageView head = screen.findViewById(R.id.img_head);
        Bitmap shown = ((BitmapDrawable) head.getDrawable()).getBitmap();
        assertEquals(120, shown.getWidth());
        assertEquals(120, shown.getHeight());
        assertTrue(account.getChangeInfo());
    }

    @Test
    public void signingOutUnbindsThePushAndOpensTheLogin() {
        openMoreRow(1);
        Context ctx = RuntimeEnvironment.getApplication();
        assertTrue(SPUtils.getBindPushBoolean(ctx));
        app.waitForScreen(MoreSetActivity.class);

        app.click(R.id.btn_signout);
        app.waitForScreen(SMSLoginActivity.class);
        assertFalse(SPUtils.getBindPushBoolean(ctx));
        assertEquals("", BearApplication.deviceId);
    }

    @Test
    public void signingOutWithoutTheCloudKeepsTheUserSignedIn() {
        openMoreRow(1);
        MoreSetActivity screen = app.waitForScreen(MoreSetActivity.class);
        com.zendatro.API.LTConfig.HOST = "127.0.0.1:1"; // the cloud is out of reach

        app.click(R.id.btn_signout);
        app.waitFor("the answer", () -> screen.getString(R.string.check_net).equals(AppDriver.toast()));
        assertTrue(SPUtils.getBindPushBoolean(RuntimeEnvironment.getApplication()));
        assertEquals(screen, app.current());
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePrivacyAndLicencePages() {
        openMoreRow(2);
        MoreSetActivity about = app.waitForScreen(MoreSetActivity.class);
        hosted(about, AboutAppFragment.class);
        assertTrue(((TextView) about.findViewById(R.id.tv_app_ver)).getText().toString().startsWith("For Android V"));

        // The website row opens the browser.
        app.click(R.id.view_item_1);
        assertEquals(Intent.ACTION_VIEW, app.outsideIntents.get(app.outsideIntents.size() - 1).getAction());

        int[] links = {R.id.tv_protection, R.id.tv_licence};
        String[] pages = {"file:///android_asset/protection.html", "file:///android_asset/licence.html"};
        for (int i = 0; i < links.length; i++) {
            TextView link = about.findViewById(links[i]);
            ClickableSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class);
            assertEquals(1, spans.length);
            spans[0].onClick(link);
            app.settle();
            MoreSetActivity web = app.waitForScreen(MoreSetActivity.class);
            assertTrue(web != about);
            hosted(web, PagerFragment.class);
            WebView page = web.findViewById(R.id.webView);
            assertEquals(pages[i], shadowOf(page).getLastLoadedUrl());
            app.click(R.id.text_left);
            assertEquals(about, app.waitForScreen(MoreSetActivity.class));
        }
    }
}
