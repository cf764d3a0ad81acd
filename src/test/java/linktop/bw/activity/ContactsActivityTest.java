package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.jdkids.R;

import linktop.bw.AppDriver;
import linktop.bw.CloudRule;
import linktop.bw.Journeys;
import linktop.bw.fragment.SettingFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The watch's contact list (white list), opened from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {
    @Rule public final CloudRule cloud = new CloudRule();
    private final AppDriver app = new AppDriver();
    private MainActivity main;

    @Before
    public void openContacts() {
        main = Journeys.homeWithWatch(app, cloud.server, "13800000093");
        open();
    }

    private void open() {
        app.click(R.id.tab2);
        String label = main.getResources().getStringArray(R.array.setting_list)[SettingFragment.ITEM_CONTACTS];
        View row = textView(label);
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        app.waitForScreen(ContactsActivity.class);
        // the progress dialog goes once the members are in
        app.waitFor("the members", () -> AppDriver.dialog() == null && textView(main.getString(R.string.mine_relation, "Dad")) != null);
    }

    private TextView textView(String text) {
        return AppDriver.findText(app.current().getWindow().getDecorView(), text);
    }

    /** The list row that shows this name. */
    private View row(String name) {
        View view = textView(name);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private void add(String name, String number) {
        app.click(R.id.text_right);
        app.type(R.id.et_name, name);
        app.type(R.id.et_tel_num, number);
        app.click(R.id.btn_pos);
    }

    @Test
    public void contactsAreAddedEditedDeletedAndSyncedToTheWatch() {
        add("Nana", "13900000001");
        add("Papa", "13900000002");
        assertTrue(app.screenTexts().contains("Papa"));

        row("Nana").findViewById(R.id.tv_edit).performClick();
        app.settle();
        app.type(R.id.et_tel_num, "13900000009");
        app.click(R.id.btn_pos);

        row("Papa").performLongClick();
        app.settle();
        app.click(R.id.btn_pos);
        assertFalse(app.screenTexts().contains("Papa"));

        app.click(R.id.btn_sync_list);
        app.waitFor("the synced list", () -> AppDriver.dialog() == null);

        // Read back from the cloud on a fresh screen.
        app.current().finish();
        app.waitForScreen(MainActivity.class);
        open();
        View nana = row("Nana");
        assertEquals(main.getString(R.string.phone, "13900000009"), ((TextView) nana.findViewById(R.id.tv_phone_num)).getText().toString());
        assertTrue(app.screenTexts().toString(), textView("Papa") == null);
    }

    @Test
    public void anEmptyNameIsRefusedWithTheCodesMessage() {
        add("", "13900000001");
        assertEquals(main.getString(R.string.empty), AppDriver.toast());
        assertTrue(AppDriver.dialog() != null);
    }

    @Test
    public void aNumberAlreadyListedIsNotAddedTwice() {
        add("Nana", "13900000001");
        add("Nini", "13900000001");
        assertEquals("该号码已存在", AppDriver.toast());
    }

    @Test
    public void nothingToSyncSaysTheListIsCurrent() {
        app.click(R.id.btn_sync_list);
        assertEquals("当前通讯录已是最新的", AppDriver.toast());
    }
}
