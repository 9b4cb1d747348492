/*
 * Runs the toast at once when called on the main thread; from any other thread it posts the toast
 * to the main looper, through the activity when it has one and through a new Handler otherwise.
 */
package brasaria.android.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a toast from any thread.
 */
public class Brasaria_Toast {

    public static void makeText(final Context ctx, final String text, final int duration) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, text, duration).show();
            }
        };
        // On other threads the toast is only queued, so it appears after this call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else if (ctx instanceof Activity) {
            ((Activity) ctx).runOnUiThread(show);
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
