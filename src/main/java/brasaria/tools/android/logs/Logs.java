package brasaria.tools.android.logs;

import android.util.Log;

/**
 * The SDK's log: info lines only while isShowLog is on, errors always.
 */
public class Logs {

    public static boolean isShowLog = true;

    public static void i(String tag, String msg) {
        if (isShowLog) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
