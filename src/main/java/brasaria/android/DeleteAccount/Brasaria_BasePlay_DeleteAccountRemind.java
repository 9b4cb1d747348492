/*
 * Shows a confirm dialog and posts the current user's token to the backend's delete-account
 * request, but only after the positive button. show() is the entry point and delete() sends the
 * request. The reply counts as success only when Brasaria_LoginAuthority_Net.okData accepts it
 * (status 0 and code 21000). On success, the shared user in Brasaria_Entry_Model is reset and its
 * heartbeat stopped before the spreads result goes out, so the session is already cleared when the
 * game hears of it.
 */
package brasaria.android.DeleteAccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_LoginAuthority_Net;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;

/**
 * Asks before deleting the current account on the backend. The result reaches the game through the spreads
 * callback: "CloseAccountWithUserInfo", {"success":"1"|"0","code":..,"desc":..}.
 */
public class Brasaria_BasePlay_DeleteAccountRemind {

	private Activity mActivity;

	public Brasaria_BasePlay_DeleteAccountRemind(Activity activity) {
		mActivity = activity;
	}

	private String str(String name) {
		return Brasaria_GetResId.GetString(mActivity, name);
	}

	public void show() {
		// The dialog is not cancelable, so only its two buttons close it. The negative button has
		// no listener, so cancelling sends no spreads result at all.
		new AlertDialog.Builder(mActivity).setTitle(str("brasaria_delete_title"))
				.setMessage(str("brasaria_delete_msg"))
				.setPositiveButton(str("brasaria_dialog_confirm"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						delete();
					}
				}).setNegativeButton(str("brasaria_dialog_cancel"), null).setCancelable(false).show();
	}

	private void delete() {
		JSONObject body = new JSONObject();
		try {
			// With org.json, a null token leaves the "token" key out, and the request is still
			// sent.
			body.put("token", Brasaria_Entry_Model.getInstance().userInfo.getUserToken());
		} catch (JSONException e) {
		}
		Brasaria_Go_Http.postAsync(Brasaria_Entry_Model.getInstance().netInitData.getUser_url()
				+ "/sdk/deleteAccount.do", body, new Brasaria_Go_Http.Callback() {
			@Override
			public void onResult(JSONObject reply) {
				boolean ok = Brasaria_LoginAuthority_Net.okData(reply) != null;
				if (ok) {
					// The account is gone: no current user any more.
					Brasaria_Entry_Model.getInstance().userInfo = new Brasaria_UserInfo();
					// Stopping the heartbeat ends the periodic beats that would otherwise keep
					// sending the deleted user's id and token.
					Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat.stopHeartbeat();
				}
				try {
					// A null reply (no answer) gives {"success":"0","code":0,"desc":""}.
					JSONObject res = new JSONObject().put("success", ok ? "1" : "0")
							.put("code", reply == null ? 0 : reply.optInt("code"))
							.put("desc", reply == null ? "" : reply.optString("message"));
					if (Brasaria_Statics.mSpreadsCallBack != null) {
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CloseAccountWithUserInfo", res.toString());
					}
				} catch (JSONException e) {
				}
			}
		});
	}
}
