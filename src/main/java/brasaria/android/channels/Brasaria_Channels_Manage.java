/*
 * A singleton that builds the channel at init, from the package and class names in
 * Brasaria_Channels_Info, and then forwards each call to it. Each forward first checks mCharging,
 * so before init, or after a failed load, it returns false, an empty string or nothing, matching
 * Brasaria_Base_Charging's defaults. SwitchAccount differs, returning "brasaria" without a
 * channel, and Channel_CheckPayBindAccount answers 0 itself. A failed load also reports
 * InitFail(-1) to the game's listener.
 */
package brasaria.android.channels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_DispatcherCallBack;
import brasaria.android.channels.Info.Brasaria_Channels_Info;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * Loads the channel that Brasaria_Channels_Info names and forwards to it. Until a channel is
 * loaded (or when it can't be) every call answers the neutral value.
 */
public class Brasaria_Channels_Manage {

	private static Brasaria_Channels_Manage mInstance;
	/**
	 * Each init replaces this field; a failed init leaves it null, even when an earlier init had
	 * loaded a channel.
	 */
	private Brasaria_Base_Charging mCharging;

	public static synchronized Brasaria_Channels_Manage getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_Channels_Manage();
		}
		return mInstance;
	}

	public void init() {
		Brasaria_Channels_Info info = new Brasaria_Channels_Info();
		// For example, package a.b and class C give a.b.C. The class needs a no-argument
		// constructor and has to extend Brasaria_Base_Charging, or the cast throws
		// ClassCastException, which the catch also turns into a failed load.
		String name = info.getPackageName() + "." + info.getClassName();
		try {
			mCharging = (Brasaria_Base_Charging) Class.forName(name).newInstance();
		} catch (Exception e) {
			Logs.e("info", "Brasaria_Channels_Manage: channel " + name + " not loaded: " + e);
			mCharging = null;
			// The failure reaches the game only when its listener is already set; otherwise it is
			// only logged.
			if (Brasaria_Statics.mCallBackListener != null) {
				Brasaria_Statics.mCallBackListener.Brasaria_InitFail(-1);
			}
			return;
		}
		Logs.i("info", "Brasaria_Channels_Manage: channel " + name + " ver " + info.getChannelsVer());
		// The channel's Init runs only after a successful load, on the caller's thread.
		mCharging.Init();
	}

	public void SendRoleInfo(int type, String serverId, String roleName, String roleId) {
		if (mCharging != null) mCharging.SendRoleInfo(type, serverId, roleName, roleId);
	}

	public void Channel_ReplaceOrder() {
		if (mCharging != null) mCharging.Channel_ReplaceOrder();
	}

	public boolean Login() {
		// && short-circuits: without a channel, false is returned and no channel Login is reached.
		return mCharging != null && mCharging.Login();
	}

	public void logout() {
		if (mCharging != null) mCharging.logout();
	}

	public void Channel_CheckPayBindAccount(Brasaria_Base_Charging.Charging_CheckBinding_callback callback) {
		if (mCharging != null) {
			mCharging.Channel_CheckPayBindAccount(callback);
		} else {
			// Without a channel, this gives the base class's answer, 0, directly, so the caller's
			// bind flow still gets a callback.
			callback.callback(0);
		}
	}

	public boolean Analysis_ChargrInfo(JSONObject data) {
		return mCharging != null && mCharging.Analysis_ChargrInfo(data);
	}

	public boolean Pay() {
		return mCharging != null && mCharging.Pay();
	}

	/** "brasaria" when no channel serves the switch (the SDK's own switch then runs), else "". */
	public String SwitchAccount() {
		if (mCharging == null) {
			return "brasaria";
		}
		mCharging.SwitchAccount();
		return "";
	}

	public void Goto_UserCenter() {
		if (mCharging != null) mCharging.Goto_UserCenter();
	}

	public void ShowFloatFrame() {
		if (mCharging != null) mCharging.ShowFloatFrame();
	}

	public void CloseFloatFrame() {
		if (mCharging != null) mCharging.CloseFloatFrame();
	}

	public void onRestart() {
		if (mCharging != null) mCharging.onRestart();
	}

	public void onResume() {
		if (mCharging != null) mCharging.onResume();
	}

	public void onStart() {
		if (mCharging != null) mCharging.onStart();
	}

	public void onStop() {
		if (mCharging != null) mCharging.onStop();
	}

	public void onPause() {
		if (mCharging != null) mCharging.onPause();
	}

	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
		if (mCharging != null) mCharging.onActivityResultBrasariaPay(requestCode, resultCode, data);
	}

	public void onNewIntent(Intent intent) {
		if (mCharging != null) mCharging.onNewIntent(intent);
	}

	public void Destroyed() {
		if (mCharging != null) mCharging.Destroyed();
	}

	public void ConfigurationChanged(Configuration newConfig) {
		// The channel's hook is named onConfigurationChanged, unlike this forwarder.
		if (mCharging != null) mCharging.onConfigurationChanged(newConfig);
	}

	public boolean Exit() {
		return mCharging != null && mCharging.Exit();
	}

	public String GetEnableInterface() {
		// No channel and a channel with an empty list both give "".
		return mCharging == null ? "" : mCharging.GetEnableInterface();
	}

	public String Channel_Spreads(String... data) {
		return mCharging == null ? "" : mCharging.Channel_Spreads(data);
	}

	public String Channel_Spreads(HashMap<String, Object> value, Object... arg) {
		return mCharging == null ? "" : mCharging.Channel_Spreads(value, arg);
	}

	public void OpenUserAgreement() {
		if (mCharging != null) mCharging.OpenUserAgreement();
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (mCharging != null) mCharging.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void onSaveInstanceState(Bundle outState) {
		if (mCharging != null) mCharging.onSaveInstanceState(outState);
	}

	public boolean ChannelsDispatcher(Activity activity, HashMap<String, Object> value,
			Brasaria_DispatcherCallBack callBack) {
		// With a channel, the callback goes to the channel unchanged; without one, it is dropped
		// and false returned.
		return mCharging != null && mCharging.ChannelsDispatcher(activity, value, callBack);
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		return mCharging != null && mCharging.dispatchKeyEvent(event);
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		return mCharging != null && mCharging.dispatchTouchEvent(event);
	}

	public void onBackPressed() {
		if (mCharging != null) mCharging.onBackPressed();
	}

	public void attachBaseContext(Context newBase) {
		if (mCharging != null) mCharging.attachBaseContext(newBase);
	}
}
