package brasaria.android.account;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;

/**
 * Client of the backend's account requests (login, register, quick login, bind). Each answer reaches the
 * callback on the UI thread; flag tells which request it answers.
 */
public class Brasaria_LoginAuthority_Net {

	public static final int FLAG_LOGIN = 0;
	public static final int FLAG_REGIST = 1;
	public static final int FLAG_QUICK = 2;
	public static final int FLAG_BIND = 3;

	private Login_Net_callback mCallback;

	public Brasaria_LoginAuthority_Net(Context context, Login_Net_callback callback) {
		mCallback = callback;
	}

	public void Login(String account, String pwd) {
		send(FLAG_LOGIN, "/sdk/login.do", account, pwd);
	}

	public void Regist(String account, String pwd) {
		send(FLAG_REGIST, "/sdk/register.do", account, pwd);
	}

	/** The device's guest account: the backend keys it by deviceUniqueId or deviceId. */
	public void Quick() {
		send(FLAG_QUICK, "/sdk/quickLogin.do", null, null);
	}

	/** Binds the current (guest) user to an account name and password. */
	public void Bind(String account, String pwd) {
		send(FLAG_BIND, "/sdk/bindAccount.do", account, pwd);
	}

	private void send(final int flag, String path, String account, String pwd) {
		JSONObject body = new JSONObject();
		try {
			body.put("userName", account).put("password", pwd)
					.put("token", Brasaria_Entry_Model.getInstance().userInfo.getUserToken());
			if (flag == FLAG_QUICK) {
				body.put("deviceId", DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getDeviceUdid());
			}
		} catch (JSONException e) {
		}
		Brasaria_Go_Http.postAsync(Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + path, body,
				new Brasaria_Go_Http.Callback() {
					@Override
					public void onResult(JSONObject reply) {
						JSONObject data = okData(reply);
						if (data != null) {
							mCallback.LoginSuccess(flag, data.optString("token"), data);
						} else {
							mCallback.LoginFail(flag, reply == null ? 0 : reply.optInt("code"),
									reply == null ? "" : reply.optString("message"));
						}
					}
				});
	}

	/** The data of a successful reply (status 0, code 21000), else null. */
	public static JSONObject okData(JSONObject reply) {
		if (reply == null || reply.optInt("status", -1) != 0 || reply.optInt("code") != 21000) {
			return null;
		}
		JSONObject data = reply.optJSONObject("data");
		return data == null ? new JSONObject() : data;
	}

	public interface Login_Net_callback {
		void LoginSuccess(int flag, String token, JSONObject userinfo);

		void LoginFail(int flag, int code, String msg);
	}
}
