/*
 * Sends the login type, plus the uid, access token and nickname from
 * Brasaria_Statics.mHashMap_Login, to the backend's loginAuth request as a blocking post. The
 * reply is then handled on the UI thread. A reply that passes okData and carries a userInfo object
 * is parsed into the shared user, saved, and reported with its token. Any other reply, including
 * no reply, reaches onComplete_Fail.
 */
package brasaria.android.account;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;

/**
 * Checks a third-party sign-in (Facebook: login type "0231", from Brasaria_Statics.mHashMap_Login) against the
 * backend and makes it the current user.
 */
public class Brasaria_LoginAuth {

	private Activity mActivity;
	private String mLoginType;
	private OnCompleteListener mListener;

	public Brasaria_LoginAuth(Activity activity, String loginType, OnCompleteListener listener) {
		mActivity = activity;
		mLoginType = loginType;
		mListener = listener;
	}

	/** Blocks on the network: run it on a worker thread. The listener is told on the UI thread. */
	public void start() {
		JSONObject body = new JSONObject();
		try {
			HashMap<String, String> login = Brasaria_Statics.mHashMap_Login;
			body.put("loginType", mLoginType).put("uid", login.get("Uid"))
					.put("accessToken", login.get("accessToken")).put("nickName", login.get("NickName"));
		} catch (JSONException e) {
		}
		final JSONObject reply = Brasaria_Go_Http.post(
				Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + "/sdk/loginAuth.do", body);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject data = Brasaria_LoginAuthority_Net.okData(reply);
				// Both checks are needed, because okData returns an empty object when the reply
				// has no data, and that object has no userInfo either.
				if (data == null || data.optJSONObject("userInfo") == null) {
					// A null reply means no answer; it becomes code 0 with an empty message.
					mListener.onComplete_Fail(reply == null ? 0 : reply.optInt("code"),
							reply == null ? "" : reply.optString("message"));
					return;
				}
				// The shared user object is updated in place, so every holder of it sees the new
				// login.
				Brasaria_UserInfo user = Brasaria_Entry_Model.getInstance().userInfo;
				user.praseToBaseInfo(data);
				Brasaria_UserInfo.save(mActivity, user);
				mListener.onComplete_Success(user.getUserToken(), data.optJSONObject("userInfo").toString());
			}
		});
	}

	public interface OnCompleteListener {
		void onComplete_Success(String brasaria_token, String userinfo);

		void onComplete_Fail(int code, String message);
	}
}
