/*
 * Turns a broadcast carrying title and message extras into a posted notification. On Android O and
 * later it first creates the channel it posts to, named after the title. It falls back to the
 * system default icon when the app has none.
 */
package com.meldelix.basic.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.meldelix.basic.core.BasicSDKLog;

/**
 * Fired by BasicSDK.setLocalPush's alarm: posts "title" (the app name) and "message" as a
 * notification that opens the app.
 */
public class MeldelixPushReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "meldelix_push";

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        BasicSDKLog.i("local push: " + message);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists again does no harm, so this runs on every
            // push; a null title leaves the channel named by its id.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title != null ? title : CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);
        // Without a launch activity the notification is still shown, only without a tap action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // The id is the low 24 bits of the clock, so pushes at different milliseconds don't
        // replace each other; ids repeat every 16,777,216 ms, about 4.7 hours.
        nm.notify((int) (System.currentTimeMillis() & 0xffffff), builder.build());
    }
}
