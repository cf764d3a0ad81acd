package linktop.bw.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.jdkids.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import linktop.bw.AppDriver;
import linktop.bw.CloudRule;
import linktop.bw.Journeys;
import linktop.bw.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import utils.common.AudioUtils;
import utils.common.Config;
import utils.common.EmotionUtils;
import utils.db.SQLiteDBHelper;
import utils.nets.TimeLineServerTaskNew;

/** The chat tab: text, voice and emoticons to the watch, and the watch's voice messages. */
@RunWith(RobolectricTestRunner.class)
public class InteractiveFragmentTest {
    @Rule public final CloudRule cloud = new CloudRule();
    private final AppDriver app = new AppDriver();
    private final Application ctx = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void openChat() {
        main = Journeys.homeWithWatch(app, cloud.server, "13800000091");
        app.click(R.id.tab1);
    }

    private String column(String sql, String... args) {
        try (Cursor c = SQLiteDBHelper.getInstance(ctx).getReadableDatabase().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static boolean filled(String s) {
        return s != null && !s.isEmpty();
    }

    @Test
    public void sendsATextAndRefusesAnEmptyOne() {
        app.type(R.id.edit_input, "   ");
        app.click(R.id.send_text);
        assertEquals("发送内容不能为空", AppDriver.toast());

        app.type(R.id.edit_input, "hello watch");
        app.click(R.id.send_text);
        app.waitFor("the watch's token for the text", () -> filled(
                column("select sms_tk from table_timeline where text_msg=?", "hello watch")));
        assertTrue(app.screenTexts().contains("hello watch"));
        assertEquals("", ((EditText) app.find(R.id.edit_input)).getText().toString());
    }

    @Test
    public void recordsAVoiceMessageAndSendsIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.click(R.id.imageRecord);
        View press = app.find(R.id.btn_press);
        app.waitFor("the record button", press::isShown);

        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        app.waitFor("the recorder", () -> recorder() != null);
        // The host's microphone writes nothing: put what it would have recorded in its file.
        String path = shadowOf(recorder()).getOutputPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write("#!AMR\n".getBytes());
            out.write(new byte[150]);
        }
        // The fragment's countdown is a java.util.Timer: hold the button for 3.5 s of real time.
        Thread.sleep(3500);
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));

        String fn = new File(path).getName();
        app.waitFor("the uploaded voice message", () -> filled(
                column("select sms_tk from table_timeline where cmd='voice' and fn=?", fn)));
    }

    private InteractiveFragment chat() {
        return (InteractiveFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof InteractiveFragment).findFirst().get();
    }

    private MediaRecorder recorder() {
        try {
            Field f = InteractiveFragment.class.getDeclaredField("mediaRecorder");
            f.setAccessible(true);
            return (MediaRecorder) f.get(chat());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void insertsAnEmoticonIntoTheText() {
        app.click(R.id.iv_expression);
        // The <fragment> tag gives the emoticon grid (the fragment's root view) its own id.
        GridView grid = (GridView) app.find(R.id.fragment_expression);
        assertTrue(grid.isShown());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        app.settle();
        String code = EmotionUtils.getInstance().getCharList()[0];
        assertTrue(((EditText) app.find(R.id.edit_input)).getText().toString().contains(code));
    }

    @Test
    public void playsTheWatchsVoiceMessageDownloadingItFirst() throws Exception {
        String tk = cloud.server.watchEvent(Journeys.FIRST_WATCH, "hello_record");
        JSONObject extra = new JSONObject().put("title", "").put("description", "")
                .put("id", Journeys.FIRST_WATCH).put("cb", "1:hello_record:" + tk);
        ctx.sendBroadcast(cn.jpush.android.service.JPushMessageReceiver.newPushIntent(ctx, "", extra.toString()));
        File file = new File(Config.getAppFilePath(Config.recordPath, "rec_" + tk + ".amr"));
        app.waitFor("the recording's file", file::exists);
        app.waitFor("the recording in the chat", () -> textView(TimeLineServerTaskNew.getTextMsg("hello_record")) != null);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, Uri.parse(file.getPath())),
                new ShadowMediaPlayer.MediaInfo(3000, 0));

        // Gone from the phone (the chat reloads its rows as it does on a push): a tap fetches it
        // again with the download calls.
        assertTrue(file.delete());
        chat().refrshDataFromDB();
        app.settle();
        tapMessage(TimeLineServerTaskNew.getTextMsg("hello_record"));
        app.waitFor("the downloaded recording", file::exists);

        tapMessage(TimeLineServerTaskNew.getTextMsg("hello_record"));
        app.waitFor("the playing recording", () -> AudioUtils.mediaplayer().isPlaying());
        assertTrue(chat().isRecordPlaying());
    }

    private void tapMessage(String text) {
        View view = textView(text);
        while (view.getId() != R.id.ll_msg) {
            view = (View) view.getParent();
        }
        assertTrue(view.performClick());
        app.settle();
    }

    private TextView textView(String text) {
        return find(main.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
