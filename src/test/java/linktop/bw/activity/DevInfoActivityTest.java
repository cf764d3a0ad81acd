package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zendatro.jdkids.R;

import java.util.List;

import linktop.bw.AppDriver;
import linktop.bw.CloudRule;
import linktop.bw.Journeys;
import linktop.bw.fragment.SettingFragment;
import linktop.bw.fragment.SettingsTab;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DevInfoActivityTest {
    @Rule public final CloudRule cloud = new CloudRule();
    private final AppDriver app = new AppDriver();

    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void showsTheWatchAndSendsARemoteUpgrade() throws Exception {
        Journeys.homeWithWatch(app, cloud.server, "13800000001");
        SettingsTab.openRow(app, SettingFragment.ITEM_DEV_MANAGEMENT);
        app.waitForScreen(DevManageActivity.class);
        app.click(R.id.dev_manage_code);
        DevInfoActivity info = app.waitForScreen(DevInfoActivity.class);

        ImageView qr = (ImageView) app.find(R.id.barcode_image);
        app.waitFor("the QR code", () -> qr.getDrawable() instanceof BitmapDrawable);
        assertEquals(Journeys.FIRST_WATCH_QR, decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        app.waitFor("the versions", () -> app.screenTexts().contains("PT30_V1.2.0"));
        List<String> texts = app.screenTexts();
        assertTrue(texts.toString(), texts.contains(Journeys.FIRST_WATCH));
        assertTrue(texts.toString(), texts.contains("14700000001"));

        app.click(R.id.tv_update);
        assertTrue(app.screenTexts().contains(info.getString(R.string.remote_upgrade)));
        app.click(R.id.btn_pos);
        app.waitFor("the upgrade command", () -> "命令下发成功".equals(AppDriver.toast()));
        assertTrue(cloud.server.lastCommand(Journeys.FIRST_WATCH, "smp_cfg").contains("gs_rmupdt"));
    }

    @Test
    public void theTrackMenuOpensItToo() {
        Journeys.homeWithWatch(app, cloud.server, "13800000001");
        SettingsTab.openTrackMenu(app);
        SettingsTab.clickPopup(app, R.id.tv_dev_qrcode);
        app.waitForScreen(DevInfoActivity.class);
        app.waitFor("the watch id", () -> app.screenTexts().contains(Journeys.FIRST_WATCH));
    }
}
