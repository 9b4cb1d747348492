/*
 * Stand-in for the Facebook SDK (com.facebook): Graph API requests, answered without network from
 * the small local graph below (users and friendships). Paths: "/me" -> {id, name};
 * "/me/friends" (params offset, limit) -> {data:[{id,name}], paging:{previous, next offsets},
 * summary:{total_count}}. Only the current AccessToken is accepted.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    /** The local users; the first is this device's own identity (the one LoginManager signs in). */
    private static final String[][] USERS = {{"100001", "Linh Tran"}, {"100002", "Minh Nguyen"},
            {"100003", "Hoa Le"}, {"100004", "Nam Pham"}, {"100005", "Thu Vo"}, {"100006", "Bao Dang"},
            {"100007", "Mai Do"}, {"100008", "Khoa Bui"}};
    /** Friendships (each goes both ways). */
    private static final String[][] FRIENDS = {{"100001", "100002"}, {"100003", "100001"},
            {"100001", "100004"}, {"100005", "100001"}, {"100001", "100006"}, {"100001", "100007"},
            {"100002", "100003"}, {"100004", "100008"}};

    private final AccessToken token;
    private final String path;
    private final Bundle params;

    public GraphRequest(AccessToken token, String path, Bundle params) {
        this.token = token;
        this.path = path;
        this.params = params == null ? new Bundle() : params;
    }

    /** {id, name} of the device's own identity. */
    public static String[] localUser() {
        return USERS[0].clone();
    }

    public GraphResponse executeAndWait() {
        if (token == null || token != AccessToken.getCurrentAccessToken()) {
            throw new FacebookException("not signed in");
        }
        String me = token.getUserId();
        try {
            if ("/me".equals(path)) {
                return new GraphResponse(user(me));
            }
            if (!"/me/friends".equals(path)) {
                throw new FacebookException("unknown path " + path);
            }
            JSONArray all = new JSONArray();
            for (String[] f : FRIENDS) {
                if (f[0].equals(me) || f[1].equals(me)) {
                    all.put(user(f[0].equals(me) ? f[1] : f[0]));
                }
            }
            int offset = Math.max(0, params.getInt("offset", 0));
            int limit = Math.max(1, params.getInt("limit", 25));
            JSONArray page = new JSONArray();
            for (int i = offset; i < all.length() && i < offset + limit; i++) {
                page.put(all.get(i));
            }
            JSONObject paging = new JSONObject();
            if (offset > 0) {
                paging.put("previous", Math.max(0, offset - limit));
            }
            if (offset + limit < all.length()) {
                paging.put("next", offset + limit);
            }
            return new GraphResponse(new JSONObject().put("data", page).put("paging", paging)
                    .put("summary", new JSONObject().put("total_count", all.length())));
        } catch (JSONException e) {
            throw new FacebookException(e.toString());
        }
    }

    private static JSONObject user(String id) throws JSONException {
        for (String[] u : USERS) {
            if (u[0].equals(id)) {
                return new JSONObject().put("id", u[0]).put("name", u[1]);
            }
        }
        throw new FacebookException("no such user " + id);
    }
}
