package brasaria.android.channels.sea.ui;

import android.app.Activity;

import brasaria.android.account.Brasaria_LoginAuthority_Net;
import brasaria.android.channels.sea.account.Brasaria_Account_Sea_Account;

/**
 * Register screen: a new account on the backend, then logged in.
 */
public class Brasaria_Account_Sea_RegistDialog extends Brasaria_Account_Sea_LoginDialog {

	private boolean mFromNewUser;

	public Brasaria_Account_Sea_RegistDialog(Activity activity) {
		this(activity, false);
	}

	/** fromNewUser: opened from the combined login screen, so back returns there. */
	public Brasaria_Account_Sea_RegistDialog(Activity activity, boolean fromNewUser) {
		super(activity, Brasaria_LoginAuthority_Net.FLAG_REGIST);
		mFromNewUser = fromNewUser;
	}

	@Override
	public void onBackPressed() {
		dismiss();
		if (mFromNewUser) {
			Brasaria_Account_Sea_Account.getInstance().NewUser_Show();
		} else {
			Brasaria_Account_Sea_Account.getInstance().SwichLogin_Show();
		}
	}
}
