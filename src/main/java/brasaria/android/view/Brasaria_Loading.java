/*
 * Keeps at most one progress dialog at a time in a static field; showing a new one first dismisses
 * the old one.
 */
package brasaria.android.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one loading box the SDK shows while it waits for its server.
 */
public class Brasaria_Loading {

    private static ProgressDialog mDialog;

    @SuppressWarnings("deprecation")
    public static void show_Loading(Context ctx, String msg, boolean cancelable) {
        stop_Loading();
        mDialog = new ProgressDialog(ctx);
        mDialog.setMessage(msg);
        mDialog.setCancelable(cancelable);
        mDialog.show();
    }

    public static void stop_Loading() {
        if (mDialog != null) {
            // dismiss can throw when the dialog's window is already gone; that error is ignored
            // and the field is cleared anyway.
            try {
                mDialog.dismiss();
            } catch (Exception ignored) {
            }
            mDialog = null;
        }
    }
}
