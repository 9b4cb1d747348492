/*
 * Presents a login screen that combines account and password fields with quick login, register, an
 * image login button, a forgotten-password link and a back button, all resolved by name through
 * Brasaria_GetResId. Account login runs Login_onClick, which validates the input, shows a loading
 * box and calls Brasaria_LoginAuthority_Net.Login. The outcome comes back through
 * mLogin_Net_callback, which closes the loading box and, on success, fills, saves and reports the
 * user held in Brasaria_Entry_Model. The back button and a released back key both hide this screen
 * through the account singleton and show the login choice again.
 */
package brasaria.android.channels.sea.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_LoginAuthority_Net;
import brasaria.android.channels.sea.account.Brasaria_Account_Sea_Account;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_Sea_NewAccountDialog extends Dialog implements
		View.OnClickListener {

	private static final String Log_Tag = "Brasaria_Account_Sea_NewAccountDialog"
			+ "  ==>";

	private RelativeLayout mQuickButton;
	private Button mLoginButton;
	private RelativeLayout mRegistButton;
	private ImageView mFblogin;

	private EditText mAccount_edit;
	private EditText mPwd_edit;

	private TextView mForgetPassword;

	private Button mBack;

	/**
	 * mContext is stored here and used later for the network client, toasts, loading box and
	 * callback; the theme itself is resolved from Brasaria_Entry_Model.mActivity.
	 */
	public Brasaria_Account_Sea_NewAccountDialog(Context context) {
		super(context, Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
				"brasaria_LoginDialog", "style"));
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		setContentView(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
				"brasaria_account_sea_layout_newauth",
				"layout"));
		setCanceledOnTouchOutside(false);
		Locale mLocale = Brasaria_LocaleUtils
				.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity,
				mLocale)) {
			Brasaria_LocaleUtils
					.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}
		initView();
		initListener();
	}

	private Context mContext;
	/**
	 * mPwd and mAccount hold the values captured at submit, so LoginSuccess saves the password
	 * that was typed when login was pressed, even if the field changes while the request runs.
	 */
	private String mPwd;
	private String mAccount;

	// 网盟小号登陆接口
	private Brasaria_LoginAuthority_Net mLoginAuthority_Net;

	private void initView() {

		// 网盟用户接口
		mLoginAuthority_Net = new Brasaria_LoginAuthority_Net(mContext,
				mLogin_Net_callback);

		mQuickButton = (RelativeLayout) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity, "brasaria_newauth_quicklogin",
				"id"));

		mLoginButton = (Button) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity, "brasaria_newauth_login",
				"id"));

		mRegistButton = (RelativeLayout) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity, "brasaria_newauth_regist",
				"id"));

		mFblogin = (ImageView) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity, "brasaria_sea_fb_login",
				"id"));

		mAccount_edit = (EditText) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_newauth_user_editText", "id"));
		mPwd_edit = (EditText) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_newauth_pwd_editText", "id"));
		mBack = (Button) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity, "brasaria_sea_newauth_back",
				"id"));

		mForgetPassword = (TextView) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_forget_password",
				"id"));

	}

	private void initListener() {

		mQuickButton.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
		mRegistButton.setOnClickListener(this);
		mFblogin.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mForgetPassword.setOnClickListener(this);
	}

	public void onClick(View v) {
		// Quick login dismisses this dialog right away, whereas account login leaves it open until
		// the network callback answers.
		if (v == mQuickButton) {
			// 快速登陆
			Brasaria_Entry.LoginFlag = 1;
			Brasaria_Account_Sea_Account.getInstance().Login_TouristQuick();
			dismiss();
		} else if (v == mLoginButton) {
			// 用户登陆
			Brasaria_Entry.LoginFlag = 1;
			Login_onClick();
		} else if (v == mRegistButton) {
			// 用户注册
			Brasaria_Account_Sea_Account.getInstance().HideNewUser();

			Brasaria_Account_Sea_RegistDialog mRegistDialog = new Brasaria_Account_Sea_RegistDialog(
					Brasaria_Entry_Model.mActivity, true);
			mRegistDialog.show();
		} else if (v == mFblogin) {
			// fb登陆
			Brasaria_Entry.LoginFlag = 1;
			// When the stored user list has entries, only the first gets its login flag reset to
			// 0. Both hideDialog and HideNewUser are then called on the singleton before the
			// "Login" spread call.
			List<Brasaria_UserInfo> mUserList = Brasaria_UserInfo
					.getUserInfoList(Brasaria_Entry_Model.mActivity, true, false);
			Logs.i("info", "Login mUserList.size = "
					+ mUserList.size());
			if (mUserList != null && mUserList.size() > 0) {
				Brasaria_UserInfo mUserInfo = mUserList.get(0);
				mUserInfo.setUserLoginFlag(0);
			}
			Brasaria_Account_Sea_Account.getInstance().hideDialog();
			Brasaria_Account_Sea_Account.getInstance().HideNewUser();
			Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
					.Brasaria_Channel_Spreads("Login");
		} else if (v == mForgetPassword) {
			Brasaria_Account_Sea_Webview mWebview = new Brasaria_Account_Sea_Webview(
					Brasaria_Entry_Model.mActivity,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			// The page address is the user_url from the init data with
			// "/sdk/forgetPwd.do?jsonStr={}" appended, shown in a full-screen translucent web view
			// over the shared activity.
			mWebview.show_webview(Brasaria_Entry_Model.getInstance().netInitData
					.getUser_url() + "/sdk/forgetPwd.do" + "?jsonStr={}");
		} else if (v == mBack) {
			// The back button hides this screen and shows the login choice again, the same path as
			// a released back key.
			Brasaria_Account_Sea_Account.getInstance().HideNewUser();
			// 上一步
			Brasaria_Account_Sea_Account.getInstance().SwichLogin_Show();
		}

	}

	/**
	 * 小号登陆
	 */
	private void Login_onClick() {
		mPwd = mPwd_edit.getText().toString();
		mAccount = mAccount_edit.getText().toString();

		// An empty field, as judged by Brasaria_Statics.IsNull, shows an error toast and stops
		// before any network call.
		if (Brasaria_Statics.IsNull(mPwd) || Brasaria_Statics.IsNull(mAccount)) {
			Brasaria_Toast.makeText(
					mContext,
					Brasaria_GetResId.GetString(mContext,
							"brasaria_dialog_login_up_error"), Toast.LENGTH_SHORT);
			return;
		}

		// 账号和密码只允许单字节字符
		if (mPwd.length() != mPwd.getBytes().length
				|| mAccount.length() != mAccount.getBytes().length) {
			// Comparing the character count with the default-charset byte count rejects any
			// multi-byte character. With UTF-8, "abc" gives 3 and 3 and passes, while "é" gives 1
			// and 2 and is rejected.
			Brasaria_Toast.makeText(
					mContext,
					Brasaria_GetResId.GetString(mContext,
							"brasaria_tip_account_notchinese_error"),
					Toast.LENGTH_SHORT);
			return;
		}

		// The loading box stays up until the callback closes it in either LoginSuccess or
		// LoginFail.
		showLoading();
		Logs.i("info", "  mAccount = " + mAccount);
		mLoginAuthority_Net.Login(mAccount, mPwd);

	}

	// 显示等待框
	private void showLoading() {
		Brasaria_Loading.show_Loading(mContext, Brasaria_GetResId.GetString(
				mContext, "brasaria_net_login_loading"), false);
	}

	// 隐藏等待框
	private void CloseLoading() {
		Brasaria_Loading.stop_Loading();
	}

	private Brasaria_LoginAuthority_Net.Login_Net_callback mLogin_Net_callback = new Brasaria_LoginAuthority_Net.Login_Net_callback() {

		// The steps run in this order: record login type 0, close the loading box, dismiss, show
		// the success toast, then extract the nested "userInfo" object. If that key is missing,
		// failure code 10 is reported and nothing is saved.
		public void LoginSuccess(int flag, String token, JSONObject userinfo) {
			Brasaria_Account_Sea_Account.getInstance().SaveLoginType_Brasaria(0);

			CloseLoading();
			dismiss();

			Brasaria_Toast.makeText(
					mContext,
					mContext
							.getString(Brasaria_GetResId
									.GetId(mContext,
											"brasaria_net_login_success",
											"string")), Toast.LENGTH_SHORT);

			String info;
			try {
				info = userinfo.getJSONObject("userInfo").toString();
			} catch (JSONException e) {
				e.printStackTrace();
				Brasaria_Statics
						.LoginFail(
								10,
								Brasaria_GetResId
										.GetString(
												Brasaria_Entry_Model.mActivity,
												"brasaria_LoginFail_Login_Error"));
				return;
			}

			// The whole response object, not only the nested one, is parsed into the shared user.
			// The user then gets the submitted password and type 0 and is persisted before the
			// welcome frame shows its user name. LoginSuccess receives the token and the nested
			// userInfo JSON text.
			Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo(userinfo);
			Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(mPwd);
			Brasaria_Entry_Model.getInstance().userInfo.setUserType(0);
			Brasaria_UserInfo.save(mContext,
					Brasaria_Entry_Model.getInstance().userInfo);
			Brasaria_Account_Sea_WelcomeFloatFrame.getInstance().Show(
					Brasaria_Entry_Model.mActivity,
					Brasaria_Entry_Model.getInstance().userInfo.getUserName());

			Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().userInfo.getUserToken(), info);


		}

		// The server message is not shown: the code is mapped to a toast by GetToast_Ucenter, and
		// the dialog stays open so the user can retry.
		public void LoginFail(int flag, int code, String msg) {
			CloseLoading();

			String errorMsg = Brasaria_Statics.GetToast_Ucenter(mContext, code);

			Brasaria_Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT);

		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key handling matches the login-choice dialog, except that a released back key hides this
		// screen and shows the login choice again instead of reporting a cancelled login. Down and
		// multiple events for back, search and menu are consumed, and search and menu are also
		// consumed on release.
		boolean isDown;
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// 返回键
				Brasaria_Account_Sea_Account.getInstance().HideNewUser();
				Brasaria_Account_Sea_Account.getInstance().SwichLogin_Show();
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
