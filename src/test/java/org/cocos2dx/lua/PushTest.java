/*
 * Tests the XgSdk push bridge and LocalPush scheduling. XgSdk settings are kept in the
 * "xg_push_state" preferences. Account and tag calls answer Lua under a callback id. Local
 * notifications are posted under the tag "xg_local", and LocalPush entries wait in a preferences
 * cache until a periodic check posts or drops them. lua(id) returns the latest "function id: "
 * entry the bridge recorded and requires a later "release id" entry. pump() moves the main looper
 * forward in 5-second steps while also sleeping briefly, so work that depends on the clock can
 * finish before the condition is checked again.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.calnozo.LocalPush;
import com.xg.kos.XgSdk;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends GameTestBase {

    /** What Lua function id got (idling the looper first); it must have been released after. */
    static JSONObject lua(int id) throws Exception {
        idle();
        // The calls are copied, then scanned from the end, so the newest answer for the id wins.
        // Callbacks run after idle() are included.
        List<String> c = new ArrayList<>(Cocos2dxLuaJavaBridge.calls);
        String pre = "function " + id + ": ";
        for (int i = c.size() - 1; i >= 0; i--) {
            if (c.get(i).startsWith(pre)) {
                // A call on the function with no later release fails here, so each callback must
                // be released once it has answered.
                assertTrue("released " + id, c.subList(i, c.size()).contains("release " + id));
                return new JSONObject(c.get(i).substring(pre.length()));
            }
        }
        // fail() throws; the return after it exists only to satisfy the compiler.
        fail("no call to function " + id);
        return null;
    }

    SharedPreferences st() { return activity.getSharedPreferences("xg_push_state", 0); }

    SharedPreferences cache() { return activity.getSharedPreferences(LocalPush.NOTIFICATION_LOCALCACHE, 0); }

    NotificationManager nm() { return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE); }

    List<String> titles() {
        List<String> t = new ArrayList<>();
        // A missing title becomes "null" through String.valueOf, and sorting makes the order of
        // posting irrelevant.
        for (Notification n : shadowOf(nm()).getAllNotifications()) t.add(String.valueOf(shadowOf(n).getContentTitle()));
        java.util.Collections.sort(t);
        return t;
    }

    void access() {
        // This id and key are the pair that tags() succeeds with; other values make the tag query
        // fail.
        XgSdk.setAccessId(p("arg", "1500000001"));
        XgSdk.setAccessKey(p("arg", "AKEY"));
    }

    String tags(int id, String accessId, String secret) throws Exception {
        XgSdk.queryTokenTags(p("accessId", accessId, "secretKey", secret, "callback", id));
        JSONObject r = lua(id);
        // A zero ret_code returns the tags array as text, and any other code becomes "ret" plus
        // the code. For example, a wrong secret gives "ret2" and an unknown access id gives
        // "ret1".
        return r.getInt("ret_code") == 0 ? r.getJSONObject("result").getString("tags") : "ret" + r.getInt("ret_code");
    }

    /** Advances the looper past LocalPush's 5 s checks, in real time too, until cond holds (10 s at most). */
    static void pump(String what, Callable<Boolean> cond) throws Exception {
        // Ten seconds of wall time, with 100 ms sleeps per loop, allow roughly a hundred 5-second
        // looper steps.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.call()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(100);
        }
    }

    /**
     * Seconds, the unit the LocalPush timeStamp values use.
     */
    static long now() { return System.currentTimeMillis() / 1000; }

    @Test
    public void registrationFailsWithoutAccessIdOrKey() throws Exception {
        launch();
        XgSdk.registerPush(p("callback", 1));
        // Without an access id and key, registration answers with errCode 1008003. Having only the
        // id is not enough, and the answer then carries a msg. initXgSDK leaves the token null.
        assertEquals("1008003", lua(1).getString("errCode"));
        XgSdk.setAccessId(p("arg", "1500000001"));
        XgSdk.registerTicketPush(p("callback", 2, "ticketType", 1, "account", "a"));
        JSONObject r = lua(2);
        assertEquals("1008003", r.getString("errCode"));
        assertTrue(r.has("msg"));
        XgSdk.initXgSDK();
        assertNull(XgSdk.getToken());
    }

    @Test
    public void registerPushAnswersLuaWithTheToken() throws Exception {
        launch();
        XgSdk.enableDebug(p("arg", "TRUE"));
        XgSdk.enableOtherPushWithParam(p("mi_appId", "m1", "mi_appKey", "mk", "meizu_appId", "z1"));
        XgSdk.setReportNotificationStatusEnable(p("arg", "true"));
        XgSdk.setReportApplistEnable(p("arg", "false"));
        XgSdk.setHuaweiDebug();
        // The compared values, in order, are debug, otherPush, miAppId, miAppKey, mzAppId,
        // reportNotificationStatus and reportApplist. enableDebug with "TRUE" leaves debug false
        // at this point.
        assertEquals(Arrays.asList(false, true, "m1", "mk", null, true, false),
                Arrays.asList(st().getBoolean("debug", false), st().getBoolean("otherPush", false), st().getString("miAppId", null),
                        st().getString("miAppKey", null), st().getString("mzAppId", null),
                        st().getBoolean("reportNotificationStatus", false), st().getBoolean("reportApplist", true)));
        access();
        XgSdk.registerPush(p("callback", 3, "isDebug", 1, "closePullUpOtherApp", 1, "openWeakAlarm", 1,
                "keepAliveInterval", 60, "guidServer", "g.host", "statServer", "s.host"));
        // The answer is not written during the call itself; it appears only once lua() idles the
        // looper.
        assertFalse(Cocos2dxLuaJavaBridge.calls.toString().contains("function 3:"));
        JSONObject r = lua(3);
        String token = XgSdk.getToken();
        assertEquals("0", r.getString("flag"));
        assertEquals(token, r.getString("token"));
        // registerPush's own options replace the stored values. isDebug 1 sets debug,
        // closePullUpOtherApp 1 clears pullUpOtherApp, and keepAliveInterval and both servers are
        // stored as given.
        assertEquals(Arrays.asList(true, false, true, 60, "g.host", "s.host"),
                Arrays.asList(st().getBoolean("debug", false), st().getBoolean("pullUpOtherApp", true),
                        st().getBoolean("foreignWeakAlarm", false), st().getInt("keepAliveInterval", 0),
                        st().getString("guidServer", null), st().getString("statServer", null)));
        XgSdk.registerTicketPush(p("callback", 4, "ticketType", 1, "account", "a"));
        // A ticket registration reuses the token already assigned.
        assertEquals(token, lua(4).getString("token"));
    }

    @Test
    public void accountsTagsAndUnregister() throws Exception {
        launch();
        XgSdk.bindAccount(p("account", "u", "callback", 10));
        // Account calls made before access id and key are set fail with 1008002.
        assertEquals("1008002", lua(10).getString("errCode"));
        access();
        XgSdk.initXgSDK();
        String token = XgSdk.getToken();
        assertNotNull(token);
        XgSdk.bindAccount(p("account", "u", "callback", 11));
        // Binding and deleting an account answer with flag and token; appending answers with flag
        // only.
        assertEquals("{\"flag\":\"0\",\"token\":\"1\"}", lua(11).toString());
        XgSdk.appendAccount(p("account", "v", "callback", 12));
        assertEquals("{\"flag\":\"0\"}", lua(12).toString());
        XgSdk.delAccount(p("account", "u", "callback", 13));
        assertEquals("{\"flag\":\"0\",\"token\":\"1\"}", lua(13).toString());
        // Accounts are stored per token: binding u, appending v and deleting u leaves only v.
        assertEquals("[v]", st().getStringSet("accounts_" + token, null).toString());

        XgSdk.setTag(p("arg", "a"));
        // A repeated tag ("c,c") is stored once; a trailing comma ("x,y,") adds no empty tag.
        XgSdk.addTags(p("arg", "b,c,c"));
        XgSdk.deleteTag(p("arg", "b"));
        assertEquals("[\"a\",\"c\"]", tags(14, "1500000001", "AKEY"));
        XgSdk.setTags(p("arg", "x,y,"));
        XgSdk.deleteTags(p("arg", "x"));
        assertEquals("[\"y\"]", tags(15, "1500000001", "AKEY"));
        XgSdk.cleanTags();
        assertEquals("[]", tags(16, "1500000001", "AKEY"));
        assertEquals("ret2", tags(17, "1500000001", "BAD"));
        assertEquals("ret1", tags(18, "1500000002", "AKEY"));

        // The result follows the NotificationManager's enabled state.
        assertTrue(XgSdk.isNotificationOpened());
        shadowOf(nm()).setNotificationsEnabled(false);
        assertFalse(XgSdk.isNotificationOpened());

        XgSdk.unregisterPush();
        // Unregistering empties the token, and account calls then fail again. A later initXgSDK
        // brings back the same token.
        assertEquals("", XgSdk.getToken());
        XgSdk.appendAccount(p("account", "w", "callback", 19));
        assertEquals("1008002", lua(19).getString("errCode"));
        XgSdk.initXgSDK();
        assertEquals(token, XgSdk.getToken());
    }

    @Test
    public void localNotificationClickReachesNativeAsSchemeUrl() throws Exception {
        launch();
        int id = XgSdk.registerLocalNotification(p());
        Notification n = shadowOf(nm()).getNotification("xg_local", id);
        // Empty parameters give the title "nil".
        assertEquals("nil", shadowOf(n).getContentTitle().toString());
        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        // Starting AppActivity with the notification's saved intent must hand the native side a
        // xgsdk scheme URL that carries the notification's id.
        Robolectric.buildActivity(AppActivity.class, click).setup();
        assertTrue(Cocos2dxActivity.getNativeRecord().contains(
                "scheme xgsdk://xgsdk?from=xgsdk&msgId=" + id + "&title=nil&content=nil&customContent=\n"));
    }

    @Test
    public void localNotificationsUrlCancelAndClear() throws Exception {
        launch();
        int url = XgSdk.registerLocalNotification(p("title", "T", "content", "C", "date", "20200101", "hour", "9",
                "min", "5", "actionType", 4, "openUrl", "http://h/x"));
        Intent i = shadowOf(shadowOf(nm()).getNotification("xg_local", url).contentIntent).getSavedIntent();
        // actionType 4 with openUrl makes the click a plain ACTION_VIEW of that URL. The 2020 date
        // is already past, so "T" is posted at once.
        assertEquals(Intent.ACTION_VIEW + " http://h/x", i.getAction() + " " + i.getDataString());
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, 2);
        // Two minutes ahead, at minute precision. Two identical entries are made so that
        // cancelling one can be checked against the other.
        HashMap<String, String> later = p("title", "L", "date", new SimpleDateFormat("yyyyMMdd").format(c.getTime()),
                "hour", c.get(Calendar.HOUR_OF_DAY), "min", c.get(Calendar.MINUTE));
        int a = XgSdk.registerLocalNotification(later);
        int b = XgSdk.registerLocalNotification(later);
        XgSdk.cancelNotifaction(p("msgid", a));
        assertEquals(Arrays.asList("T"), titles());
        // Three minutes of looper time pass the due time. Only b appears, since a was cancelled
        // before it came due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(Arrays.asList("L", "T"), titles());
        assertNotNull(shadowOf(nm()).getNotification("xg_local", b));
        XgSdk.clearLocalNotifications(p());
        assertEquals(0, titles().size());
    }

    @Test
    public void localPushCachesAndPostsDueEntries() throws Exception {
        launch();
        LocalPush.addLocalNotification(p("msgId", "1", "title", "A", "content", "a", "timeStamp", now() + 3, "repeatTime", 0));
        // An entry already past when added is not kept in the cache, so only ids 1 and 3 remain.
        LocalPush.addLocalNotification(p("msgId", "2", "title", "P", "content", "p", "timeStamp", now() - 100, "repeatTime", 0));
        LocalPush.addLocalNotification(p("msgId", "3", "title", "F", "content", "f", "timeStamp", now() + 600, "repeatTime", 0));
        idle();
        assertEquals("[1, 3]", new java.util.TreeSet<>(cache().getAll().keySet()).toString());
        LocalPush.removeLocalNotification(p("msgId", "3"));
        // A is due about three seconds after being added, and the cache is empty once it is
        // posted.
        pump("A posted", () -> titles().contains("A"));
        assertEquals(Arrays.asList("A"), titles());
        assertTrue(cache().getAll().isEmpty());

        // With repeatTime 2, an entry that is already past is posted twice, and it stays cached.
        LocalPush.addLocalNotification(p("msgId", "4", "title", "R", "content", "r", "timeStamp", now() - 100, "repeatTime", 2));
        pump("R posted twice", () -> titles().size() == 3);
        assertEquals(Arrays.asList("A", "R", "R"), titles());
        assertTrue(cache().contains("4"));
        LocalPush.addLocalNotification(p("msgId", "5", "title", "F", "content", "f", "timeStamp", now() + 600, "repeatTime", 0));
        // cancelAllLocalPush also clears entry 5, which was added just before.
        LocalPush.cancelAllLocalPush();
        idle();
        assertTrue(cache().getAll().isEmpty());
    }

    @Test
    public void dueEntriesAreDroppedWhileTheGameIsInFrontAndUnlocked() throws Exception {
        launch();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(activity, AppActivity.class);
        // Reports AppActivity as the top task, so the game counts as in front.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
        LocalPush.addLocalNotification(p("msgId", "6", "title", "G", "content", "g", "timeStamp", now() + 3, "repeatTime", 0));
        idle();
        assertTrue(cache().contains("6"));
        // The due entry leaves the cache without any notification being posted.
        pump("6 dropped", () -> !cache().contains("6"));
        assertEquals(0, titles().size());
        // Restricted input mode marks the device as locked, so the next due entry is posted even
        // though the game is still on top.
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        LocalPush.addLocalNotification(p("msgId", "7", "title", "K", "content", "k", "timeStamp", now() + 3, "repeatTime", 0));
        pump("K posted", () -> titles().contains("K"));
    }
}
