package brasaria.android.channels.sea.ui;

import android.app.Activity;

import org.json.JSONObject;

import brasaria.android.account.Brasaria_LoginAuthority_Net;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.view.Brasaria_Loading;

/**
 * Binds the current guest to an account name and password. The callback gets 3 when bound, 1 when closed; a
 * refusal shows its toast and the screen stays.
 */
public class Brasaria_Account_Sea_BindAccountDialog extends Brasaria_Account_Sea_LoginDialog {

	private Binding_callback mCallback;

	public Brasaria_Account_Sea_BindAccountDialog(Activity activity, Binding_callback callback) {
		super(activity, Brasaria_LoginAuthority_Net.FLAG_BIND);
		mCallback = callback;
	}

	@Override
	public void LoginSuccess(int flag, String token, JSONObject userinfo) {
		Brasaria_Loading.stop_Loading();
		dismiss();
		Brasaria_UserInfo user = Brasaria_Entry_Model.getInstance().userInfo;
		user.praseToBaseInfo(userinfo);
		user.setUserPwd(mPwd);
		user.setUserType(0);
		Brasaria_UserInfo.save(getContext(), user);
		mCallback.callback(3);
	}

	@Override
	public void onBackPressed() {
		dismiss();
		mCallback.callback(1);
	}

	public interface Binding_callback {
		void callback(int flag);
	}
}
