/*
 * Keeps the current connection kind in a static field that refreshNetState overwrites from the
 * engine activity's context.
 */
package org.cocos2dx.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's current connection, read again on each connectivity change.
 */
public class PCNetwork {

    public static final int NET_NONE = 0;
    public static final int NET_WIFI = 1;
    public static final int NET_MOBILE = 2;

    public static int netState = NET_NONE;

    @SuppressWarnings("deprecation")
    public static void refreshNetState() {
        Context ctx = Cocos2dxActivity.getContext();
        // No context, no manager, no active network or an unconnected one all yield NET_NONE.
        ConnectivityManager cm = ctx == null ? null
                : (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            netState = NET_NONE;
        } else {
            // Any connected type other than Wi-Fi, ethernet included, counts as NET_MOBILE.
            netState = info.getType() == ConnectivityManager.TYPE_WIFI ? NET_WIFI : NET_MOBILE;
        }
    }
}
