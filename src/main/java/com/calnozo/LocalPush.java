/*
 * Keeps a queue of pending local notifications in SharedPreferences and hands the due ones to
 * XGPushManager from a Handler that polls itself. init must run first, on a thread with a Looper:
 * it opens the preference file, creates the one handler and posts the first check, which then
 * re-posts itself every 5 seconds. The public static add, remove and cancel methods only post
 * messages, so every cache read and write runs on the handler's thread in message order. Each
 * entry is a JSON string keyed by msgId, holding title, content, timeStamp and repeatTime in
 * seconds, plus a computed fireTime in milliseconds.
 */
package com.calnozo;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalPush extends Handler
{
    public static final String CHANNEL_ID_STRING = "kos_notification";
    /**
     * Name of the private preferences file; each key is a msgId and each value is the JSON string
     * of one pending notification.
     */
    public static final String NOTIFICATION_LOCALCACHE = "XGLocalNotificationCache";
    public static final long NOTIFICATION_BROADCAST_INTERVAL = (60 * 1000);

    /**
     * Set only by init; the static entry points below call mHandler directly, so calling them
     * before init throws NullPointerException.
     */
    private static SharedPreferences sp = null;
    private static Context m_context  = null;
    private static LocalPush mHandler  = null;

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so this must be
     * called on a thread that has one; the CHECK message sent here starts the polling loop.
     */
    public static void init (Context context){
        m_context = context;
        sp = m_context.getSharedPreferences(NOTIFICATION_LOCALCACHE, Context.MODE_PRIVATE);

        mHandler = new LocalPush();
        Message msg = new Message();
        msg.what = ACTION_CHECK_LOCAL_NOTIFICATION;
        mHandler.sendMessage(msg);
    }

    /**
     * 判断指定activity是否处于前台
     *
     * @param context
     * @param activityName
     * @return
     */
    public static boolean isForeground(Context context, String activityName) {
        // Only the top activity of the most recent task is compared, by fully qualified class
        // name; a null context, an empty name or no running task gives false.
        if (context == null || TextUtils.isEmpty(activityName)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (cpn != null && activityName.equals(cpn.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLockScreen(Context context){
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard restricts input, that is, while the lock screen is shown.
        return keyguardManager.inKeyguardRestrictedInputMode();
    }
    public LocalPush() {
        super();
    }

    private void _checkLocalNotifications(){
        // Null means the cache is empty or init has not run, and nothing is done.
        Map<String,?> values = _getCachedLocalNotifications();
        if (values != null){
            XGPushManager.startPushService(m_context);
            long cur = System.currentTimeMillis();
            // Local message ids start at the negative current time and count down, so the ids in
            // one pass are distinct and negative, e.g. cur 1,700,000 gives -1,700,000 then
            // -1,700,001.
            long msgId = -cur;

            for(Map.Entry<String,?> entry : values.entrySet()) {
                // Only String values are handled; any other preference type is skipped without
                // notice.
                if (entry.getValue() instanceof String) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) entry.getValue());
                        String msg_id = entry.getKey();
                        long fireTime = jsonObject.getLong("fireTime");
                        // Entries whose fireTime is still ahead stay cached for a later poll.
                        if (fireTime > cur)
                        {
                            continue;
                        }

                        // When the app activity is on screen and the device is unlocked, a due
                        // notification is dropped instead of shown; the repeat step below runs in
                        // both branches.
                        if(!isLockScreen(m_context) && isForeground(m_context, "org.cocos2dx.lua.AppActivity")) {
                            _removeLocalNotification(msg_id);
                        }
                        else {
                            XGLocalMessage message = new XGLocalMessage();
                            message.setMsgId(msgId--);
                            message.setType(1);
                            message.setTitle(jsonObject.getString("title"));
                            message.setContent(jsonObject.getString("content"));
                            Date alertDate = new Date(fireTime);
                            // Date, hour and minute come from fireTime in the default time zone,
                            // and seconds are dropped.
                            message.setDate(new SimpleDateFormat("yyyyMMdd").format(alertDate));
                            message.setHour(new SimpleDateFormat("HH").format(alertDate));
                            message.setMin(new SimpleDateFormat("mm").format(alertDate));
                            message.setAction_type(1);
                            XGPushManager.addLocalNotification(m_context, message);
                            // Removed after posting so the next poll does not post it again.
                            _removeLocalNotification(msg_id);
                        }

                        // timeStamp and repeatTime are still in seconds here; advancing timeStamp
                        // by one period and re-adding stores the entry again under the same msgId,
                        // and _addLocalNotificationByJSONObject moves fireTime past now. A missing
                        // key throws JSONException, which is caught after the entry has already
                        // been handled.
                        long repeatTime = jsonObject.getLong("repeatTime");
                        if (repeatTime > 0)
                        {
                            long timeStamp = jsonObject.getLong("timeStamp");
                            jsonObject.put("timeStamp", timeStamp + repeatTime);
                            _addLocalNotificationByJSONObject(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Converts timeStamp and repeatTime from seconds to milliseconds and chooses the fireTime to
     * store. A future timeStamp is kept as is; a past one is moved forward by whole periods until
     * it passes now, e.g. timeStamp 1,000 s, repeat 60 s and now 1,150,000 ms step to 1,060,000,
     * 1,120,000, then 1,180,000. A past entry with repeatTime 0 or less is not stored. The stored
     * timeStamp itself is left in seconds.
     */
    private void _addLocalNotificationByJSONObject(JSONObject jsonObject) throws JSONException {
        long cur = System.currentTimeMillis();
        long timeStamp = jsonObject.getLong("timeStamp") * 1000;
        jsonObject.put("fireTime", timeStamp);

        long repeatTime = jsonObject.getLong("repeatTime") * 1000;

        if (cur > timeStamp)
        {
            if (repeatTime > 0) {

                long fireTime = timeStamp;
                while (cur > fireTime) {
                    fireTime += repeatTime;
                }
                jsonObject.put("fireTime", fireTime);
            }
            else {
                return;
            }
        }
        String msg_id_str = jsonObject.getString("msgId");
        // Written under its msgId, so a later entry with the same id replaces the earlier one.
        sp.edit().putString(msg_id_str, jsonObject.toString()).apply();
    }

    /**
     * 10.保存APP运行期间本地推送通知到缓存
     */
    private void _addLocalNotification(HashMap<String, String> map) {
        // The map's values are all strings; JSONObject.getLong coerces numeric strings, and a
        // missing or non-numeric field throws JSONException, which is only printed, so that
        // notification is not cached.
        JSONObject jsonObject = new JSONObject(map);
        try {
            _addLocalNotificationByJSONObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 11.移除APP运行期间本地推送通知缓存中的通知
     */
    private void _removeLocalNotification(String msgId) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        sp.edit().remove(msgId).apply();
    }

    /**
     * 12.清空所有APP运行期间本地推送缓存通知
     */
    private void _cancelAllLocalPush() {
        sp.edit().clear().apply();
    }

    /**
     * 13.获取所有APP运行期间被缓存的本地通知
     */
    private Map<String, ?> _getCachedLocalNotifications() {
        try {
            Map<String, ?> allValues = sp.getAll();
            // An empty cache is returned as null so the caller skips starting the push service;
            // the catch covers sp still being null before init.
            return (allValues.isEmpty()) ? null : allValues;
        } catch (NullPointerException e) {
            return null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ACTION_ADD_LOCAL_NOTIFICATION:
                // msg.obj must be the HashMap sent by the static methods; for removal only its
                // "msgId" value is read.
                HashMap<String, String> map = (HashMap<String, String>) msg.obj;
                _addLocalNotification(map);
                break;
            case ACTION_REMOVE_LOCAL_NOTIFICATION:
                HashMap<String, String> toRemove = (HashMap<String, String>) msg.obj;
                _removeLocalNotification(toRemove.get("msgId"));
                break;
            case ACTION_CHECK_LOCAL_NOTIFICATION:
                _checkLocalNotifications();
                // Re-posting the same code after 5 seconds keeps the poll going for as long as the
                // handler's Looper runs.
                sendEmptyMessageDelayed(msg.what, 5000L);
                break;
            case ACTION_CANCEL_ALL_LOCAL_NOTIFICATION:
                _cancelAllLocalPush();
                break;
            default:
                break;
        }
    }

    /**
     * The map needs msgId, title, content, timeStamp and repeatTime; posting instead of writing
     * directly keeps this write ordered with the polling.
     */
    public static void addLocalNotification(HashMap<String, String> map) {
        Message msg = new Message();
        msg.what = ACTION_ADD_LOCAL_NOTIFICATION;
        msg.obj = map;
        mHandler.sendMessage(msg);
    }

    public static void removeLocalNotification(HashMap<String, String> map) {
        Message msg = new Message();
        msg.what = ACTION_REMOVE_LOCAL_NOTIFICATION;
        msg.obj = map;
        mHandler.sendMessage(msg);
    }

    public static void cancelAllLocalPush() {
        Message msg = new Message();
        msg.what = ACTION_CANCEL_ALL_LOCAL_NOTIFICATION;
        mHandler.sendMessage(msg);
    }

    /**
     * Message codes for handleMessage; the static methods send them, and 2 is also re-sent by the
     * handler to itself.
     */
    public static final int ACTION_ADD_LOCAL_NOTIFICATION = 1;
    public static final int ACTION_CHECK_LOCAL_NOTIFICATION = 2;
    public static final int ACTION_REMOVE_LOCAL_NOTIFICATION = 3;
    public static final int ACTION_CANCEL_ALL_LOCAL_NOTIFICATION = 4;
}
