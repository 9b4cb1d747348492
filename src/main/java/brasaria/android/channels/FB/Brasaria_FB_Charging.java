/*
 * Routes string commands from the game's spreads channel to Facebook actions: data[0] picks the
 * action and the other entries are its arguments. The sign-in result goes to the listener set with
 * setBrasariaFBOnCompleteListener. Share, invitation, friend-list and logout results go back
 * through Brasaria_Statics.mSpreadsCallBack under the command id. The friend list is paged: each
 * reply is kept in mFriendsPage, and the _next and _previous commands read their offset from its
 * "paging" object, so a plain FB_GetFriendList has to run first. Ending the Facebook session
 * clears that stored page.
 */
package brasaria.android.channels.FB;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;

import java.io.File;

import org.json.JSONObject;

import brasaria.android.channels.sea.account.Brasaria_Account_Sea_Account;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * The Facebook side of the sea channel: sign-in, share, invitation, friend list and logout. Share
 * and invitation results go to the spreads callback as "0" cancel, "1" success, "2" failure.
 */
public class Brasaria_FB_Charging {

	private static final String TAG = "info";
	/**
	 * The number of friends asked for per request; the offset for the next or previous page comes
	 * from the reply's paging, not from this value.
	 */
	private static final int FRIENDS_PAGE_SIZE = 3;
	/**
	 * Receives only the sign-in outcome; while it is null, that outcome is dropped.
	 */
	private BrasariaFBOnCompleteListener mListener;
	/** The last friend page, whose paging gives the _next / _previous offsets. */
	private JSONObject mFriendsPage;

	public interface BrasariaFBOnCompleteListener {
		void onCompleted(JSONObject object, GraphResponse response);

		void onError(FacebookException error);

		void onCancel();
	}

	public void Init() {
		Logs.i(TAG, "Brasaria_FB_Charging Init");
	}

	public void setBrasariaFBOnCompleteListener(BrasariaFBOnCompleteListener listener) {
		mListener = listener;
	}

	public void onStart() {
	}

	public void Destroyed() {
	}

	/** The sign-in here needs no activity result. */
	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * data must hold at least one entry, because an empty array throws here; the later entries are
	 * read through arg, where they may be missing.
	 */
	public void Channel_Spreads(String[] data) {
		String id = data[0];
		if ("Login".equals(id)) {
			login();
		} else if ("share".equals(id)) {
			// Four or more entries give title, text and url; with fewer, only data[1] is sent, as
			// text, with no title or url.
			if (data.length >= 4) {
				share(data[1], data[2], data[3], null);
			} else {
				share(null, arg(data, 1), null, null);
			}
		} else if ("PhotoShare".equals(id)) {
			share(null, null, null, arg(data, 1));
		} else if ("Friend_Invitation".equals(id)) {
			// The invitation opens the share dialog with data[1] and data[2], missing ones as "",
			// and its result comes back under Friend_Invitation.
			new ShareDialog(Brasaria_Entry_Model.mActivity).show(arg(data, 1), arg(data, 2), result(id));
		} else if ("FB_GetFriendList".equals(id) || "FB_GetFriendList_next".equals(id)
				|| "FB_GetFriendList_previous".equals(id)) {
			friends(id);
		} else if ("FB_Logout".equals(id)) {
			brasaria_logout();
			// Success is reported at once, and only the Facebook session ends; the backend logout
			// in logout() does not run here.
			spreads(id, "1");
		} else {
			Logs.i(TAG, "Brasaria_FB_Charging: " + id + " is not served by this channel");
		}
	}

	public void GoSnsShare(int thirdType, String shareTitle, String shareContent, String shareLocalImgPath,
			String shareNetUrl) {
		// An empty image path counts as none, so the share falls back to text and url.
		share(shareTitle, shareContent, shareNetUrl, Brasaria_Statics.IsNull(shareLocalImgPath) ? null
				: shareLocalImgPath);
	}

	/** Ends the Facebook session, then logs the user out of the backend (which reports the result). */
	public void logout() {
		brasaria_logout();
		Brasaria_Account_Sea_Account.getInstance().logout();
	}

	/** Ends the Facebook session only. */
	public void brasaria_logout() {
		LoginManager.getInstance().logOut();
		// With the stored page dropped, a later _next or _previous reports "" until
		// FB_GetFriendList runs again.
		mFriendsPage = null;
	}

	private void login() {
		try {
			AccessToken token = LoginManager.getInstance().logIn();
			// The /me reply goes to the listener with its JSON; a FacebookException from the
			// sign-in or the request goes to onError instead.
			GraphResponse me = new GraphRequest(token, "/me", null).executeAndWait();
			if (mListener != null) {
				mListener.onCompleted(me.getJSONObject(), me);
			}
		} catch (FacebookException e) {
			if (mListener != null) {
				mListener.onError(e);
			}
		}
	}

	/** A photo share when imagePath is not null (it must be a file), else text, title and url. */
	private void share(String title, String text, String url, String imagePath) {
		String content = imagePath;
		if (imagePath == null) {
			// For a text share the url goes on its own line after the text: text "Hi" with url "u"
			// gives "Hi\nu", and null text with url "u" gives "\nu".
			content = (text == null ? "" : text) + (url == null ? "" : "\n" + url);
		} else if (!new File(imagePath).isFile()) {
			spreads("PhotoShare", "2");
			return;
		}
		// The dialog result is reported under "PhotoShare" for both text and photo shares.
		new ShareDialog(Brasaria_Entry_Model.mActivity).show(title, content, result("PhotoShare"));
	}

	private void friends(String id) {
		int offset = 0;
		if (!"FB_GetFriendList".equals(id)) {
			JSONObject paging = mFriendsPage == null ? null : mFriendsPage.optJSONObject("paging");
			// The command suffix picks the paging field: FB_GetFriendList_next reads "next", and
			// FB_GetFriendList_previous reads "previous".
			String key = id.endsWith("_next") ? "next" : "previous";
			if (paging == null || !paging.has(key)) {
				spreads(id, "");
				return;
			}
			// A first page fetched at offset 0 with limit 3 whose paging holds "next": 3 makes the
			// following _next call ask for offset 3.
			offset = paging.optInt(key);
		}
		Bundle params = new Bundle();
		params.putInt("offset", offset);
		params.putInt("limit", FRIENDS_PAGE_SIZE);
		try {
			// On success the reply replaces the stored page, so the next paging command works from
			// it; if the request throws, the earlier page is kept.
			mFriendsPage = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", params)
					.executeAndWait().getJSONObject();
			spreads(id, mFriendsPage.toString());
		} catch (FacebookException e) {
			Logs.e(TAG, "Brasaria_FB_Charging " + id + ": " + e.getMessage());
			// A failed request and a missing page both report an empty string under the same id.
			spreads(id, "");
		}
	}

	/**
	 * Maps the dialog outcome to the spreads codes under the given id, so one callback serves
	 * share and invitation.
	 */
	private ShareDialog.Callback result(final String id) {
		return new ShareDialog.Callback() {
			@Override
			public void onSuccess() {
				spreads(id, "1");
			}

			@Override
			public void onCancel() {
				spreads(id, "0");
			}

			@Override
			public void onError(FacebookException error) {
				Logs.e(TAG, "Brasaria_FB_Charging " + id + ": " + error.getMessage());
				spreads(id, "2");
			}
		};
	}

	private static String arg(String[] data, int i) {
		// An index out of range or a null entry becomes "", so dialogs get empty text rather than
		// null.
		return data.length > i && data[i] != null ? data[i] : "";
	}

	private static void spreads(String id, String value) {
		// With no spreads callback registered, results are dropped silently.
		if (Brasaria_Statics.mSpreadsCallBack != null) {
			Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(id, value);
		}
	}
}
