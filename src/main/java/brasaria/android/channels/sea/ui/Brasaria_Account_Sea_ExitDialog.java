/*
 * Shows a confirmation dialog with a caller-supplied title and message: the confirm button
 * dismisses it and calls Brasaria_Statics.exitGame(), while the cancel button only dismisses it.
 * Both constructors apply the same no-title style looked up on the given context and block
 * outside-touch dismissal. Only the three-argument constructor stores a title and message for
 * onCreate to display.
 */
package brasaria.android.channels.sea.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;

/**
 * 退出窗口
 */
public class Brasaria_Account_Sea_ExitDialog extends Dialog {

	private Context mContext;
	private String mMsg;
	private String mTitle;

	public Brasaria_Account_Sea_ExitDialog(Context context, int theme) {
		super(
				context,
				Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle",
						"style"));
		this.mContext = context;
		setCanceledOnTouchOutside(false);
	}

	public Brasaria_Account_Sea_ExitDialog(Context context, String title,
			String msg) {
		super(
				context,
				Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle",
						"style"));
		this.mContext = context;
		setCanceledOnTouchOutside(false);
		this.mMsg = msg;
		mTitle = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_account_sea_layout_tip",
				"layout"));

		// The locale check runs against the shared Brasaria_Entry_Model.mActivity, while the
		// layout and view ids are resolved on mContext.
		Locale mLocale = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(
				Brasaria_Entry_Model.mActivity, mLocale)) {
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}
		
		TextView mTitleTextView = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_sea_tip_title", "id"));
		// An empty or null title keeps the layout's own title text.
		if (!TextUtils.isEmpty(mTitle) ) {
			mTitleTextView.setText(mTitle);
		}
		
		TextView mMsgTextView = (TextView) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_sea_tip_msg",
				"id"));

		// The message is set without a check, so with the two-argument constructor mMsg is null
		// and the message view ends up empty.
		mMsgTextView.setText(mMsg);
		mMsgTextView.setGravity(Gravity.CENTER_HORIZONTAL);

		Button confirm = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_sea_tip_confirm_btn", "id"));
		confirm.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {

				// The dialog closes before exitGame runs.
				Brasaria_Account_Sea_ExitDialog.this.dismiss();
				Brasaria_Statics.exitGame();
			}
		});
		// Both button labels are fixed strings set in code; they replace the layout's text and do
		// not follow the locale refresh above.
		confirm.setText("Thoát");

		Button cancel = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_sea_tip_cancel_btn", "id"));
		cancel.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Brasaria_Account_Sea_ExitDialog.this.dismiss();

			}
		});
		cancel.setText("Hủy");

	
	}

}
