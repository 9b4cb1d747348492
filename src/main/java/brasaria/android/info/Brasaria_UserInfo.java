/*
 * Holds the current user's id, name, token, password and type, and keeps a JSON array of users in
 * private SharedPreferences. praseToBaseInfo reads a server login reply and a stored entry alike,
 * while toJson and fromJson round-trip an entry and add the password and login flag. save rewrites
 * the whole list with the given user first and the earlier entries with other ids after it, so the
 * list stays newest first with one entry per id. getUserInfoList reads the list back, filtered by
 * guest and by password.
 */
package brasaria.android.info;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The logged-in user. Users that logged in on this device are kept, newest first, one per user id.
 */
public class Brasaria_UserInfo {

    public static final int TYPE_ACCOUNT = 0;
    public static final int TYPE_GUEST = 1;
    public static final int TYPE_FACEBOOK = 2;
    private static final String PREFS = "brasaria_users";

    private String userID;
    private String userName;
    private String userToken;
    private String userPwd;
    private int userType;
    private int userLoginFlag;
    private String userLoginType;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setUserLoginFlag(int userLoginFlag) {
        this.userLoginFlag = userLoginFlag;
    }

    /** "0201" account, "0202" guest, "0231" Facebook. */
    public String getUserLoginType() {
        return userLoginType;
    }

    /**
     * Every type except Facebook (2) counts, so accounts and guests are both Brasaria users.
     */
    public boolean isIsBrasariaUser() {
        return userType != TYPE_FACEBOOK;
    }

    /** data is the server's login answer: {"token": ..., "userInfo": {userId, userName, userType, loginType}}. */
    public void praseToBaseInfo(JSONObject data) {
        JSONObject info = data.optJSONObject("userInfo");
        // A stored entry has no nested userInfo, so the object itself is read; this lets fromJson
        // reuse this method.
        if (info == null) {
            info = data;
        }
        // The top-level token wins; when it is absent the inner one is used, and with neither the
        // result is "".
        userToken = data.optString("token", info.optString("token"));
        userID = info.optString("userId");
        userName = info.optString("userName");
        userType = info.optInt("userType");
        userLoginType = info.optString("loginType");
    }

    private JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("userId", userID).put("userName", userName).put("token", userToken).put("pwd", userPwd)
                    .put("userType", userType).put("loginFlag", userLoginFlag).put("loginType", userLoginType);
        } catch (Exception ignored) {
        }
        return o;
    }

    private static Brasaria_UserInfo fromJson(JSONObject o) {
        Brasaria_UserInfo u = new Brasaria_UserInfo();
        u.praseToBaseInfo(o);
        // A null default keeps a missing password as null, which the onlyWithPwd filter of
        // getUserInfoList relies on.
        u.userPwd = o.optString("pwd", null);
        u.userLoginFlag = o.optInt("loginFlag");
        return u;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public static void save(Context ctx, Brasaria_UserInfo user) {
        JSONArray list = new JSONArray();
        list.put(user.toJson());
        // The current list is read with guests, so other users of every type are kept, while the
        // old entry with the same id is dropped: a list [B, A] becomes [A, B] after saving A.
        for (Brasaria_UserInfo u : getUserInfoList(ctx, true, false)) {
            if (!u.userID.equals(user.userID)) {
                list.put(u.toJson());
            }
        }
        // apply() updates the in-memory value at once, so an immediate getUserInfoList already
        // sees the new list.
        prefs(ctx).edit().putString("users", list.toString()).apply();
    }

    public static List<Brasaria_UserInfo> getUserInfoList(Context ctx, boolean withGuest, boolean onlyWithPwd) {
        List<Brasaria_UserInfo> users = new ArrayList<Brasaria_UserInfo>();
        try {
            // With nothing stored, "[]" gives an empty list; a parse error ends the loop and
            // returns the users read so far.
            JSONArray list = new JSONArray(prefs(ctx).getString("users", "[]"));
            for (int i = 0; i < list.length(); i++) {
                Brasaria_UserInfo u = fromJson(list.getJSONObject(i));
                // withGuest false drops type 1 entries, and onlyWithPwd true drops entries saved
                // without a password.
                if ((withGuest || u.userType != TYPE_GUEST) && (!onlyWithPwd || u.userPwd != null)) {
                    users.add(u);
                }
            }
        } catch (Exception ignored) {
        }
        return users;
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
