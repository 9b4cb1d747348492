/*
 * Shows an account-and-password form and sends it to the backend through
 * Brasaria_LoginAuthority_Net, choosing login, register or bind from the flag given at
 * construction. The same flag picks the title and button text from LABELS and decides whether the
 * last password account is prefilled. The dialog is its own click listener and its own network
 * callback: onClick checks the fields and starts the request under a loading spinner, and
 * LoginSuccess or LoginFail stops that spinner. Subclasses change only how the screen ends, by
 * overriding LoginSuccess or onBackPressed.
 */
package brasaria.android.channels.sea.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.json.JSONObject;

import brasaria.android.account.Brasaria_LoginAuthority_Net;
import brasaria.android.channels.sea.account.Brasaria_Account_Sea_Account;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;

/**
 * Account name + password screen. This class logs in; RegistDialog and BindAccountDialog reuse it with their
 * own request (the flag of Brasaria_LoginAuthority_Net) and their own ending.
 */
public class Brasaria_Account_Sea_LoginDialog extends Dialog implements View.OnClickListener,
		Brasaria_LoginAuthority_Net.Login_Net_callback {

	// Title and button label, by request flag.
	private static final String[] LABELS = {"brasaria_sea_login_btn", "brasaria_sea_regist_btn", "",
			"brasaria_sea_bind_btn"};

	/**
	 * The request kind; it also indexes LABELS directly, so it must fall within that array's four
	 * entries.
	 */
	private final int mFlag;
	private EditText mAccount_edit;
	private EditText mPwd_edit;
	private Button mSubmit;
	private Button mBack;
	/**
	 * The password from the last submit, kept for the success callback so it is stored with the
	 * user; it is protected so subclasses can save it as well.
	 */
	protected String mPwd;

	public Brasaria_Account_Sea_LoginDialog(Activity activity) {
		this(activity, Brasaria_LoginAuthority_Net.FLAG_LOGIN);
	}

	Brasaria_Account_Sea_LoginDialog(Activity activity, int flag) {
		super(activity, Brasaria_GetResId.GetId(activity, "brasaria_LoginDialog", "style"));
		mFlag = flag;
		// Touches outside are ignored, so the dialog closes only through its buttons, the back key
		// or a completed request.
		setCanceledOnTouchOutside(false);
	}

	private View find(String id) {
		return findViewById(Brasaria_GetResId.GetId(getContext(), id, "id"));
	}

	private String str(String name) {
		return Brasaria_GetResId.GetString(getContext(), name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Brasaria_GetResId.GetId(getContext(), "brasaria_account_sea_layout_login", "layout"));
		mAccount_edit = (EditText) find("brasaria_sea_login_user");
		mPwd_edit = (EditText) find("brasaria_sea_login_pwd");
		mSubmit = (Button) find("brasaria_sea_login_submit");
		mBack = (Button) find("brasaria_sea_login_back");
		((TextView) find("brasaria_sea_login_title")).setText(str(LABELS[mFlag]));
		mSubmit.setText(str(LABELS[mFlag]));
		mSubmit.setOnClickListener(this);
		mBack.setOnClickListener(this);
		// Only the plain login prefills; register and bind open with empty fields.
		if (mFlag == Brasaria_LoginAuthority_Net.FLAG_LOGIN) {
			// The last account that logged in with a password is offered again.
			List<Brasaria_UserInfo> users = Brasaria_UserInfo.getUserInfoList(Brasaria_Entry_Model.mActivity,
					false, true);
			// getUserInfoList keeps the newest-first order of save, so entry 0 is the most recent
			// non-guest user that has a stored password.
			if (users != null && users.size() > 0) {
				mAccount_edit.setText(users.get(0).getUserName());
				mPwd_edit.setText(users.get(0).getUserPwd());
			}
		}
	}

	public void onClick(View v) {
		// The back button takes the same path as the back key, so a subclass that overrides
		// onBackPressed changes both.
		if (v == mBack) {
			onBackPressed();
			return;
		}
		String account = mAccount_edit.getText().toString();
		mPwd = mPwd_edit.getText().toString();
		// Same checks as the combined screen: both fields filled, single-byte characters only.
		String tip = Brasaria_Statics.IsNull(mPwd) || Brasaria_Statics.IsNull(account)
				? "brasaria_dialog_login_up_error"
				: mPwd.length() != mPwd.getBytes().length || account.length() != account.getBytes().length
				? "brasaria_tip_account_notchinese_error" : null;
		// Empty fields are checked first. A string whose byte length differs from its character
		// length holds a character that takes more than one byte in the default charset (UTF-8 on
		// Android): "ab1" has 3 chars and 3 bytes and passes, while a two-character Chinese name
		// encodes to more bytes and is refused.
		if (tip != null) {
			Brasaria_Toast.makeText(getContext(), str(tip), Toast.LENGTH_SHORT);
			return;
		}
		Brasaria_Loading.show_Loading(getContext(), str("brasaria_net_login_loading"), false);
		Brasaria_LoginAuthority_Net net = new Brasaria_LoginAuthority_Net(getContext(), this);
		if (mFlag == Brasaria_LoginAuthority_Net.FLAG_LOGIN) {
			net.Login(account, mPwd);
		} else if (mFlag == Brasaria_LoginAuthority_Net.FLAG_REGIST) {
			net.Regist(account, mPwd);
		} else {
			// Any flag other than login or register sends a bind request.
			net.Bind(account, mPwd);
		}
	}

	public void LoginSuccess(int flag, String token, JSONObject userinfo) {
		Brasaria_Loading.stop_Loading();
		dismiss();
		// The user is recorded with the typed password and type 0, the account type.
		Brasaria_Account_Sea_Account.getInstance().LoginDone(userinfo, mPwd, 0);
	}

	// A refusal leaves the screen open for another try.
	public void LoginFail(int flag, int code, String msg) {
		Brasaria_Loading.stop_Loading();
		Brasaria_Toast.makeText(getContext(), Brasaria_Statics.GetToast_Ucenter(getContext(), code),
				Toast.LENGTH_SHORT);
	}

	/** Back (the button or the key) returns to the choice screen. */
	@Override
	public void onBackPressed() {
		dismiss();
		Brasaria_Account_Sea_Account.getInstance().SwichLogin_Show();
	}
}
