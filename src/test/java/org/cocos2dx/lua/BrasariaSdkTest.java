/*
 * Drives the publishing SDK through SDKUtils and Brasaria_Entry after a launch, then checks the
 * outcome in two places: the strings passed back over the Lua bridge and the request bodies
 * BackendServer records for each path. The helpers at the end poll those records. waitCall returns
 * the first recorded body on a path whose key has a given value, waitLog narrows that to
 * /stat/log.do by logId, and initDone counts /uMember/userLoginMgr.do calls as the sign that init
 * finished. Tests that stop the server or change SvcApi replies put them back in finally blocks,
 * because both are reached through static calls and are shared by every test.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.ConnectivityManager;

import com.sdk.util.SDKUtils;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import brasaria.android.channels.sea.ui.Brasaria_Account_Sea_NewAccountDialog;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.tools.android.http.Brasaria_Go_Http;
import stubs.backend.BackendServer;
import stubs.backend.SvcApi;

/** Jobs 6-9: the publishing SDK's start, settings, logs and switches against the backend stand-in. */
public class BrasariaSdkTest extends GameTestBase {

    @Test
    public void initReportsZeroAndTheChannelInterfaces() throws Exception {
        launch();
        // Init must report an empty string on callback 0 before any interface check is meaningful.
        assertEquals("", waitLua(0));
        initDone(1); // the update check goes to init.do's user_url
        assertEquals(1, BackendServer.callsTo("/sdk/init.do").size());
        // getSupportedMethods maps each interface name to Enabled or Disabled, and the isSupport
        // calls below must agree with it: Logout is supported, SwitchAccount is not, and Pay is
        // not supported either.
        JSONObject m = new JSONObject(SDKUtils.getSupportedMethods());
        assertEquals("Enabled", m.getString("UserCenter"));
        assertEquals("Disabled", m.getString("SwitchAccount"));
        assertTrue(SDKUtils.isSupport(p("arg", "Logout")));
        assertFalse(SDKUtils.isSupport(p("arg", "SwitchAccount")));
        assertFalse(SDKUtils.isSupport(p("arg", "Pay")));
        assertTrue(SDKUtils.isSupportAccountCenter() && SDKUtils.isSupportLogout() && SDKUtils.isSupportExit());
        assertFalse(SDKUtils.isSupportSwitchAccount());
        // Callback 1 is what an init against a stopped backend produces in the next test, so its
        // absence here shows init did not fail.
        assertFalse(Cocos2dxLuaJavaBridge.calls.contains("sdkCallBack(1, )"));
    }

    @Test
    public void backendDownFailsInitAndTheDeferredLogin() throws Exception {
        // With the server stopped, init sends callback 1, and a later login ends on callback 3
        // with "0" and the network-login-fail toast; the finally block restarts the server so
        // later tests have it again.
        BackendServer.stop();
        try {
            launch();
            waitLua(1);
            SDKUtils.login();
            assertEquals("0", waitLua(3));
            assertEquals(activity.getString(R.string.brasaria_net_login_fail), ShadowToast.getTextOfLatestToast());
        } finally {
            BackendServer.start();
        }
    }

    @Test
    public void offlineInitWaitsForTheFirstLoginAndReplaysIt() throws Exception {
        // With no active network the device looks offline at launch, yet login must still reach
        // the account dialog with exactly one init.do call, so init runs once login is asked for
        // instead of being given up.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        launch();
        waitLua(0);
        SDKUtils.login();
        waitFor("login screen", () -> ShadowDialog.getLatestDialog() instanceof Brasaria_Account_Sea_NewAccountDialog);
        assertEquals(1, BackendServer.callsTo("/sdk/init.do").size());
        // Log 118 with eventKey BaseLoginStart is the trace of the login that was held and then
        // replayed.
        assertEquals("BaseLoginStart", waitLog("118").getJSONObject("logValue").getString("eventKey"));
    }

    @Test
    public void exitTipFromInitBlocksLoginUnlessTipsAreOff() throws Exception {
        // SvcApi makes init.do return an exit tip, so login shows it as an alert instead of the
        // login screen, and only the positive button finishes the activity.
        SvcApi.setExitTip("Closed for maintenance");
        try {
            launch();
            initDone(1);
            SDKUtils.login();
            idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Closed for maintenance", shadowOf(d).getMessage().toString());
            assertFalse(activity.isFinishing());
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(activity.isFinishing());
            // After the relaunch, initDone waits for the second login-manager call. With tip
            // dialogs off, login shows no new alert (the latest alert is still d), and the
            // activity still finishes.
            launch();
            initDone(2);
            Brasaria_Entry.getInstance(activity).SetTipDialog(false);
            SDKUtils.login();
            idle();
            assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
            assertTrue(activity.isFinishing());
        } finally {
            // Both the exit tip and the tip-dialog switch are shared settings, so they are reset
            // even when an assertion fails.
            SvcApi.setExitTip(null);
            Brasaria_Entry.getInstance(activity).SetTipDialog(true);
        }
    }

    @Test
    public void settingsAndTheServiceCodeKeptFromTheBackend() throws Exception {
        launch();
        Brasaria_Entry e = Brasaria_Entry.getInstance(activity);
        // Six configured values are joined with | so that one assertion shows all of them when any
        // one differs.
        assertEquals("1001|20|sea_fb|1|vi_VN|301", SDKUtils.getServiceId() + "|" + SDKUtils.getChannelId() + "|"
                + e.getChannelName() + "|" + e.getDeviceGroupId() + "|" + e.getLocaleId() + "|" + e.getOpId());
        // The init.do request is picked out by its opid and must carry the same service and
        // channel ids as the getters above.
        JSONObject init = waitCall("/sdk/init.do", "opid", "301");
        assertEquals("1001", init.getString("serviceId"));
        assertEquals("20", init.getString("channelId"));
        // The service code is filled in after init replies, so it is polled until it is non-empty.
        waitFor("service code", () -> !SDKUtils.getServiceCode().isEmpty());
        String code = SDKUtils.getServiceCode();
        SDKUtils.clientLog(p("logID", "900", "logKey", "k", "jsonStr", "{}"));
        String id = waitLog("900").getString("deviceUniqueId");
        // The expected code is the first 8 characters of BackendServer.md5 of the device unique
        // id, upper-cased; for example, an md5 that starts with a1b2c3d4 gives A1B2C3D4.
        assertEquals(BackendServer.md5(id).substring(0, 8).toUpperCase(), code);
        // Relaunching with the server stopped must return the same code, so it outlives a restart
        // without any backend reply.
        BackendServer.stop();
        try {
            launch();
            assertEquals(code, SDKUtils.getServiceCode());
        } finally {
            BackendServer.start();
        }
    }

    @Test
    public void initStatisticsAndGameLogsCarryPhoneInfoAndSpecialAttributes() throws Exception {
        launch();
        Brasaria_Statics.mMapPhoneInfo.put("p_info_UserAdvId", "ad-7"); // the advertising id arrives
        JSONObject init = waitCall("/stat/init.do", "launchUUID", Brasaria_Statics.launchUUID);
        assertEquals("ad-7", init.getString("p_info_UserAdvId"));
        assertTrue(init.has("p_info_androidversion"));
        Brasaria_Entry e = Brasaria_Entry.getInstance(activity);
        // A special attribute set here goes into specAttr of each later log until
        // Brasaria_CleanSpecAttr, which is why log 115 below has an empty specAttr.
        e.Brasaria_SetSpecAttr(p("guild", "g1"));
        SDKUtils.clientLog(p("logID", "901", "logKey", "shop-open", "jsonStr", "{\"shop\":2}"));
        JSONObject l = waitLog("901");
        assertEquals("shop-open", l.getString("logKey"));
        assertEquals("2", l.getJSONObject("logValue").getString("shop"));
        assertEquals("g1", l.getJSONObject("specAttr").getString("guild"));
        e.Brasaria_CleanSpecAttr();
        // sendAnalyticsInfoLog goes out as log 115, with logKey and jsonStr placed under logValue
        // as eventKey and eventParas.
        SDKUtils.sendAnalyticsInfoLog(p("logKey", "tutorial", "jsonStr", "{\"step\":3}"));
        l = waitLog("115");
        assertEquals("tutorial", l.getJSONObject("logValue").getString("eventKey"));
        assertEquals("3", l.getJSONObject("logValue").getJSONObject("eventParas").getString("step"));
        assertEquals(0, l.getJSONObject("specAttr").length());
        // Role type 1 becomes log 6 with logKey role-register. Level and VIP level from role()
        // land in logValue, while roleId and serverId sit at the top level of the body.
        SDKUtils.submitExtraData(role("1", "r1"));
        l = waitLog("6");
        assertEquals("role-register", l.getString("logKey"));
        assertEquals("5|2|r1|s1", l.getJSONObject("logValue").getString("roleLevel") + "|"
                + l.getJSONObject("logValue").getString("roleVipLevel") + "|" + l.getString("roleId") + "|"
                + l.getString("serverId"));
        // No user has logged in during this test, so submitting a role must not produce a
        // bindGame.do request.
        assertTrue(BackendServer.callsTo("/sdk/bindGame.do").isEmpty());
    }

    @Test
    public void loginBeatsAndBindsTheRoleUntilDestroy() throws Exception {
        launch();
        SDKUtils.login();
        waitFor("login screen", () -> ShadowDialog.getLatestDialog() instanceof Brasaria_Account_Sea_NewAccountDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        // The quick-login button is looked up by its resource name, and the userId is read from
        // the JSON on callback 2.
        d.findViewById(activity.getResources().getIdentifier("brasaria_newauth_quicklogin", "id",
                activity.getPackageName())).performClick();
        String uid = new JSONObject(waitLua(2)).getString("userId");
        // Once logged in, a heartbeat carrying that userId must reach the server.
        waitCall("/sdk/heartbeat.do", "userId", uid);
        // Role type 2 becomes log 7 and, because a user is logged in, also a bindGame.do request
        // with the role's server s1.
        SDKUtils.submitExtraData(role("2", "r2"));
        assertEquals(uid, waitLog("7").getString("userId"));
        JSONObject b = waitCall("/sdk/bindGame.do", "roleId", "r2");
        assertEquals(uid + "|s1", b.getString("userId") + "|" + b.getString("serverId"));
        // Destroying the activity must end the heartbeat; the poll passes once no live thread is
        // named brasaria-heartbeat.
        controller.pause().stop().destroy();
        waitFor("heartbeat stopped", () -> {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().equals("brasaria-heartbeat") && t.isAlive()) return false;
            }
            return true;
        });
    }

    @Test
    public void unsentLogsAndCrashesAreKeptAndSentAfterTheNextStart() throws Exception {
        // With the server down, log 902 cannot be sent, and an uncaught exception on a plain
        // thread is expected to be kept as a crash for the next start.
        BackendServer.stop();
        try {
            launch();
            waitLua(1);
            SDKUtils.clientLog(p("logID", "902", "logKey", "kept", "jsonStr", "{}"));
            Thread t = new Thread(() -> {
                throw new IllegalStateException("boom-42");
            });
            t.start();
            t.join();
            controller.pause().stop().destroy();
        } finally {
            BackendServer.start();
        }
        ReflectionHelpers.setStaticField(Brasaria_Statistics_Entry.class, "mInstance", null); // a new process
        launch();
        initDone(1);
        SDKUtils.clientLog(p("logID", "903", "logKey", "new", "jsonStr", "{}"));
        waitLog("903");
        // The logIds are joined as ",a,b," so that contains and indexOf match whole ids. For
        // example, ",118,902,903," passes because 902 comes before 903, which shows the kept log
        // was sent first.
        String ids = ",";
        for (BackendServer.Call call : BackendServer.callsTo("/stat/log.do")) ids += call.body.optString("logId") + ",";
        assertTrue(ids, ids.contains(",902,") && ids.indexOf(",902,") < ids.indexOf(",903,"));
        // The crash from the first run arrives as log "crash", with the exception message inside
        // logValue.crash.
        assertTrue(waitLog("crash").getJSONObject("logValue").getString("crash").contains("boom-42"));
    }

    @Test
    public void updateCheckHoldsLoginAndItsExitReachesTheGame() throws Exception {
        // An optional update to 1.2.0 shows the update alert at launch, and a login asked for in
        // the meantime opens nothing on top of it.
        SvcApi.setUpdate("1.2.0", false);
        launch();
        try {
            AlertDialog d = waitAlert(null);
            assertEquals(activity.getString(R.string.brasaria_update_msg), shadowOf(d).getMessage().toString());
            SDKUtils.login();
            idle();
            assertSame(d, ShadowDialog.getLatestDialog());
            d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // later: the held login goes on
            waitFor("login screen", () -> ShadowDialog.getLatestDialog() instanceof Brasaria_Account_Sea_NewAccountDialog);
            // A forced update to 2.0 shows the force message. waitAlert(d) ignores the earlier
            // alert, and the negative button here finishes the activity instead of going on.
            SvcApi.setUpdate("2.0", true);
            launch();
            AlertDialog f = waitAlert(d);
            assertEquals(activity.getString(R.string.brasaria_update_force_msg), shadowOf(f).getMessage().toString());
            f.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            assertTrue(activity.isFinishing());
        } finally {
            // The update reply is set back to 1.0.0, the version the other tests launch with.
            SvcApi.setUpdate("1.0.0", false);
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void debugLogsToastsAndSpreads() throws Exception {
        launch();
        Brasaria_Entry e = Brasaria_Entry.getInstance(activity);
        try {
            // Turning debug and logs on each shows a toast; turning them off must show none, which
            // is checked through the toast count.
            e.SetDebug(true);
            assertEquals(activity.getString(R.string.brasaria_tip_pay_box), ShadowToast.getTextOfLatestToast());
            e.SetLogs(true);
            assertEquals(activity.getString(R.string.brasaria_tip_setlog_true), ShadowToast.getTextOfLatestToast());
            int n = ShadowToast.shownToastCount();
            e.SetDebug(false);
            e.SetLogs(false);
            assertEquals(n, ShadowToast.shownToastCount());
            // Both ids are expected to be empty, so their concatenation checks the two of them at
            // once.
            assertEquals("", e.Brasaria_Channel_Spreads("getAdjustAdid") + e.Brasaria_Channel_Spreads("getAppsFlyerID"));
            // setHttpTimeOut answers "fail" for -1 and "ok" for 1; the timing check below shows
            // the unit is seconds.
            assertEquals("fail", e.Brasaria_Channel_Spreads("setHttpTimeOut", "-1"));
            assertEquals("ok", e.Brasaria_Channel_Spreads("setHttpTimeOut", "1"));
            // The socket is bound with a backlog but never accepts, so nothing is ever answered;
            // post must give up after the 1-second timeout and return null.
            try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
                long t0 = System.currentTimeMillis();
                assertNull(Brasaria_Go_Http.post("http://127.0.0.1:" + silent.getLocalPort() + "/x", new JSONObject()));
                assertTrue(System.currentTimeMillis() - t0 < 8000); // 1 s, not the default 15 s
            }
        } finally {
            // The timeout is set to 0 afterwards so that the 1-second value does not carry over
            // into other tests.
            e.Brasaria_Channel_Spreads("setHttpTimeOut", "0");
        }
    }

    /**
     * Builds the submitExtraData map. The type chooses the role event (1 and 2 become logs 6 and 7
     * above), and level 5, VIP 2 and server s1 are the values the log assertions expect.
     */
    private static HashMap<String, String> role(String type, String roleId) {
        return p("type", type, "roleId", roleId, "roleName", "Ann", "roleLevel", "5", "serverId", "s1",
                "serverName", "S1", "vipLevel", "2");
    }

    /**
     * The count grows across launches within a test, so a second launch waits for n = 2.
     */
    private static void initDone(int n) throws Exception {
        waitFor("init " + n, () -> BackendServer.callsTo("/uMember/userLoginMgr.do").size() >= n);
    }

    /**
     * Passing the previously shown alert makes the wait ignore it, so only a newly shown alert is
     * returned; null accepts any alert.
     */
    private static AlertDialog waitAlert(AlertDialog old) throws Exception {
        waitFor("alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != old);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static JSONObject waitLog(String id) throws Exception {
        return waitCall("/stat/log.do", "logId", id);
    }

    /**
     * The one-element array lets the lambda hand back the match. The first recorded call whose key
     * equals value wins, and since optString gives "" for a missing key, such a body never matches
     * a non-empty value.
     */
    private static JSONObject waitCall(String path, String key, String value) throws Exception {
        JSONObject[] found = new JSONObject[1];
        waitFor(path + " " + key + "=" + value, () -> {
            for (BackendServer.Call c : BackendServer.callsTo(path)) {
                if (value.equals(c.body.optString(key))) {
                    found[0] = c.body;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
