/*
 * Asks the player to confirm leaving and then calls the SDK's exit routine. When tip dialogs are
 * turned off, it exits at once without asking.
 */
package brasaria.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;

/**
 * The SDK's exit confirmation: confirm -> the game's exit callback.
 */
public class Brasaria_Exit {

    private final Activity mActivity;
    private final int mTheme;

    /** theme: the dialog's theme, 0 for the default one. */
    public Brasaria_Exit(Activity act, int theme) {
        mActivity = act;
        mTheme = theme;
    }

    public void show() {
        // With tips off, leaving isn't confirmed: the exit runs straight away.
        if (!Brasaria_TipDialog.show) {
            Brasaria_Statics.exitGame();
            return;
        }
        // Cancel has no listener, so it only closes the dialog; a theme of 0 lets the builder use
        // the activity's default alert theme.
        new AlertDialog.Builder(mActivity, mTheme)
                .setMessage(Brasaria_GetResId.GetString(mActivity, "brasaria_exit_msg"))
                .setPositiveButton(Brasaria_GetResId.GetString(mActivity, "brasaria_dialog_ok"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Brasaria_Statics.exitGame();
                            }
                        })
                .setNegativeButton(Brasaria_GetResId.GetString(mActivity, "brasaria_dialog_cancel"), null)
                .show();
    }
}
