package linktop.bw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app's screens in Robolectric as a user meets them: launches an activity, lets the
 * main looper, its timers and the app's background threads run, and follows every activity that
 * the app starts (delivering results back to the one that asked for them).
 */
public class AppDriver {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, IntentForResult> requests = new HashMap<>();
    /** Intents the app started that name no activity of its own (camera, dialler, browser...). */
    public final List<Intent> outsideIntents = new ArrayList<>();
    /** Called with each activity when it comes up. */
    public Consumer<Activity> onScreen = activity -> { };

    public <T extends Activity> T launch(Class<T> cls) {
        return launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls));
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Intent intent) {
        Class<T> cls;
        try {
            cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(controller);
        onScreen.accept(controller.get());
        settle();
        return controller.get();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current(Class<T> cls) {
        Activity activity = current();
        if (!cls.isInstance(activity)) {
            throw new AssertionError("on " + (activity == null ? "no screen" : activity.getClass().getSimpleName())
                    + ", expected " + cls.getSimpleName() + "; toast: " + toast());
        }
        return (T) activity;
    }

    /** The phone's back key, pressed and let go on the top screen. */
    public void pressBackKey() {
        Activity top = current();
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Lets about a second and a half of app time pass. */
    public void settle() {
        run(Duration.ofMillis(1500), () -> false);
    }

    /** Lets app time pass until the condition holds; fails after the given app time. */
    public void waitFor(String what, Duration appTime, BooleanSupplier condition) {
        if (!run(appTime, condition)) {
            Activity activity = current();
            throw new AssertionError("timed out waiting for " + what + " on "
                    + (activity == null ? "no screen" : activity.getClass().getSimpleName()
                    + " " + texts(activity.getWindow().getDecorView()))
                    + "; latest toast: " + toast());
        }
    }

    public void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, Duration.ofSeconds(30), condition);
    }

    /** Waits until the given activity is on top. */
    public <T extends Activity> T waitForScreen(Class<T> cls) {
        waitFor(cls.getSimpleName(), () -> cls.isInstance(current()));
        return current(cls);
    }

    private boolean run(Duration appTime, BooleanSupplier condition) {
        long steps = Math.max(1, appTime.toMillis() / 50);
        for (long i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // Real time for the app's own threads (network, database) to make progress.
                Thread.sleep(4);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
        }
        return condition.getAsBoolean();
    }

    private void follow() {
        boolean changed = true;
        while (changed) {
            // Starts first: an activity that started another and finished at once is still the top.
            changed = startNext() || dropFinished();
        }
    }

    private boolean startNext() {
        Activity top = current();
        if (top == null) {
            return false;
        }
        List<IntentForResult> started = new ArrayList<>();
        IntentForResult next;
        while ((next = shadowOf(top).getNextStartedActivityForResult()) != null) {
            started.add(0, next);
        }
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        boolean changed = false;
        for (IntentForResult request : started) {
            Intent intent = request.intent;
            if (intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals(top.getPackageName())) {
                outsideIntents.add(intent);
                continue;
            }
            if (bringToFront(intent)) {
                changed = true;
                continue;
            }
            Activity below = current();
            ActivityController<? extends Activity> controller = build(delivered(intent));
            if (below != null && !below.isFinishing()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            controller.setup();
            stack.add(controller);
            requests.put(controller.get(), request);
            onScreen.accept(controller.get());
            changed = true;
        }
        return changed;
    }

    /** The intent as the system hands it over: a copy through a Parcel, so the started activity's
     * extras are its own objects, not the caller's. */
    private static Intent delivered(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(AppDriver.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /** A singleTask activity already running gets the intent through onNewIntent. */
    private boolean bringToFront(Intent intent) {
        int mode;
        try {
            mode = current().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new AssertionError("not in the manifest: " + intent.getComponent());
        }
        if (mode != android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK) {
            return false;
        }
        for (int i = 0; i < stack.size(); i++) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().getClass().getName().equals(intent.getComponent().getClassName())
                    && !controller.get().isFinishing()) {
                for (int j = stack.size() - 1; j > i; j--) {
                    stack.get(j).get().finish();
                }
                dropFinished();
                controller.newIntent(intent);
                onScreen.accept(controller.get());
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private ActivityController<? extends Activity> build(Intent intent) {
        try {
            Class cls = Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("the app started a class it doesn't have: " + intent, e);
        }
    }

    private boolean dropFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            Activity activity = controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            IntentForResult request = requests.remove(activity);
            if (!activity.isDestroyed()) {
                try {
                    controller.pause().stop().destroy();
                } catch (RuntimeException ignored) {
                    // An activity that is already half torn down.
                }
            }
            Activity back = current();
            if (back != null && request != null && request.requestCode >= 0) {
                shadowOf(back).receiveResult(request.intent, shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
            }
            if (wasTop && back != null && !back.isFinishing()) {
                stack.get(stack.size() - 1).restart().start().resume();
                onScreen.accept(back);
            }
            changed = true;
        }
        return changed;
    }

    /** The dialog that shows, if any. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        if (text == null && toast.getView() != null) {
            List<String> texts = texts(toast.getView());
            text = texts.isEmpty() ? null : String.join(" ", texts);
        }
        return text;
    }

    /** Clicks the view with this id on the dialog that shows, else on the current screen. */
    public void click(int id) {
        View view = find(id);
        if (!view.performClick()) {
            throw new AssertionError("nothing handles a click on " + view);
        }
        settle();
    }

    public void type(int id, String text) {
        View view = find(id);
        ((EditText) view).setText(text);
    }

    public View find(int id) {
        Dialog dialog = dialog();
        View view = dialog == null ? null : dialog.findViewById(id);
        if (view == null && current() != null) {
            view = current().findViewById(id);
        }
        if (view == null) {
            throw new AssertionError("no view " + org.robolectric.RuntimeEnvironment.getApplication()
                    .getResources().getResourceEntryName(id) + " on " + current());
        }
        return view;
    }

    /** The first TextView under root whose text is this, shown or not; null if there is none. */
    public static TextView findText(View root, String text) {
        return findText(root, text, false);
    }

    /** The first TextView under root that shows and whose text is this; null if there is none. */
    public static TextView findShownText(View root, String text) {
        return findText(root, text, true);
    }

    private static TextView findText(View view, String text, boolean shownOnly) {
        if (shownOnly && view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text, shownOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts that show under a view, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                out.add(text.getText().toString());
            } else if (text.getHint() != null && text.getHint().length() > 0) {
                out.add("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** What shows now: the screen's texts, then the dialog's. */
    public List<String> screenTexts() {
        List<String> out = new ArrayList<>();
        if (current() != null) {
            out.addAll(texts(current().getWindow().getDecorView()));
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            out.addAll(texts(dialog.getWindow().getDecorView()));
        }
        return out;
    }

    /** Draws the screen, and the dialog over it, into a PNG (needs native graphics). */
    public void screenshot(File file) throws IOException {
        View root = current().getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View box = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(110, 0, 0, 0));
            canvas.save();
            canvas.translate((width - box.getWidth()) / 2f, (height - box.getHeight()) / 2f);
            box.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
