/*
 * Builds an alert from the given strings and routes its button presses to the listener. When tip
 * dialogs are turned off, it skips the alert and reports a confirm at once.
 */
package brasaria.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import brasaria.android.pay.Brasaria_GetResId;

/**
 * A tip with a title, a message, a confirm button and, when cancelable, a cancel button (back then
 * cancels too).
 */
public class Brasaria_Tip {

    public interface OnTipClickListener {
        void onClickConfirm();

        void onClickCancel();
    }

    private final Activity mActivity;
    private final boolean mCancelable;
    private final String mTitle;
    private final String mConfirmText;
    private final String mMsg;
    private final OnTipClickListener mListener;

    /** confirmText: the confirm button's label, null for the default one. */
    public Brasaria_Tip(Activity act, boolean cancelable, String title, String confirmText, String msg,
                        OnTipClickListener listener) {
        mActivity = act;
        mCancelable = cancelable;
        mTitle = title;
        mConfirmText = confirmText;
        mMsg = msg;
        mListener = listener;
    }

    public void show() {
        // With tips off, the listener hears confirm even for a cancelable tip, so callers get
        // confirm as the default outcome.
        if (!Brasaria_TipDialog.show) {
            mListener.onClickConfirm();
            return;
        }
        // A tip that isn't cancelable ignores back and outside touches, which leaves confirm as
        // the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle(mTitle).setMessage(mMsg)
                .setCancelable(mCancelable)
                .setPositiveButton(mConfirmText != null ? mConfirmText
                        : Brasaria_GetResId.GetString(mActivity, "brasaria_dialog_ok"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The listener is called without a null check, so it must be
                                // given.
                                mListener.onClickConfirm();
                            }
                        });
        // Only cancelable tips get a cancel button; pressing back reaches onCancel, so the
        // listener hears cancel either way.
        if (mCancelable) {
            builder.setNegativeButton(Brasaria_GetResId.GetString(mActivity, "brasaria_dialog_cancel"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mListener.onClickCancel();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mListener.onClickCancel();
                        }
                    });
        }
        builder.show();
    }
}
