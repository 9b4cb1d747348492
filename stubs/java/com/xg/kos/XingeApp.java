// Stand-in for the Tencent push (XG) server-side REST client, copied into the game's package. No server is reached:
// it answers from the push stand-in's state (the app's SharedPreferences "xg_push_state"), where the app is known
// by the access id and key set through XGPushConfig; this stand-in takes that access key as the app's secret key.
package com.xg.kos;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XingeApp {
    private final long accessId;
    private final String secretKey;

    public XingeApp(int accessId, String secretKey) {
        this.accessId = accessId;
        this.secretKey = secretKey;
    }

    /** {"ret_code":0,"result":{"tags":[...]}}, or {"ret_code":n,"err_msg":...} when refused. */
    public JSONObject queryTokenTags(String token) throws JSONException {
        Context app;
        try { // the app's context, as SDKs find it without being given one
            app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            app = null;
        }
        if (app == null) return error(-1, "push server unreachable");
        SharedPreferences sp = app.getSharedPreferences("xg_push_state", Context.MODE_PRIVATE);
        if (accessId <= 0 || accessId != sp.getLong("accessId", 0)) return error(1, "access id not found");
        if (secretKey == null || !secretKey.equals(sp.getString("accessKey", null))) return error(2, "secret key mismatch");
        if (token == null || token.length() == 0 || !token.equals(sp.getString("token", null))) return error(3, "token not registered");
        JSONArray tags = new JSONArray(new TreeSet<String>(sp.getStringSet("tags_" + token, Collections.<String>emptySet())));
        return new JSONObject().put("ret_code", 0).put("result", new JSONObject().put("tags", tags));
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("ret_code", code).put("err_msg", msg);
    }
}
