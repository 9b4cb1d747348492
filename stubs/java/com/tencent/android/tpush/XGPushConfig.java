// Stand-in for the Tencent push (XG/TPNS) client: its configuration. Locally every setting is kept in the app's
// SharedPreferences "xg_push_state" (shared with XGPushManager, XGApiConfig, MqttConfig and com.xg.kos.XingeApp);
// the debug flag turns on the stand-in's logs.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class XGPushConfig {
    static final String STATE = "xg_push_state";
    private static boolean huaweiDebug;

    static SharedPreferences sp(Context ctx) {
        return ctx.getSharedPreferences(STATE, Context.MODE_PRIVATE);
    }

    static void log(Context ctx, String msg) {
        if (sp(ctx).getBoolean("debug", false)) Log.d("TPush", msg);
    }

    private static void put(Context ctx, String key, boolean value) {
        sp(ctx).edit().putBoolean(key, value).apply();
    }

    private static void put(Context ctx, String key, String value) {
        sp(ctx).edit().putString(key, value).apply();
    }

    public static void enableDebug(Context ctx, boolean debug) { put(ctx, "debug", debug); }

    public static void setAccessId(Context ctx, long accessId) {
        sp(ctx).edit().putLong("accessId", accessId).apply();
    }

    public static void setAccessKey(Context ctx, String accessKey) { put(ctx, "accessKey", accessKey); }

    /**
     * Here the flag is only stored and then echoed in registerPush's debug log, whereas the real
     * client uses it to also register through phone makers' own push channels.
     */
    public static void enableOtherPush(Context ctx, boolean enable) { put(ctx, "otherPush", enable); }

    public static void setHuaweiDebug(boolean debug) {
        huaweiDebug = debug;
        Log.d("TPush", "huawei debug " + huaweiDebug);
    }

    public static void setMiPushAppId(Context ctx, String id) { put(ctx, "miAppId", id); }
    public static void setMiPushAppKey(Context ctx, String key) { put(ctx, "miAppKey", key); }
    public static void setMzPushAppId(Context ctx, String id) { put(ctx, "mzAppId", id); }
    public static void setMzPushAppKey(Context ctx, String key) { put(ctx, "mzAppKey", key); }

    /** The registered token; "" after unregisterPush, null before the first registration. */
    public static String getToken(Context ctx) {
        return sp(ctx).getString("token", null);
    }

    public static void setReportNotificationStatusEnable(Context ctx, boolean enable) { put(ctx, "reportNotificationStatus", enable); }
    public static void setReportApplistEnable(Context ctx, boolean enable) { put(ctx, "reportApplist", enable); }
    public static void enablePullUpOtherApp(Context ctx, boolean enable) { put(ctx, "pullUpOtherApp", enable); }
    public static void setForeignWeakAlarmMode(Context ctx, boolean enable) { put(ctx, "foreignWeakAlarm", enable); }
}
