/*
 * A default channel in which each hook does nothing, returns false or returns an empty string, so
 * a subclass overrides only what it serves. Brasaria_Channels_Manage returns these same values
 * itself when no channel is loaded. Of the hooks that take a callback, only
 * Channel_CheckPayBindAccount calls it, with flag 0.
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

/**
 * Base of a channel (loaded by Brasaria_Channels_Manage). Every member answers the neutral value:
 * the SDK's own flow then runs (no channel login, no channel exit, no channel interface list).
 */
public abstract class Brasaria_Base_Charging {

	/** flag 0: the channel has no bind of its own, the SDK's bind dialog runs; 3: bound. */
	public interface Charging_CheckBinding_callback {
		void callback(int flag);
	}

	public void Init() {
	}

	public boolean Pay() {
		return false;
	}

	public boolean Login() {
		return false;
	}

	public void Destroyed() {
	}

	public void SwitchAccount() {
	}

	public void Goto_UserCenter() {
	}

	public void logout() {
	}

	public boolean Analysis_ChargrInfo(JSONObject data) {
		return false;
	}

	public String GetEnableInterface() {
		return "";
	}

	public void ShowFloatFrame() {
	}

	public void CloseFloatFrame() {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onRestart() {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public boolean Exit() {
		return false;
	}

	/**
	 * Both Channel_Spreads overloads return an empty string, which Brasaria_Channels_Manage also
	 * returns without a channel, so a caller can't tell those two cases apart.
	 */
	public String Channel_Spreads(String... data) {
		return "";
	}

	public String Channel_Spreads(HashMap<String, Object> value, Object... arg) {
		return "";
	}

	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
	}

	public void GoSnsShare(int thirdType, String shareTitle, String shareContent, String shareLocalImgPath,
			String shareNetUrl) {
	}

	public void Channel_CheckPayBindAccount(Charging_CheckBinding_callback callback) {
		// Calls back before returning, on the caller's thread; a null callback throws.
		callback.callback(0);
	}

	public void OpenUserAgreement() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public boolean ChannelsDispatcher(Activity activity, HashMap<String, Object> value,
			Brasaria_DispatcherCallBack callBack) {
		// Returns false without ever calling the dispatcher callback it was given.
		return false;
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		return false;
	}

	public void onBackPressed() {
	}

	public void attachBaseContext(Context newBase) {
	}

	public void SendRoleInfo(int type, String serverId, String roleName, String roleId) {
	}

	public void Channel_ReplaceOrder() {
	}
}
