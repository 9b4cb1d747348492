/*
 * Single account controller for the sea channel; screens and network callbacks reach it through
 * getInstance(). Login picks the first screen from the users stored on the device, guests
 * included: with none it shows the combined screen, with any it shows the choice screen. A guest
 * login, a password dialog or any other path that succeeds ends in LoginDone. LoginDone turns the
 * server reply into the shared user in Brasaria_Entry_Model, saves it to the device list, shows
 * the welcome banner and notifies the game. The activity, strings and current user are read from
 * Brasaria_Entry_Model on each call rather than kept here.
 */
package brasaria.android.channels.sea.account;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import org.json.JSONObject;

import brasaria.android.account.Brasaria_LoginAuthority_Net;
import brasaria.android.channels.FB_Sea.Brasaria_SeaFb_Charging;
import brasaria.android.channels.sea.ui.Brasaria_Account_Sea_AccountDialog;
import brasaria.android.channels.sea.ui.Brasaria_Account_Sea_BindAccountDialog;
import brasaria.android.channels.sea.ui.Brasaria_Account_Sea_ExitDialog;
import brasaria.android.channels.sea.ui.Brasaria_Account_Sea_NewAccountDialog;
import brasaria.android.channels.sea.ui.Brasaria_Account_Sea_Webview;
import brasaria.android.channels.sea.ui.Brasaria_Account_Sea_WelcomeFloatFrame;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;

/**
 * The sea channel's accounts. It holds the two login screens: the choice screen (AccountDialog: quick, login,
 * register, Facebook) and the combined screen (NewAccountDialog), shown first when the device has no stored user.
 */
public class Brasaria_Account_Sea_Account {

	private static Brasaria_Account_Sea_Account mInstance;
	/**
	 * Holds the last choice screen created, so hideDialog can dismiss it before another is shown
	 * or a guest login starts.
	 */
	private Brasaria_Account_Sea_AccountDialog mAccountDialog;
	private Brasaria_Account_Sea_NewAccountDialog mNewAccountDialog;

	public static synchronized Brasaria_Account_Sea_Account getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_Account_Sea_Account();
		}
		return mInstance;
	}

	private static Activity act() {
		return Brasaria_Entry_Model.mActivity;
	}

	private static String str(String name) {
		return Brasaria_GetResId.GetString(act(), name);
	}

	private static Brasaria_UserInfo user() {
		return Brasaria_Entry_Model.getInstance().userInfo;
	}

	public void Login() {
		// Guests count here, so a device that has only ever played as a guest goes straight to the
		// choice screen.
		if (Brasaria_UserInfo.getUserInfoList(act(), true, false).isEmpty()) {
			NewUser_Show();
		} else {
			SwichLogin_Show();
		}
	}

	/** Shows the choice screen. */
	public void SwichLogin_Show() {
		// Dismissing first keeps two choice screens from stacking when this runs again, for
		// example after a refused guest login.
		hideDialog();
		mAccountDialog = new Brasaria_Account_Sea_AccountDialog(act());
		mAccountDialog.show();
	}

	/** Shows the combined login screen. */
	public void NewUser_Show() {
		HideNewUser();
		mNewAccountDialog = new Brasaria_Account_Sea_NewAccountDialog(act());
		mNewAccountDialog.show();
	}

	public void hideDialog() {
		if (mAccountDialog != null) {
			mAccountDialog.dismiss();
		}
	}

	public void HideNewUser() {
		if (mNewAccountDialog != null) {
			mNewAccountDialog.dismiss();
		}
	}

	/** The device's guest account; on a refusal the choice screen comes back. */
	public void Login_TouristQuick() {
		hideDialog();
		Brasaria_Loading.show_Loading(act(), str("brasaria_net_login_loading"), false);
		new Brasaria_LoginAuthority_Net(act(), new Brasaria_LoginAuthority_Net.Login_Net_callback() {
			public void LoginSuccess(int flag, String token, JSONObject userinfo) {
				Brasaria_Loading.stop_Loading();
				// A guest login passes no password and type 1, which check_UserTYPE treats as a
				// guest.
				LoginDone(userinfo, "", 1);
			}

			public void LoginFail(int flag, int code, String msg) {
				Brasaria_Loading.stop_Loading();
				Brasaria_Toast.makeText(act(), Brasaria_Statics.GetToast_Ucenter(act(), code), Toast.LENGTH_SHORT);
				// The choice screen was hidden when the guest login began, so it is shown again
				// for another try.
				SwichLogin_Show();
			}
		}).Quick();
	}

	/**
	 * A login reply (data {"token","userInfo"}) becomes the current, stored user; then the welcome frame and
	 * the game's login callback with the inner userInfo.
	 */
	public void LoginDone(JSONObject data, String pwd, int type) {
		JSONObject info = data.optJSONObject("userInfo");
		// A reply without an inner userInfo fails with code 10 and stores nothing.
		if (info == null) {
			Brasaria_Statics.LoginFail(10, str("brasaria_LoginFail_Login_Error"));
			return;
		}
		// Stores the Brasaria login type under UP_lOGIN_KEY, so a later GetLoginType_Brasaria with
		// that key returns it.
		SaveLoginType_Brasaria(Brasaria_SeaFb_Charging.UP_lOGIN_TYPE_BRASARIA);
		// The whole reply is parsed so that its top-level token is taken with the inner fields;
		// the user type read from the reply is then overwritten by the type passed in.
		user().praseToBaseInfo(data);
		user().setUserPwd(pwd);
		user().setUserType(type);
		// Saving puts this user first in the device list, which the password screen reads to
		// prefill the last account.
		Brasaria_UserInfo.save(act(), user());
		Brasaria_Account_Sea_WelcomeFloatFrame.getInstance().Show(act(), user().getUserName());
		// The game receives the token and the inner userInfo only, not the whole reply.
		Brasaria_Statics.LoginSuccess(user().getUserToken(), info.toString());
	}

	/** True for a bound account (anything but a guest). */
	public boolean check_UserTYPE() {
		// Type 1 is the value the guest login sets; accounts (0) and any other type count as
		// bound.
		return user().getUserType() != 1;
	}

	public void UserCenter() {
		new Brasaria_Account_Sea_Webview(act(), android.R.style.Theme_Black_NoTitleBar_Fullscreen)
				.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getUser_url()
						+ "/sdk/userCenter.html?token=" + user().getUserToken());
	}

	public void BingAccount_Show(Brasaria_Account_Sea_BindAccountDialog.Binding_callback callback) {
		new Brasaria_Account_Sea_BindAccountDialog(act(), callback).show();
	}

	public int GetLoginType_Brasaria(String key) {
		// A key that was never saved falls back to UP_lOGIN_TYPE_BRASARIA, the same type LoginDone
		// stores.
		return act().getSharedPreferences(Brasaria_SeaFb_Charging.SharedPreferences, Context.MODE_PRIVATE)
				.getInt(key, Brasaria_SeaFb_Charging.UP_lOGIN_TYPE_BRASARIA);
	}

	public void SaveLoginType_Brasaria(int type) {
		// apply() updates the in-memory value at once and writes to disk in the background.
		act().getSharedPreferences(Brasaria_SeaFb_Charging.SharedPreferences, Context.MODE_PRIVATE).edit()
				.putInt(Brasaria_SeaFb_Charging.UP_lOGIN_KEY, type).apply();
	}

	public void logout() {
		JSONObject body = new JSONObject();
		try {
			body.put("token", user().getUserToken());
		} catch (Exception e) {
		}
		Brasaria_Go_Http.postAsync(Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + "/sdk/logout.do",
				body, new Brasaria_Go_Http.Callback() {
					@Override
					public void onResult(JSONObject reply) {
						// Only a reply that okData accepts resets the shared user to an empty one
						// and stops the heartbeat before telling the game.
						if (Brasaria_LoginAuthority_Net.okData(reply) != null) {
							Brasaria_Entry_Model.getInstance().userInfo = new Brasaria_UserInfo();
							Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat.stopHeartbeat();
							Brasaria_Statics.mCallBackListener.Brasaria_LogoutSuccess();
						} else {
							// A null reply reports code 0; otherwise the reply's code field is
							// sent, or 0 when the field is absent.
							Brasaria_Statics.mCallBackListener.Brasaria_LogoutFail(reply == null ? 0 : reply.optInt("code"));
						}
					}
				});
	}

	public void exit() {
		new Brasaria_Account_Sea_ExitDialog(act(), str("brasaria_sea_exit_title"), str("brasaria_sea_exit_msg"))
				.show();
	}
}
