/*
 * Shows a dialog that sends the user to this app's system settings page, and opens that page. The
 * two-argument overload builds and shows the dialog and routes its two buttons to a
 * caller-supplied callback. The boolean overload supplies a callback of its own: confirm opens
 * settings and cancel dismisses. It keeps the dialog in the static mSettingDialog so that both of
 * those callbacks can reach it.
 */
package com.meldelix.basic.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meldelix.basic.interfaces.BasicSDKSettingCallBackListener;
import com.meldelix.basicsdk.R;

public class UIHelper {

	/**
	 * Holds the dialog last shown by the boolean overload; each callback sets it back to null
	 * after dismissing, so a later tap does not dismiss twice.
	 */
	static Dialog mSettingDialog = null;

	public static Dialog showSettingDialog(final Activity act, boolean isCloseDialog) {

		BasicSDKSettingCallBackListener settingCallback = new BasicSDKSettingCallBackListener() {
			@Override
			public void onConfirm() {
				goAppSetting(act);
				// With isCloseDialog false, confirm opens settings but leaves the dialog showing
				// for when the user comes back; cancel dismisses in every case.
				if (isCloseDialog && null != mSettingDialog) {
					mSettingDialog.dismiss();
					mSettingDialog = null;
				}
			}

			@Override
			public void onCancel() {
			    if (null != mSettingDialog) {
                    mSettingDialog.dismiss();
                    mSettingDialog = null;
                }
			}
		};

		// The field is assigned once show has returned, and a button can only be tapped after
		// that, so the callbacks find it set.
		mSettingDialog = showSettingDialog(act, settingCallback);

		return mSettingDialog;
	}

	public static Dialog showSettingDialog(Activity act,
                                           BasicSDKSettingCallBackListener settingCallback) {
		Dialog mDialog = new Dialog(act);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		mDialog.setContentView(R.layout.mst_dialog_setting);
		// The back key and taps outside do not close the dialog; only the button callbacks can.
		mDialog.setCancelable(false);

		TextView txtTitle = (TextView) mDialog
				.findViewById(R.id.mst_layout_setting_title);
		// Each lookup is null-checked, so a layout without one of these views leaves that part
		// unset instead of throwing.
		if (txtTitle != null) {
			txtTitle.setText(R.string.permission_storage_settting_title);
		}

		ScrollView sv = (ScrollView) mDialog.findViewById(R.id.mst_tip_sv);
		if (sv != null) {
			TextView txtMsg = (TextView) sv
					.findViewById(R.id.mst_layout_setting_msg);
			if (txtMsg != null) {
				txtMsg.setText(R.string.permission_storage_settting_message);
			}
		}

		LinearLayout ll = (LinearLayout) mDialog.findViewById(R.id.mst_tip_ll);
		if (ll != null) {
			Button btnConfirm = (Button) ll.findViewById(R.id.mst_setting_confirm_btn);
			if (btnConfirm != null) {
				btnConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						settingCallback.onConfirm();
					}
				});
			}

			Button btnCancel = (Button) ll.findViewById(R.id.mst_setting_cancel_btn);
			if (btnCancel != null) {
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						settingCallback.onCancel();
					}
				});
			}
		}

		mDialog.show();
		return mDialog;
	}

	public static void goAppSetting(Activity act){
		String packageName = act.getPackageName();

		Intent intent = new Intent(
				android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The "package" scheme with this app's own package name points the details screen at this
		// app.
		Uri uri = Uri.fromParts("package", packageName, null);
		intent.setData(uri);
		act.startActivity(intent);
	}

}
