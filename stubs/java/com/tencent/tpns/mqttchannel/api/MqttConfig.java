// Stand-in for the Tencent push (TPNS) client: its long-connection settings, kept in the push stand-in's
// SharedPreferences (no connection is opened here).
package com.tencent.tpns.mqttchannel.api;

import android.content.Context;

public class MqttConfig {
    public static void setKeepAliveInterval(Context ctx, int seconds) {
        ctx.getSharedPreferences("xg_push_state", Context.MODE_PRIVATE).edit().putInt("keepAliveInterval", seconds).apply();
    }
}
