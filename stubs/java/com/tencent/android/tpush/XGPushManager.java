// Stand-in for the Tencent push (XG/TPNS) client: its operations, done locally. The device token (made once per
// device), the accounts and the tags of a token are kept in XGPushConfig's SharedPreferences; local notifications
// are posted through NotificationManager at their time (a main-looper Handler until then), and a click on one is
// read back from the extras of its content intent when the opened activity starts.
package com.tencent.android.tpush;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
    private static final int ERR_PARAM = 1008001, ERR_UNREGISTERED = 1008002, ERR_ACCESS = 1008003;
    static final String TAG = "xg_local"; // notification tag and channel id
    private static final String EX_MSG_ID = "xg_msgId", EX_TITLE = "xg_title", EX_CONTENT = "xg_content", EX_ACTION = "xg_actionType";
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<Integer, Runnable> local = new HashMap<Integer, Runnable>();

    public static void registerPush(Context ctx, XGIOperateCallback cb) {
        SharedPreferences sp = XGPushConfig.sp(ctx);
        // Only presence is checked here (an accessId above zero and a non-empty accessKey),
        // whereas the real client has the push server verify the pair.
        if (sp.getLong("accessId", 0) <= 0 || TextUtils.isEmpty(sp.getString("accessKey", null))) {
            cb.onFail(null, ERR_ACCESS, "accessId or accessKey is not set");
            return;
        }
        String token = sp.getString("deviceToken", null);
        // Unlike the real client, which gets its token from the push server, this stub makes a
        // random UUID on the first registration and reuses it on later ones, even after
        // unregisterPush.
        if (token == null) token = UUID.randomUUID().toString().replace("-", "");
        sp.edit().putString("deviceToken", token).putString("token", token).apply();
        XGPushConfig.log(ctx, "registered, token " + token + ", other push " + sp.getBoolean("otherPush", false));
        cb.onSuccess(token, 0);
    }

    /** Unbinds the token's accounts and tags; getToken answers "" until the next registration. */
    public static void unregisterPush(Context ctx) {
        String token = XGPushConfig.getToken(ctx);
        XGPushConfig.sp(ctx).edit().remove("accounts_" + token).remove("tags_" + token).putString("token", "").apply();
        XGPushConfig.log(ctx, "unregistered " + token);
    }

    public static void startPushService(Context ctx) {
        XGPushConfig.log(ctx, "startPushService: the stand-in has no service to start");
    }

    public static void bindAccount(Context ctx, String account, XGIOperateCallback cb) { account(ctx, account, cb, 0); }
    public static void appendAccount(Context ctx, String account, XGIOperateCallback cb) { account(ctx, account, cb, 1); }
    public static void delAccount(Context ctx, String account, XGIOperateCallback cb) { account(ctx, account, cb, 2); }

    // op 0 replaces the token's accounts, 1 adds, 2 removes
    private static void account(Context ctx, String account, XGIOperateCallback cb, int op) {
        String token = XGPushConfig.getToken(ctx);
        if (TextUtils.isEmpty(token)) {
            cb.onFail(account, ERR_UNREGISTERED, "push is not registered");
        } else if (TextUtils.isEmpty(account)) {
            cb.onFail(account, ERR_PARAM, "account is empty");
        } else {
            change(ctx, "accounts_" + token, op, Collections.singleton(account));
            cb.onSuccess(account, 0);
        }
    }

    public static void setTag(Context ctx, String tag) { tags(ctx, "setTag", 1, Collections.singleton(tag)); }
    public static void deleteTag(Context ctx, String tag) { tags(ctx, "deleteTag", 2, Collections.singleton(tag)); }
    public static void setTags(Context ctx, String operationName, Set<String> tags) { tags(ctx, operationName, 0, tags); }
    public static void addTags(Context ctx, String operationName, Set<String> tags) { tags(ctx, operationName, 1, tags); }
    public static void deleteTags(Context ctx, String operationName, Set<String> tags) { tags(ctx, operationName, 2, tags); }
    public static void cleanTags(Context ctx, String operationName) { tags(ctx, operationName, 0, Collections.<String>emptySet()); }

    private static void tags(Context ctx, String operationName, int op, Set<String> tags) {
        String token = XGPushConfig.getToken(ctx);
        if (TextUtils.isEmpty(token)) {
            Log.w("TPush", operationName + " dropped: push is not registered");
            return;
        }
        change(ctx, "tags_" + token, op, tags);
        XGPushConfig.log(ctx, operationName + " -> " + XGPushConfig.sp(ctx).getStringSet("tags_" + token, null));
    }

    private static void change(Context ctx, String key, int op, Set<String> values) {
        SharedPreferences sp = XGPushConfig.sp(ctx);
        Set<String> set = new HashSet<String>();
        if (op != 0) set.addAll(sp.getStringSet(key, Collections.<String>emptySet()));
        if (op == 2) set.removeAll(values);
        else set.addAll(values);
        sp.edit().putStringSet(key, set).apply();
    }

    public static boolean isNotificationOpened(Context ctx) {
        return Build.VERSION.SDK_INT < 24 || nm(ctx).areNotificationsEnabled();
    }

    private static NotificationManager nm(Context ctx) {
        return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Posts the message now when its minute is due, else at that minute; its id is then getNotificationId(). */
    public static void addLocalNotification(Context ctx, final XGLocalMessage msg) {
        final Context app = ctx.getApplicationContext();
        SharedPreferences sp = XGPushConfig.sp(app);
        final int id = sp.getInt("lastNotificationId", 0) + 1;
        sp.edit().putInt("lastNotificationId", id).apply();
        msg.notificationId = id;
        long at;
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(msg.date));
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(msg.hour));
            c.set(Calendar.MINUTE, Integer.parseInt(msg.min));
            at = c.getTimeInMillis();
        } catch (Exception e) {
            Log.w("TPush", "local notification dropped, bad time " + msg.date + " " + msg.hour + ":" + msg.min);
            return;
        }
        Runnable post = new Runnable() {
            @Override
            public void run() {
                show(app, msg, id);
            }
        };
        local.put(id, post);
        long delay = at - System.currentTimeMillis();
        XGPushConfig.log(app, "local notification " + id + " in " + Math.max(delay, 0) + " ms");
        if (delay <= 0) post.run();
        else handler.postDelayed(post, delay);
    }

    private static void show(Context ctx, XGLocalMessage msg, int id) {
        if (msg.type != 1) {
            XGPushConfig.log(ctx, "local message " + id + " is not a notification, not shown: " + msg.title);
            return;
        }
        Intent intent = null;
        if (msg.action_type == 2 && msg.url != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(msg.url));
        } else if (msg.action_type == 4 && msg.packageName != null) {
            intent = ctx.getPackageManager().getLaunchIntentForPackage(msg.packageName);
            if (intent == null && msg.packageDownloadUrl != null) intent = new Intent(Intent.ACTION_VIEW, Uri.parse(msg.packageDownloadUrl));
        }
        if (intent == null) intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (intent == null) intent = new Intent(Intent.ACTION_MAIN).setPackage(ctx.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EX_MSG_ID, msg.msgId != 0 ? msg.msgId : id).putExtra(EX_TITLE, msg.title)
                .putExtra(EX_CONTENT, msg.content).putExtra(EX_ACTION, msg.action_type);
        PendingIntent pi = PendingIntent.getActivity(ctx, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager nm = nm(ctx);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(TAG, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(ctx, TAG);
        } else {
            b = new Notification.Builder(ctx);
        }
        int icon = ctx.getApplicationInfo().icon;
        b.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon).setContentTitle(msg.title)
                .setContentText(msg.content).setContentIntent(pi).setAutoCancel(true).setWhen(System.currentTimeMillis());
        nm.notify(TAG, id, b.build());
    }

    /** Cancels a local notification, shown or still waiting for its time. */
    public static void cancelNotifaction(Context ctx, int id) {
        Runnable post = local.remove(id);
        if (post != null) handler.removeCallbacks(post);
        nm(ctx).cancel(TAG, id);
    }

    public static void clearLocalNotifications(Context ctx) {
        for (Integer id : new ArrayList<Integer>(local.keySet())) cancelNotifaction(ctx, id);
        if (Build.VERSION.SDK_INT >= 23) { // also those shown before this process started
            for (StatusBarNotification n : nm(ctx).getActiveNotifications()) {
                if (TAG.equals(n.getTag())) nm(ctx).cancel(TAG, n.getId());
            }
        }
    }

    /** The click that opened this activity, when its intent comes from one of these notifications. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent i = activity.getIntent();
        if (i == null || !i.hasExtra(EX_MSG_ID)) return null;
        // Custom content is always "" in this stub, whereas the real client returns the message's
        // own custom content.
        return new XGPushClickedResult(i.getLongExtra(EX_MSG_ID, 0), i.getStringExtra(EX_TITLE),
                i.getStringExtra(EX_CONTENT), "", i.getIntExtra(EX_ACTION, 1));
    }

    /** The click has been delivered: a later start of the same activity does not report it again. */
    public static void onActivityStoped(Activity activity) {
        Intent i = activity.getIntent();
        if (i == null) return;
        i.removeExtra(EX_MSG_ID);
        i.removeExtra(EX_TITLE);
        i.removeExtra(EX_CONTENT);
        i.removeExtra(EX_ACTION);
    }
}
