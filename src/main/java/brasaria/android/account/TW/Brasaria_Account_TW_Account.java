package brasaria.android.account.TW;

import android.app.Activity;

import org.json.JSONObject;

import brasaria.android.account.Brasaria_LoginAuthority_Net;
import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.channels.sea.account.Brasaria_Account_Sea_Account;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_WebView_Entry;

/**
 * The SDK's own account path (Brasaria_Entry.LOGINFLAG_BRASARIA). It uses the sea account's screens and
 * client code.
 */
public class Brasaria_Account_TW_Account {

	private static Brasaria_Account_Sea_Account sea() {
		return Brasaria_Account_Sea_Account.getInstance();
	}

	public static void Login() {
		sea().Login();
	}

	/** Logs in with the name and password the game gives, without a screen. */
	public static void Login(Activity activity, String name, final String pwd) {
		new Brasaria_LoginAuthority_Net(activity, new Brasaria_LoginAuthority_Net.Login_Net_callback() {
			public void LoginSuccess(int flag, String token, JSONObject userinfo) {
				sea().LoginDone(userinfo, pwd, 0);
			}

			public void LoginFail(int flag, int code, String msg) {
				Brasaria_Statics.LoginFail(code, msg);
			}
		}).Login(name, pwd);
	}

	public static void logout() {
		sea().logout();
	}

	/** A guest must bind an account before paying. */
	public static boolean check_UserBind() {
		return !check_UserTYPE();
	}

	public static boolean check_UserTYPE() {
		return sea().check_UserTYPE();
	}

	public static void UserCenter() {
		sea().UserCenter();
	}

	public static void BingAccount_Show(Brasaria_Account_TW_BingDialog.Binding_callback callback) {
		new Brasaria_Account_TW_BingDialog(Brasaria_Entry_Model.mActivity, callback).show();
	}

	/**
	 * Logs out (when logged in), then shows the login screens. Until the new login ends, a listener standing
	 * in for the game's turns its results into Brasaria_SwitchingAccount.
	 */
	public static void SwitchAccount() {
		final Brasaria_CallBackListener game = Brasaria_Statics.mCallBackListener;
		Brasaria_Statics.mCallBackListener = new Brasaria_CallBackListener() {
			public void Brasaria_LoginSuccess(String tokenId, String data) {
				Brasaria_SwitchingAccount(true, tokenId, data);
			}

			public void Brasaria_LoginFail(int code) {
				Brasaria_SwitchingAccount(false, null, null);
			}

			public void Brasaria_LogoutSuccess() {
				Login();
			}

			public void Brasaria_LogoutFail(int code) {
				Brasaria_SwitchingAccount(false, null, null);
			}

			public void Brasaria_InitSuccess() {
				game.Brasaria_InitSuccess();
			}

			public void Brasaria_InitFail(int code) {
				game.Brasaria_InitFail(code);
			}

			public void Brasaria_SwitchingAccount(boolean success, String tokenId, String userInfo) {
				Brasaria_Statics.mCallBackListener = game;
				game.Brasaria_SwitchingAccount(success, tokenId, userInfo);
			}

			public void Brasaria_ExitGame() {
				game.Brasaria_ExitGame();
			}
		};
		if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserToken())) {
			Login();
		} else {
			logout();
		}
	}

	public static void Open_PaymentRecord() {
		Brasaria_WebView_Entry.getInstance().OpenSpecificWebView(Brasaria_Entry_Model.getInstance().netInitData
				.getUser_url() + "/sdk/payRecord.html?token=" + Brasaria_Entry_Model.getInstance().userInfo.getUserToken());
	}
}
