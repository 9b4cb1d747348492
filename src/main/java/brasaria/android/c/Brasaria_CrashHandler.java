package brasaria.android.c;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

import brasaria.android.statistics.Brasaria_Statistics_Entry;

/**
 * Keeps an uncaught crash in the statistics store, so it goes out as a log after the next start,
 * then hands the crash on to the handler that was there before.
 */
public class Brasaria_CrashHandler implements Thread.UncaughtExceptionHandler {

    private static Brasaria_CrashHandler mInstance;
    private Thread.UncaughtExceptionHandler mDefault;
    private boolean mInstalled = false;
    private Context mContext;

    public static synchronized Brasaria_CrashHandler getInstance() {
        if (mInstance == null) {
            mInstance = new Brasaria_CrashHandler();
        }
        return mInstance;
    }

    /** Installs once; a later call only updates the context. */
    public synchronized void init(Context ctx) {
        // While the application attaches, its base context has no application context yet.
        Context app = ctx.getApplicationContext();
        mContext = app != null ? app : ctx;
        if (!mInstalled) {
            mInstalled = true;
            mDefault = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter trace = new StringWriter();
            ex.printStackTrace(new PrintWriter(trace));
            HashMap<String, Object> value = new HashMap<String, Object>();
            value.put("thread", thread.getName());
            value.put("crash", trace.toString());
            Brasaria_Statistics_Entry.getInstance().keepLog(mContext, "crash", "sdk-crash", value);
        } catch (Throwable e) {
            // keeping the crash must never hide it
        }
        if (mDefault != null) {
            mDefault.uncaughtException(thread, ex);
        }
    }
}
