/*
 * Sends the app's version and package name to the given url on a worker thread, then compares the
 * version in the reply with the app's own on the UI thread. When the server's version is higher,
 * it sets the shared update flag and shows a dialog that can't be cancelled. Choosing "later"
 * clears the flag and resumes any login that was held back while the flag was set. With a forced
 * update the dialog only comes back again or calls the exit callback. onDestroy dismisses a
 * showing dialog and clears the flag.
 */
package brasaria.android.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * Asks the server for the current version {version, force, url}. When it is newer than the app, a
 * dialog offers the update (and "later", or "exit" when the update is forced); login waits meanwhile.
 */
public class UpdateManager {

    /**
     * Called when the player declines a forced update; the host decides how the game ends.
     */
    public interface UpdateCallback {
        void exit();
    }

    private final Activity mActivity;
    private final UpdateCallback mCallback;
    /**
     * The last dialog shown, kept so onDestroy can dismiss it; a forced re-show replaces it.
     */
    private AlertDialog mDialog;

    public UpdateManager(Activity activity, UpdateCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public void checkUpdate(String url) {
        JSONObject body = new JSONObject();
        try {
            body.put("version", Brasaria_Statics.getAppVersion(mActivity));
            body.put("packageName", mActivity.getPackageName());
        } catch (Exception e) {
            // If the body can't be built, no request is sent and the update flag is left as it
            // was.
            return;
        }
        // postAsync delivers the reply on the UI thread, so show() can build the dialog directly.
        Brasaria_Go_Http.postAsync(url, body, new Brasaria_Go_Http.Callback() {
            @Override
            public void onResult(JSONObject reply) {
                JSONObject data = reply == null ? null : reply.optJSONObject("data");
                // Only a reply whose code is 21000 and that carries a data object is used; a null
                // reply from an unreachable server also ends here without any dialog.
                if (data == null || reply.optInt("code") != 21000) {
                    Logs.i("info", "checkUpdate: no answer " + reply);
                    return;
                }
                // Example: server "1.2.10" against app "1.2.9" gives 10 - 9 > 0, so the update is
                // offered; equal versions show nothing.
                if (newer(data.optString("version"), Brasaria_Statics.getAppVersion(mActivity))) {
                    // Set before the dialog appears, so a login asked for while it shows can wait
                    // for done().
                    Brasaria_Statics.Brasaria_IsUpdate = true;
                    show(data.optBoolean("force"), data.optString("url"));
                }
            }
        });
    }

    public void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Clears the flag so it doesn't outlive the dismissed dialog.
        Brasaria_Statics.Brasaria_IsUpdate = false;
    }

    private String text(String name) {
        return Brasaria_GetResId.GetString(mActivity, name);
    }

    private void show(final boolean force, final String url) {
        AlertDialog.Builder b = new AlertDialog.Builder(mActivity)
                .setTitle(text("brasaria_update_title"))
                .setMessage(text(force ? "brasaria_update_force_msg" : "brasaria_update_msg"))
                .setCancelable(false)
                .setPositiveButton(text("brasaria_update_now"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opening the url can fail, for example when no app handles it; the error
                        // is logged and the dialog flow goes on.
                        try {
                            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            Logs.e("info", "update url " + url + ": " + e);
                        }
                        // A button press dismisses the dialog, which is why a forced update has to
                        // show it again.
                        if (force) {
                            show(true, url); // a forced update leaves only update or exit
                        } else {
                            done();
                        }
                    }
                })
                .setNegativeButton(text(force ? "brasaria_update_exit" : "brasaria_update_later"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (force) {
                                    // The flag stays set here, because the game is meant to leave
                                    // rather than log in.
                                    mCallback.exit();
                                } else {
                                    done();
                                }
                            }
                        });
        mDialog = b.show();
    }

    /** The update was left to the player: a login asked for meanwhile goes on now. */
    private void done() {
        Brasaria_Statics.Brasaria_IsUpdate = false;
        if (Brasaria_Statics.Brasaria_IsUpdate_Login) {
            Brasaria_Statics.Brasaria_IsUpdate_Login = false;
            Brasaria_Entry.getInstance(mActivity).Brasaria_Login();
        }
    }

    /** Dotted versions compared number by number; a missing part counts as 0. */
    static boolean newer(String server, String app) {
        // split takes a regex, so the dot is escaped; a bare "." would match every character.
        String[] s = server.split("\\.");
        String[] a = app.split("\\.");
        // Runs over the longer list, so "1.2" against "1.2.0" compares 0 with 0 in the third part
        // and returns false.
        for (int i = 0; i < Math.max(s.length, a.length); i++) {
            int d = num(s, i) - num(a, i);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    private static int num(String[] parts, int i) {
        try {
            // trim lets " 3" parse; a part such as "3-beta" fails to parse and counts as 0, so
            // "2.x" equals "2.0".
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
