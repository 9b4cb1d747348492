// Stand-in for the Tencent push (TPNS) client: its server addresses, kept in the push stand-in's SharedPreferences
// (no server is contacted here).
package com.tencent.tpns.baseapi;

import android.content.Context;

public class XGApiConfig {
    public static void setGuidServerAddr(Context ctx, String addr) {
        ctx.getSharedPreferences("xg_push_state", Context.MODE_PRIVATE).edit().putString("guidServer", addr).apply();
    }

    public static void setStatServerAddr(Context ctx, String addr) {
        ctx.getSharedPreferences("xg_push_state", Context.MODE_PRIVATE).edit().putString("statServer", addr).apply();
    }
}
