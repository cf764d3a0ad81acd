package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatro.jdkids.R;

import linktop.bw.AppDriver;
import linktop.bw.CloudRule;
import linktop.bw.Journeys;
import linktop.bw.fragment.SettingFragment;
import linktop.bw.fragment.SettingsTab;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // a tall phone: every row of the list shows
public class MemberActivityTest {
    @Rule public final CloudRule cloud = new CloudRule();
    private final AppDriver app = new AppDriver();

    /** The phone's address book, with one contact. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME: row[i] = "Grandma Li"; break;
                    case ContactsContract.CommonDataKinds.Phone.NUMBER: row[i] = "13900000003"; break;
                    case "sort_key": row[i] = "G"; break;
                    case ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY: row[i] = "lk1"; break;
                    default: row[i] = 1; break;
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MemberActivity openMembers() {
        Journeys.homeWithWatch(app, cloud.server, "13800000001");
        SettingsTab.openRow(app, SettingFragment.ITEM_GUARDIAN);
        MemberActivity members = app.waitForScreen(MemberActivity.class);
        app.waitFor("the family list", () -> shows("13800000001"));
        return members;
    }

    private boolean shows(String text) {
        return AppDriver.findText(app.find(R.id.recycler_members), text) != null;
    }

    private void keyIn(int id, String text) {
        EditText field = (EditText) app.find(id);
        field.getText().replace(0, field.getText().length(), text);
    }

    private void invite(String number) {
        app.click(R.id.btn_invitation);
        keyIn(R.id.et_tel_num, number);
        app.click(R.id.btn_pos);
    }

    /** Waits for the invitation's result dialog, checks it and closes it. */
    private void invited(String number) {
        Dialog[] result = new Dialog[1];
        app.waitFor("the invitation result", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && AppDriver.texts(dialog.getWindow().getDecorView()).toString()
                        .contains(number + "  邀请成功")) {
                    result[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        result[0].dismiss();
        app.waitFor("the invited row", () -> shows(number));
    }

    @Test
    public void invitesByNumberAndCancelsTheInvitation() {
        Resources res = openMembers().getResources();

        invite("1390000000");
        assertEquals(res.getString(R.string.input_11phone), AppDriver.toast());
        keyIn(R.id.et_tel_num, "13800000001");
        app.click(R.id.btn_pos);
        assertEquals(res.getString(R.string.isGuardianship), AppDriver.toast());
        keyIn(R.id.et_tel_num, "13900000002");
        app.click(R.id.btn_pos);
        invited("13900000002");

        ViewGroup list = (ViewGroup) app.find(R.id.recycler_members);
        TextView cancel = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.findText(list.getChildAt(i), "13900000002") != null) {
                cancel = list.getChildAt(i).findViewById(R.id.tv_edit);
            }
        }
        assertEquals(res.getString(R.string.delete), cancel.getText().toString());
        cancel.performClick();
        app.settle();
        assertTrue(app.screenTexts().contains(res.getString(R.string.rm_Guardianship)));
        app.click(R.id.btn_pos);
        app.waitFor("the invitation gone", () -> !shows("13900000002"));
        assertTrue(shows("13800000001"));
    }

    @Test
    public void invitesFromThePhoneBookUpToSixMembers() {
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
        Resources res = openMembers().getResources();

        app.click(R.id.btn_invitation);
        app.click(R.id.btn_neu);
        SystemContactListActivity book = app.waitForScreen(SystemContactListActivity.class);
        ListView list = book.findViewById(R.id.contact_list);
        app.waitFor("the phone book", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        app.settle();
        app.click(R.id.btn_pos);
        app.waitForScreen(MemberActivity.class);
        invited("13900000003");

        for (String number : new String[]{"13900000004", "13900000005", "13900000006", "13900000007"}) {
            invite(number);
            invited(number);
        }
        app.click(R.id.btn_invitation);
        assertEquals(res.getString(R.string.invitations_is_full), AppDriver.toast());
        assertNull(AppDriver.dialog());
    }
}
