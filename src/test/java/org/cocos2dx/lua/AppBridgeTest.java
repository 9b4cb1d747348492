/*
 * Robolectric tests that drive AppActivity through its controller and check what reaches Lua,
 * native code and the system. Lua calls are read from Cocos2dxLuaJavaBridge.calls. Native calls
 * come from the append-only native record, compared as the text added since a saved snapshot.
 * Queued UI and GL work is run before each check. Broadcasts, connectivity and location are faked
 * through shadows, and tests that make the app exit wrap that in expectExit or blockExit.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sdk.util.SDKUtils;
import com.xg.kos.XgSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.utils.PCCommHelper;
import org.cocos2dx.utils.PCNetwork;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import brasaria.android.c.Brasaria_CrashHandler;
import brasaria.android.channels.Info.Brasaria_Channels_Application;
import stubs.backend.BackendServer;

public class AppBridgeTest extends GameTestBase {

    /** The calls that reached Lua and start with prefix, after the UI/GL queue has run. */
    private static List<String> lua(String prefix) {
        idle();
        List<String> out = new ArrayList<String>();
        // Copied under the list's lock, so calls appended from another thread cannot disturb the
        // loop.
        synchronized (Cocos2dxLuaJavaBridge.calls) {
            for (String c : Cocos2dxLuaJavaBridge.calls) {
                if (c.startsWith(prefix)) {
                    out.add(c);
                }
            }
        }
        return out;
    }

    /** What the native library got since the record read `before`. */
    private static String nativeSince(String before) {
        // Relies on the record only growing: the length of the earlier snapshot marks where the
        // new text starts.
        return Cocos2dxActivity.getNativeRecord().substring(before.length());
    }

    private void battery(int status, int level, int scale) {
        // status, level and scale are the standard extras of a battery-changed intent.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", status)
                .putExtra("level", level).putExtra("scale", scale));
        idle();
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type installs no active network; otherwise a connected network of that type
        // is installed before the broadcast.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void startSetsTheGameGoing() throws Exception {
        launch();
        // Checks that the running application and the default uncaught-exception handler are the
        // Brasaria channel classes.
        assertTrue(activity.getApplication() instanceof Brasaria_Channels_Application);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof Brasaria_CrashHandler);
        assertEquals("", waitLua(0));
        // Start-up must have posted to the backend's init endpoint at least once.
        assertFalse(BackendServer.callsTo("/sdk/init.do").isEmpty());
        // the data check hides the game's view under its overlay; the floating menu is on the window
        assertEquals(View.GONE, activity.getGLSurfaceView().getVisibility());
        assertNotNull(activity.getWindow().getDecorView().findViewWithTag("cgc_opm_menu"));
    }

    @Test
    public void lifecycleReachesTheSdks() throws Exception {
        launch();
        // a notification click arrives as a new intent: the next start hands its scheme url to native
        XgSdk.registerLocalNotification(p("title", "Hi", "content", "Go"));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The saved intent behind the notification's content PendingIntent is what a tap would
        // deliver.
        Intent click = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        String before = Cocos2dxActivity.getNativeRecord();
        // Pause, stop, new intent, restart, start, resume is the order a notification tapped while
        // the game is in the background produces.
        controller.pause().stop().newIntent(click).restart().start().resume();
        assertTrue(nativeSince(before).startsWith("scheme xgsdk://xgsdk?from=xgsdk&msgId="));
        assertTrue(nativeSince(before).contains("&title=Hi&content=Go&customContent="));
        before = Cocos2dxActivity.getNativeRecord();
        // A second cycle with no new intent sends nothing, so the scheme URL is handed over only
        // once.
        controller.pause().stop().restart().start().resume();
        assertEquals("", nativeSince(before));

        // an activity result reaches BasicSDK's permission listener: refused -> 56
        SDKUtils.requestSavePermission(p());
        idle();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        // receiveResult replies to the intent the permission request started, with result code 1.
        shadowOf(activity).receiveResult(asked, 1, null);
        assertEquals(1, lua("sdkCallBack(56, ").size());

        // a configuration change puts the user's chosen language back
        SDKUtils.updateLocale(p("localeId", "5"));
        Configuration c = new Configuration(activity.getResources().getConfiguration());
        c.setLocale(Locale.US);
        controller.configurationChange(c);
        assertEquals("th", activity.getResources().getConfiguration().locale.getLanguage());

        controller.pause().stop().destroy();
        // Destroying the activity also kills the process, and with the receiver unregistered a
        // later battery broadcast reaches no native code.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        before = Cocos2dxActivity.getNativeRecord();
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 50, 100);
        assertEquals("", nativeSince(before));
    }

    @Test
    public void backKeyAndFocusReachLua() throws Exception {
        launch();
        // Back goes to Lua as callback 30 with an empty object, once per press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("sdkCallBack(30, {})"), lua("sdkCallBack(30, "));

        controller.windowFocusChanged(false);
        // Focus changes are not forwarded until Lua turns listening on.
        assertTrue(lua("sdkCallBack(29, ").isEmpty());
        SDKUtils.listenerFocusChange(p("isListener", "true"));
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        // Each change then arrives as callback 29, hasFocus 0 or 1, in the order it happened.
        assertEquals(Arrays.asList("sdkCallBack(29, {\"hasFocus\":0})", "sdkCallBack(29, {\"hasFocus\":1})"),
                lua("sdkCallBack(29, "));
        // "1" does not count as true: it turns listening off, so the count stays at 2.
        SDKUtils.listenerFocusChange(p("isListener", "1"));
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        assertEquals(2, lua("sdkCallBack(29, ").size());
    }

    @Test
    public void broadcastsReachNetworkAndBatteryWhileFocused() throws Exception {
        launch();
        String before = Cocos2dxActivity.getNativeRecord();
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 37, 50);
        battery(BatteryManager.BATTERY_STATUS_FULL, 100, 100);
        battery(BatteryManager.BATTERY_STATUS_UNKNOWN, 1, 3);
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 20, 100);
        battery(BatteryManager.BATTERY_STATUS_NOT_CHARGING, 99, 100);
        // Example: charging maps to 2, full to 3, unknown to 0, and discharging or not charging to
        // 1. The percentage is level*100/scale rounded down, so 37/50 gives 74 and 1/3 gives 33.
        assertEquals("battery 2 74\nbattery 3 100\nbattery 0 33\nbattery 1 20\nbattery 1 99\n", nativeSince(before));
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(PCNetwork.NET_WIFI, PCNetwork.netState);
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals(PCNetwork.NET_MOBILE, PCNetwork.netState);

        // Without focus, battery and network broadcasts reach neither native code nor netState.
        controller.windowFocusChanged(false);
        before = Cocos2dxActivity.getNativeRecord();
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 10, 100);
        network(-1);
        assertEquals("", nativeSince(before));
        assertEquals(PCNetwork.NET_MOBILE, PCNetwork.netState);
        // Regaining focus refreshes the state from the network that was removed while unfocused.
        controller.windowFocusChanged(true);
        assertEquals(PCNetwork.NET_NONE, PCNetwork.netState);
    }

    @Test
    public void bridgeReachesLuaAndNative() throws Exception {
        launch();
        // sdkCallLua is queued: the call is not in the list until lua() runs the queue.
        PCCommHelper.sdkCallLua(7, "{\"a\":1}");
        assertFalse(Cocos2dxLuaJavaBridge.calls.contains("sdkCallBack(7, {\"a\":1})"));
        PCCommHelper.sdkCallLuaFunction("onPay", "{\"b\":2}");
        assertEquals(Arrays.asList("sdkCallBack(7, {\"a\":1})"), lua("sdkCallBack(7, "));
        assertEquals(Arrays.asList("onPay({\"b\":2})"), lua("onPay("));

        // buildLuaJsonPrams puts the pair first and merges the extra object's fields; null,
        // unparsable or empty extras leave only the pair.
        assertEquals("{\"a\":\"b\",\"c\":1}", PCCommHelper.buildLuaJsonPrams("a", "b", "{\"c\":1}"));
        assertEquals("{\"a\":\"b\"}", PCCommHelper.buildLuaJsonPrams("a", "b", null));
        assertEquals("{\"a\":\"b\"}", PCCommHelper.buildLuaJsonPrams("a", "b", "{"));
        assertEquals("{\"a\":\"b\"}", PCCommHelper.buildLuaJsonPrams("a", "b", "{}"));

        String before = Cocos2dxActivity.getNativeRecord();
        PCCommHelper.setSchemeUrl("game://open?x=1");
        PCCommHelper.setLocationInfo("{\"lat\":1.5}");
        // Each native call is recorded as one line: a kind word, a space and its argument.
        assertEquals("scheme game://open?x=1\nlocation {\"lat\":1.5}\n", nativeSince(before));

        // action_code 1 kills the process; 2 does not.
        PCCommHelper.callNative(p("action_code", "2"));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        PCCommHelper.callNative(p("action_code", "1"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void launchImageStartTimeAndTouches() throws Exception {
        long t0 = System.currentTimeMillis();
        launch();
        long t1 = System.currentTimeMillis();
        Thread.sleep(30);
        long ta = System.currentTimeMillis();
        long cost = Long.parseLong(SDKUtils.getGameStartCostTime(p()));
        long tb = System.currentTimeMillis();
        // cost lies between ta - t1, time certainly spent after launch returned (at least the 30
        // ms sleep), and tb - t0, the longest span that could hold both the start and the query.
        assertTrue(cost + " ms", cost >= ta - t1 && cost <= tb - t0);

        ViewGroup frame = (ViewGroup) activity.getGLSurfaceView().getParent();
        // Index 1 means the launch image sits above the game view in the engine's frame.
        assertTrue(frame.getChildAt(1) instanceof ImageView);
        assertEquals("1", SDKUtils.hasLoadLaunchImage(p()));
        assertEquals("VOID", SDKUtils.closeLaunchImage(p()));
        // closeLaunchImage answers VOID at once and removes the image in queued work, so the queue
        // is run before checking.
        idle();
        assertEquals("0", SDKUtils.hasLoadLaunchImage(p()));
        assertEquals(1, frame.getChildCount());

        List<String> touches = activity.getGLSurfaceView().touches;
        SDKUtils.sendTouchEvent(p("id", "3", "x", "10", "y", "20"));
        // After both calls, the second without y, the record holds exactly one down and one up at
        // (10, 20).
        SDKUtils.sendTouchEvent(p("id", "3", "x", "10"));
        assertEquals(Arrays.asList("down 3 10.0 20.0", "up 3 10.0 20.0"), touches);
        touches.clear();
        // isCancel sends a cancel for each id 0 to 9 before the tap, so 10 + 2 = 12 entries.
        SDKUtils.sendTouchEvent(p("id", "1", "x", "5", "y", "6", "isCancel", "1"));
        assertEquals(12, touches.size());
        assertEquals("cancel 0 5.0 6.0", touches.get(0));
        assertEquals("cancel 9 5.0 6.0", touches.get(9));
        assertEquals(Arrays.asList("down 1 5.0 6.0", "up 1 5.0 6.0"), touches.subList(10, 12));
    }

    @Test
    public void longAbsenceRestartsTheGameAndShortOneResumes() throws Exception {
        launch();
        // A 500 ms limit with overtime handling on; Lua init is also marked finished, as onResume
        // checks both.
        SDKUtils.setResumeOvertimeData(p("isHandleOvertime", "true", "maxOvertimeMSec", "500"));
        SDKUtils.onLuaInitFinish(p());
        try {
            // While exit is blocked, an immediate pause and resume must not try to exit; the
            // security manager is cleared in finally whatever happens.
            blockExit();
            try {
                controller.pause().resume();
            } finally {
                System.setSecurityManager(null);
            }
            controller.pause();
            // 600 ms is past the 500 ms limit, so the next resume exits the process and starts
            // AppActivity again.
            Thread.sleep(600);
            expectExit(new Runnable() {
                @Override
                public void run() {
                    controller.resume();
                }
            });
            assertEquals(AppActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Restores a limit no test reaches, so later resumes in other tests don't restart.
            SDKUtils.setResumeOvertimeData(p("maxOvertimeMSec", String.valueOf(Integer.MAX_VALUE)));
        }
    }

    @Test
    public void grantedLocationReachesNative() throws Exception {
        // Permissions and an enabled network provider are set before launch, since onCreate starts
        // the location service.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        launch();
        final String before = Cocos2dxActivity.getNativeRecord();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(10.75);
        fix.setLongitude(106.5);
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        // The fix reaches native code asynchronously, so the test polls for the location line.
        waitFor("location", () -> nativeSince(before).startsWith("location {"));
        assertTrue(nativeSince(before).contains("\"latitude\":10.75,\"longitude\":106.5"));
    }

    @Test
    public void exitGameFinishesAndRestartRelaunchesBeforeExit() throws Exception {
        launch();
        expectExit(new Runnable() {
            @Override
            public void run() {
                // restartSelfApp exits the process after starting AppActivity again.
                SDKUtils.restartSelfApp(p());
            }
        });
        // The relaunch is recorded by the shadow as a started activity with both the new-task and
        // clear-top flags set.
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), again.getComponent().getClassName());
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        assertFalse(activity.isFinishing());
        // exitGame finishes the activity, which was not finishing before.
        SDKUtils.exitGame();
        assertTrue(activity.isFinishing());
    }
}
