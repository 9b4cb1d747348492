/*
 * Drives payment and gift-code flows through SDKUtils and Brasaria_Entry against BackendServer,
 * and reads the outcome from the Lua calls the bridge records. pay() clears the recorded calls, so
 * result() returns the first sdkCallBack with code 8 or 9 produced by that request, and lua()
 * builds the expected string. Helpers reach into the latest shown Dialog: bind() fills the bind
 * form with a unique user name, and tap() follows a link on the gateway page over HTTP, then tells
 * the web view's client that page finished. Tests that change shared state put it back in finally.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sdk.util.SDKUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brasaria.android.callback.Brasaria_GiftExchangeCallBack;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Statics;
import stubs.backend.BackendServer;

public class PayTest extends GameTestBase {

    private static final String ORDER = "/sdk/charge/order.do", GIFT = "/sdk/gift/exchange.do",
            QUERY = "/sdk/charge/query.do";

    /** The stand-in takes no payment; this test's own query answer says its order was paid. */
    @Test
    public void guestBindsThenPaysOnTheGatewayPage() throws Exception {
        login();
        role();
        // The handler that route() returns for QUERY is kept. It is wrapped so that its answer
        // also carries paid:true, and it is restored in finally so other tests see the normal
        // answer.
        final BackendServer.Handler query = BackendServer.route(QUERY, null);
        BackendServer.route(QUERY, c -> {
            try {
                return ((JSONObject) query.handle(c)).put("paid", true);
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        });
        // Debug mode must reach the order request; the assertion on the recorded order body checks
        // that.
        Brasaria_Entry.getInstance(activity).SetDebug(true);
        try {
            pay("propId", "gem60", "chargeCash", "0.99", "currencyType", "USD");
            bind();
            String ssid = tap("pay");
            // Success is code 8 with result 0, and its ssid is the one carried by the gateway
            // page's URL.
            assertEquals(lua(8, 0, "gem60", ssid), result());
            assertTrue(BackendServer.callsTo(ORDER).get(0).body.getBoolean("debug"));
        } finally {
            BackendServer.route(QUERY, query);
            Brasaria_Entry.getInstance(activity).SetDebug(false);
        }
    }

    @Test
    public void payChecksReport100And103() throws Exception {
        start();
        // The order count taken here proves that none of the rejected pays below reached the
        // backend.
        int n = BackendServer.callsTo(ORDER).size();
        // Not logged in gives result 100; pbid is empty because no propId was passed.
        pay("chargeCash", "0.99", "currencyType", "USD");
        assertEquals(lua(9, 100, "", ""), result());
        pay("propId", "gem60", "chargeCash", "0.99", "currencyType", "USD");
        assertEquals(lua(9, 100, "gem60", ""), result());
        login();
        pay("propId", "gem60", "chargeCash", "0.99", "currencyType", "USD");
        // A guest who pays is sent to the bind screen, and leaving it through its back button ends
        // the pay with 103.
        waitFor("bind screen", () -> view(R.id.brasaria_sea_login_back) != null);
        view(R.id.brasaria_sea_login_back).performClick();
        assertEquals(lua(9, 103, "gem60", ""), result());
        pay("propId", "gem60", "chargeCash", "0.99", "currencyType", "USD");
        // Binding alone is not enough: this test never submits role data, so the pay is still
        // refused with 100.
        bind();
        assertEquals(lua(9, 100, "gem60", ""), result());
        assertEquals(n, BackendServer.callsTo(ORDER).size());
    }

    @Test
    public void orderOutcomesOnePayAtATime() throws Exception {
        login();
        role();
        // An amount of "free" ends the pay with code 9, result 22002.
        pay("propId", "gem60", "chargeCash", "free", "currencyType", "USD");
        bind();
        assertEquals(lua(9, 22002, "gem60", ""), result());
        final int n = BackendServer.callsTo(ORDER).size();
        pay("propId", "vip", "chargeCash", "4.99", "currencyType", "IAP");
        // The second pay is issued while the IAP pay is still running. n + 1 orders means only the
        // IAP one reached the backend. No 8 or 9 callback and no gateway web view appear for
        // either pay.
        SDKUtils.pay(p("propId", "gem60", "chargeCash", "0.99", "currencyType", "USD"));
        // IsExecute dropping back to false marks the IAP pay as finished.
        waitFor("channel pay", () -> BackendServer.callsTo(ORDER).size() > n && !Brasaria_Statics.IsExecute);
        idle();
        assertEquals(n + 1, BackendServer.callsTo(ORDER).size());
        assertEquals("IAP", BackendServer.callsTo(ORDER).get(n).body.getString("currencyType"));
        assertNull(found());
        assertNull(web());
        // Without currencyType, the pay ends with 106.
        pay("propId", "gem60", "chargeCash", "0.99");
        assertEquals(lua(9, 106, "gem60", ""), result());
        pay("propId", "gem60", "chargeCash", "0.99", "currencyType", "USD");
        // Cancelling on the gateway page gives result 1, with that page's ssid.
        String ssid = tap("cancel");
        assertEquals(lua(9, 1, "gem60", ssid), result());
    }

    @Test
    public void giftCodeGivesItsPackage() throws Exception {
        start();
        // The callback joins the package id with the extendParams passed in, so "ev1" comes back
        // unchanged.
        assertEquals("pkg_welcome_100 ev1", gift("WELCOME100"));
    }

    @Test
    public void giftExchangeFailures() throws Exception {
        start();
        // Each failure arrives as an integer through Brasaria_Fail: an empty code, an unknown code
        // and a code without a package each get their own value.
        assertEquals("111", gift(""));
        assertEquals("23001", gift("NOSUCHCODE"));
        assertEquals("113", gift("NOPACKAGE"));
        int n = BackendServer.callsTo(GIFT).size();
        // With no active network the exchange fails with -5 and shows the open-network toast, and
        // no gift request is sent.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertEquals("-5", gift("WELCOME100"));
        assertEquals(activity.getString(R.string.brasaria_tip_opennetwork_ex), ShadowToast.getTextOfLatestToast());
        assertEquals(n, BackendServer.callsTo(GIFT).size());
    }

    private void start() throws Exception {
        // Clearing the recorded calls first makes waitLua(0) wait for this launch's own callback.
        Cocos2dxLuaJavaBridge.calls.clear();
        launch();
        waitLua(0);
        waitInit();
    }

    private void login() throws Exception {
        // login() can open a test by itself; it only launches when no activity exists yet.
        if (activity == null) {
            start();
        }
        SDKUtils.login();
        waitFor("login screen", () -> view(R.id.brasaria_newauth_quicklogin) != null);
        view(R.id.brasaria_newauth_quicklogin).performClick();
        waitLua(2);
    }

    private void role() {
        // Submits role data (type 2), which the gateway-pay tests send after login and before
        // paying.
        SDKUtils.submitExtraData(p("type", "2", "roleId", "r1", "roleName", "Hero", "serverId", "s1",
                "serverName", "S1", "roleLevel", "3", "vipLevel", "0"));
    }

    private void bind() throws Exception {
        // The user name is made unique from nanoTime so each bind registers a new account.
        waitFor("bind screen", () -> view(R.id.brasaria_sea_login_user) != null);
        ((TextView) view(R.id.brasaria_sea_login_user)).setText("u" + System.nanoTime());
        ((TextView) view(R.id.brasaria_sea_login_pwd)).setText("pw123");
        view(R.id.brasaria_sea_login_submit).performClick();
    }

    private static void pay(String... kv) {
        Cocos2dxLuaJavaBridge.calls.clear();
        SDKUtils.pay(p(kv));
    }

    private static String lua(int code, int result, String pbid, String ssid) {
        return "sdkCallBack(" + code + ", {\"code\":\"" + result + "\",\"pbid\":\"" + pbid + "\",\"ssid\":\""
                + ssid + "\"})";
    }

    private static String found() {
        synchronized (Cocos2dxLuaJavaBridge.calls) {
            for (String c : Cocos2dxLuaJavaBridge.calls) {
                if (c.startsWith("sdkCallBack(8, ") || c.startsWith("sdkCallBack(9, ")) {
                    return c;
                }
            }
        }
        return null;
    }

    private static String result() throws Exception {
        waitFor("pay result", () -> found() != null);
        return found();
    }

    private static View view(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while it is showing, so a dismissed screen yields null
        // views.
        return d == null || !d.isShowing() ? null : d.findViewById(id);
    }

    private static WebView web() {
        View v = view(android.R.id.content);
        // The gateway page is expected as the first child of the dialog's content view.
        v = v instanceof ViewGroup ? ((ViewGroup) v).getChildAt(0) : null;
        return v instanceof WebView ? (WebView) v : null;
    }

    /** The user taps the gateway page's Pay or Cancel link; the web view reports that page loaded. */
    private static String tap(String link) throws Exception {
        waitFor("gateway page", () -> web() != null);
        WebView w = web();
        String url = shadowOf(w).getLastLoadedUrl();
        // Takes the href of the anchor with the given id from the gateway HTML. The href is
        // relative and gets BackendServer.URL in front.
        Matcher m = Pattern.compile("id=\"" + link + "\" href=\"([^\"]+)\"").matcher(get(url));
        assertTrue(m.find());
        String to = BackendServer.URL + m.group(1);
        get(to);
        shadowOf(w).getWebViewClient().onPageFinished(w, to);
        // The ssid is taken as everything after "ssid=" in the gateway URL.
        return url.substring(url.indexOf("ssid=") + 5);
    }

    private static String get(String url) throws Exception {
        // The "\A" delimiter makes Scanner return the whole body as one token.
        return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private String gift(String code) throws Exception {
        // A one-element array lets the anonymous callback hand its result back to this method.
        final String[] got = {null};
        Brasaria_Entry.getInstance(activity).Brasaria_GiftExchange(code, "", "ev1",
                new Brasaria_GiftExchangeCallBack() {
                    public void Brasaria_Success(String packageId, String extendParams) {
                        got[0] = packageId + " " + extendParams;
                    }

                    public void Brasaria_Fail(int c) {
                        got[0] = String.valueOf(c);
                    }
                });
        waitFor("gift " + code, () -> got[0] != null);
        return got[0];
    }
}
