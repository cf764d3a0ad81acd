package linktop.bw.uis;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches exceptions no thread handled, writes each one to its own file in the app's "crash"
 * folder (external files dir, or the internal files dir when there is none), and then hands it on
 * to the handler that was installed before, so the process still ends as it would have.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Installs this handler as the default one. Calling it again only updates the context, so the
     * handler never hands a crash on to itself.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            saveCrashInfo(thread, ex);
        } catch (Throwable t) {
            // Logging the crash must never hide it.
            Log.e(TAG, "could not save the crash", t);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Returns the file written, or null when there is no context or no folder to write to.
     */
    private File saveCrashInfo(Thread thread, Throwable ex) throws IOException {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        if (mContext == null) {
            return null;
        }
        File dir = mContext.getExternalFilesDir("crash");
        if (dir == null) {
            dir = new File(mContext.getFilesDir(), "crash");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        Date now = new Date();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now);
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("time: " + time);
        pw.println("thread: " + thread.getName());
        pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")");
        pw.println();
        ex.printStackTrace(pw);
        pw.flush();

        File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now) + ".log");
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(sw.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return file;
    }
}
