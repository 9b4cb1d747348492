/*
 * Shows a login-choice dialog whose style, layout and view ids are all looked up by name through
 * Brasaria_GetResId against the shared Brasaria_Entry_Model.mActivity, so that activity must be
 * set before the dialog is built. onCreate inflates and binds the views, refreshes the locale when
 * Brasaria_LocaleUtils reports a mismatch, then wires the click listener. initListener depends on
 * initView having filled the fields first. Clicks hand control to the Brasaria_Account_Sea_Account
 * singleton, to a follow-on dialog or to Brasaria_Entry. dispatchKeyEvent swallows back, search
 * and menu presses and turns a released back key into a cancelled login.
 */
package brasaria.android.channels.sea.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.List;
import java.util.Locale;

import brasaria.android.channels.sea.account.Brasaria_Account_Sea_Account;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

/**
 * 选择登陆模式窗口
 */
public class Brasaria_Account_Sea_AccountDialog extends Dialog implements
		View.OnClickListener {
	private static final String Log_Tag = "Brasaria_Account_Sea_AccountDialog"
			+ "  ==>";

	private Button mQuickButton;
	private Button mLoginButton;
	private Button mRegistButton;
	private ImageView mFblogin;

	/**
	 * The context argument is passed to Dialog, but the theme id is resolved from
	 * Brasaria_Entry_Model.mActivity.
	 */
	public Brasaria_Account_Sea_AccountDialog(Context context) {
		super(
				context,
				Brasaria_GetResId
						.GetId(Brasaria_Entry_Model.mActivity,
								"brasaria_LoginDialog",
								"style"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		initView();
		Locale mLocale = Brasaria_LocaleUtils
				.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity,
				mLocale)) {
			Brasaria_LocaleUtils
					.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}
		initListener();
	}

	public void initView() {
		setContentView(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
				"brasaria_account_sea_accountdialog",
				"layout"));
		// Outside touches cannot dismiss the dialog, so the user leaves it through a button or the
		// back-key handling below.
		setCanceledOnTouchOutside(false);

		// 快速登陆
		mQuickButton = (Button) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity, "brasaria_sea_quicklogin",
				"id"));
		// 登陆
		mLoginButton = (Button) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity, "brasaria_sea_login",
				"id"));
		// 注册
		mRegistButton = (Button) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity, "brasaria_sea_regist",
				"id"));
		// Fb登陆
		mFblogin = (ImageView) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity, "brasaria_sea_fb_login",
				"id"));

	}

	public void initListener() {
		mQuickButton.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
		mRegistButton.setOnClickListener(this);
		mFblogin.setOnClickListener(this);
	}

	/**
	 * Views are matched by reference against the fields bound in initView. The quick, login and
	 * image branches set Brasaria_Entry.LoginFlag to 1, while the register branch leaves it
	 * unchanged.
	 */
	public void onClick(View v) {

		if (v == mQuickButton) {
			// 快速登陆
			Brasaria_Entry.LoginFlag = 1;
			Brasaria_Account_Sea_Account.getInstance().Login_TouristQuick();

		} else if (v == mLoginButton) {
			// 用户登陆
			Brasaria_Entry.LoginFlag = 1;
			// The singleton is asked to hide its dialog before the separate login dialog is
			// created on the shared activity and shown.
			Brasaria_Account_Sea_Account.getInstance().hideDialog();

			Brasaria_Account_Sea_LoginDialog mLoginDialog = new Brasaria_Account_Sea_LoginDialog(
					Brasaria_Entry_Model.mActivity);
			mLoginDialog.show();
		} else if (v == mRegistButton) {
			// 用户注册
			Brasaria_Account_Sea_Account.getInstance().hideDialog();

			Brasaria_Account_Sea_RegistDialog mRegistDialog = new Brasaria_Account_Sea_RegistDialog(
					Brasaria_Entry_Model.mActivity);
			mRegistDialog.show();
		} else if (v == mFblogin) {

			Brasaria_Entry.LoginFlag = 1;
			// When the stored user list has entries, only its first entry gets its user login flag
			// reset to 0 before the "Login" spread call runs.
			List<Brasaria_UserInfo> mUserList = Brasaria_UserInfo
					.getUserInfoList(Brasaria_Entry_Model.mActivity, true, false);
			Logs.i("info", "Login mUserList.size = " + mUserList.size());
			if (mUserList != null && mUserList.size() > 0) {
				Brasaria_UserInfo mUserInfo = mUserList.get(0);
				mUserInfo.setUserLoginFlag(0);
			}
			Brasaria_Account_Sea_Account.getInstance().hideDialog();

			Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
					.Brasaria_Channel_Spreads("Login");

		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On ACTION_UP, a back key reports login failure code 11 with the cancel string, hides the
		// dialog, then still falls through to super; search and menu are consumed outright. On
		// ACTION_DOWN or ACTION_MULTIPLE all three keys are consumed, so a back press never
		// reaches Dialog's own handling as a down event. Every other key goes to the default
		// dispatch.
		boolean isDown;
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// 返回键
				Brasaria_Statics
						.LoginFail(
								11,
								Brasaria_GetResId
										.GetString(
												Brasaria_Entry_Model.mActivity,
												"brasaria_LoginFail_Login_Cancel"));
				Brasaria_Account_Sea_Account.getInstance().hideDialog();
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
					|| event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				isDown = true;
				return isDown;
			}
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN
				|| event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
					|| (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
					|| (event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
				isDown = true;
				return isDown;
			}
		}

		isDown = super.dispatchKeyEvent(event);
		return isDown;
	}

}
