/*
 * Tests the SDK's account screens and Lua callbacks against BackendServer: registration, password
 * login, guest and Facebook sign-in, logout, binding, account switching, exit dialogs and the
 * backend's web pages. Helpers act on the field d. top() idles and stores the latest dialog in d,
 * while click, text, submit and backKey use whatever d holds, so a test must call top() or
 * screen() after a new dialog opens. takeJson(code) waits for the Lua result with that code and
 * wraps data that is not JSON as {"v": data}. n(path) counts backend calls, so tests can prove
 * that local input checks never reach the server.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.sdk.util.SDKUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brasaria.android.callback.Brasaria_AccountBindListener;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Statics;
import stubs.backend.BackendServer;
import stubs.backend.SvcApi;

public class SeaAccountTest extends GameTestBase {

    /**
     * Base of the backend's SDK pages; page URLs are compared against it exactly.
     */
    private static final String U = BackendServer.URL + "/sdk/";
    private Dialog d;
    /**
     * Events from the bind listener and the spreads callback, in the order they arrive.
     */
    private final List<String> got = new ArrayList<String>();

    @Before
    public void clear() {
        // The Facebook session is static, so each test clears it to start signed out.
        AccessToken.setCurrentAccessToken(null);
    }

    private void start() throws Exception {
        launch();
        takeJson(0);
        waitInit();
    }

    /** take(code), as JSON. */
    private static JSONObject takeJson(int code) throws Exception {
        String data = take(code);
        // For example, a data string of "11" becomes {"v":"11"}.
        return data.startsWith("{") ? new JSONObject(data) : new JSONObject().put("v", data);
    }

    private Dialog top() {
        idle();
        // Refreshes d as a side effect; later helpers act on this dialog.
        return d = ShadowDialog.getLatestDialog();
    }

    private void click(int id) {
        d.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private void submit(String name, String pwd) {
        ((TextView) d.findViewById(R.id.brasaria_sea_login_user)).setText(name);
        ((TextView) d.findViewById(R.id.brasaria_sea_login_pwd)).setText(pwd);
        click(R.id.brasaria_sea_login_submit);
    }

    private void backKey() {
        // Only an ACTION_UP event is sent, and that alone is enough to trigger the screen's back
        // handling.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private String s(int id) {
        return activity.getString(id);
    }

    /** The page of the web view in the latest dialog, or null. */
    private String page() {
        // Assumes the dialog's content view is a ViewGroup; a web dialog holds its WebView as the
        // first child.
        View c = top() == null ? null : ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        return c instanceof WebView ? shadowOf((WebView) c).getLastLoadedUrl() : null;
    }

    private void page(String url) throws Exception {
        waitFor(url, () -> url.equals(page()));
    }

    private void screen(int id) throws Exception {
        waitFor("screen", () -> top() != null && d.findViewById(id) != null);
    }

    private void toast(int id) throws Exception {
        waitFor(s(id), () -> s(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int n(String path) {
        return BackendServer.callsTo(path).size();
    }

    /** Lua's login, on the choice screen (users stored) or the combined one (none). */
    private void login() {
        SDKUtils.login();
        top();
    }

    private JSONObject quick() throws Exception {
        login();
        // The choice screen, shown when users are stored, and the combined screen, shown when
        // there are none, use different quick-login ids.
        click(d.findViewById(R.id.brasaria_sea_quicklogin) != null ? R.id.brasaria_sea_quicklogin
                : R.id.brasaria_newauth_quicklogin);
        return takeJson(2);
    }

    private JSONObject facebook() throws Exception {
        login();
        click(R.id.brasaria_sea_fb_login);
        return takeJson(2);
    }

    private int loginType() {
        // -1 when nothing is stored. A Facebook login stores 1, and a Facebook logout stores 0.
        return activity.getSharedPreferences("sea_fb", 0).getInt("sea_login", -1);
    }

    @Test
    public void accountScreensCheckInputRegisterAndLogIn() throws Exception {
        start();
        login();
        click(R.id.brasaria_newauth_login);
        // Submitting empty fields is rejected by a toast.
        toast(R.string.brasaria_dialog_login_up_error);
        ((TextView) d.findViewById(R.id.brasaria_newauth_user_editText)).setText("tên");
        ((TextView) d.findViewById(R.id.brasaria_newauth_pwd_editText)).setText("pw");
        click(R.id.brasaria_newauth_login);
        // A user name with a letter outside ASCII is also refused locally; neither attempt calls
        // login.do.
        toast(R.string.brasaria_tip_account_notchinese_error);
        assertEquals(0, n("/sdk/login.do"));
        Dialog combined = d;
        click(R.id.brasaria_forget_password);
        page(U + "forgetPwd.do?jsonStr={}");
        // Opening the forgot-password page moved d to the web dialog, so d is set back to the
        // combined screen before clicking register.
        d = combined;
        click(R.id.brasaria_newauth_regist);
        top();
        assertEquals(s(R.string.brasaria_sea_regist_btn), text(R.id.brasaria_sea_login_title));
        String name = "acc" + System.nanoTime();
        submit(name, "pw1");
        // Registration answers callback 2 with the new userName and a non-empty tokenId.
        JSONObject user = takeJson(2);
        assertEquals(name, user.getString("userName"));
        assertFalse(user.getString("tokenId").isEmpty());
        // The stored user survives a restart: the choice screen, and the login screen filled in.
        start();
        login();
        click(R.id.brasaria_sea_login);
        top();
        assertEquals(name, text(R.id.brasaria_sea_login_user));
        // A wrong password shows the 21002 toast. The right one logs in as the same userId, so the
        // two login.do calls are exactly these two submits.
        submit(name, "bad");
        toast(R.string.brasaria_ucenter_21002);
        submit(name, "pw1");
        assertEquals(user.getString("userId"), takeJson(2).getString("userId"));
        assertEquals(2, n("/sdk/login.do"));
        ArrayList<View> welcome = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(welcome, "Welcome, " + name, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one welcome view with the user's name is found in the window after login.
        assertEquals(1, welcome.size());
        login();
        click(R.id.brasaria_sea_regist);
        // onBackPressed on the register screen returns to the choice screen. The back key there
        // cancels login with callback 3 and data "11".
        top().onBackPressed();
        top();
        backKey();
        assertEquals("11", takeJson(3).getString("v"));
    }

    @Test
    public void guestIsKeptPerDeviceAndFacebookIsCheckedByTheBackend() throws Exception {
        start();
        JSONObject guest = quick();
        // A guest has userType 1, and a second quick login on the same device returns the same
        // userId.
        assertEquals(1, guest.getInt("userType"));
        assertEquals(guest.getString("userId"), quick().getString("userId"));
        // The Facebook sign-in sends loginType "0231" to loginAuth.do and reports the same value
        // to Lua.
        assertEquals("0231", facebook().getString("loginType"));
        assertEquals("0231", BackendServer.callsTo("/sdk/loginAuth.do").get(0).body.getString("loginType"));
        assertEquals(1, loginType());
        // Two users are stored: the guest and the Facebook account.
        assertEquals(2, Brasaria_UserInfo.getUserInfoList(activity, true, false).size());
    }

    @Test
    public void logoutByLoginTypeAndPath() throws Exception {
        start();
        facebook();
        // The built-in path leaves the Facebook session alone.
        Brasaria_Entry.LoginFlag = Brasaria_Entry.LOGINFLAG_BRASARIA;
        SDKUtils.logout();
        takeJson(5);
        // With LoginFlag set to the built-in path, logout answers 5 but keeps the Facebook token.
        assertNotNull(AccessToken.getCurrentAccessToken());
        facebook();
        SDKUtils.logout();
        takeJson(5);
        assertNull(AccessToken.getCurrentAccessToken());
        // The default logout after a Facebook login clears the token and stores login type 0.
        assertEquals(0, loginType());
        assertEquals(2, n("/sdk/logout.do"));
        SDKUtils.logout();
        toast(R.string.brasaria_tip_useriderror);
        // A logout with no user shows a toast and sends no request.
        assertEquals(2, n("/sdk/logout.do"));
        facebook();
        BackendServer.stop();
        SDKUtils.logout();
        // With the backend stopped, logout answers code 6 instead of 5.
        takeJson(6);
        // A Facebook sign-in the backend does not confirm is dropped.
        login();
        click(R.id.brasaria_sea_fb_login);
        // A Facebook sign-in that the backend cannot confirm ends with callback 3 and data "0",
        // and the session is cleared.
        assertEquals("0", takeJson(3).getString("v"));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void accountCenterOffersBindToGuests() throws Exception {
        start();
        entry().SetBrasaria_AccountBindListener(new Brasaria_AccountBindListener() {
            public void Brasaria_AccountBindSuccess(String token, String info) {
                got.add("ok " + token);
            }

            public void Brasaria_AccountBindCancel() {
                got.add("cancel");
            }

            public void Brasaria_AccountBindFail(int code) {
                got.add("fail " + code);
            }
        });
        String token = quick().getString("tokenId");
        Brasaria_Entry.LoginFlag = Brasaria_Entry.LOGINFLAG_BRASARIA;
        SDKUtils.showAccountCenter();
        // Backing out of the guest's bind screen reports Brasaria_AccountBindFail(0); binding then
        // reports success with the guest's token and opens the user center.
        top().onBackPressed();
        SDKUtils.showAccountCenter();
        top();
        String name = "bound" + System.nanoTime();
        submit(name, "pw");
        page(U + "userCenter.html?token=" + token);
        assertEquals("[fail 0, ok " + token + "]", got.toString());
        // The channel's path: a new guest, a taken name refused, then bound, saved, and the center opens.
        token = quick().getString("tokenId");
        SDKUtils.showAccountCenter();
        top();
        assertEquals(s(R.string.brasaria_sea_bind_btn), text(R.id.brasaria_sea_login_title));
        submit(name, "pw");
        // Binding to a name already taken shows the 21003 toast. The name with "b" added is bound
        // and stored as the first saved user.
        toast(R.string.brasaria_ucenter_21003);
        submit(name + "b", "pw");
        page(U + "userCenter.html?token=" + token);
        assertEquals(name + "b", Brasaria_UserInfo.getUserInfoList(activity, false, true).get(0).getUserName());
        Dialog center = d;
        SDKUtils.showAccountCenter();
        // Opening the center again creates a new dialog that goes straight to the center page,
        // with no bind form.
        assertNotSame(center, top());
        assertEquals(U + "userCenter.html?token=" + token, page());
    }

    @Test
    public void switchAccountFollowsTheInterfaceList() throws Exception {
        start();
        assertFalse(SDKUtils.isSupportSwitchAccount());
        // By default switching is unsupported, and switchAccount leaves the current dialog in
        // place.
        assertEquals("Disabled", new JSONObject(SDKUtils.getSupportedMethods()).getString("SwitchAccount"));
        String old = quick().getString("userId");
        Dialog before = top();
        SDKUtils.switchAccount();
        assertSame(before, top());
        // LoginUseBrasaria is static, so it is reset in finally. While set, switchAccount logs out
        // once, shows the login screen, and answers callback 12 with a different user.
        Brasaria_Statics.LoginUseBrasaria = true;
        try {
            SDKUtils.switchAccount();
            screen(R.id.brasaria_sea_fb_login);
            click(R.id.brasaria_sea_fb_login);
            assertNotEquals(old, takeJson(12).getString("userId"));
            assertEquals(1, n("/sdk/logout.do"));
        } finally {
            Brasaria_Statics.LoginUseBrasaria = false;
        }
    }

    @Test
    public void exitDialogAndExitTipFinishTheGame() throws Exception {
        start();
        SDKUtils.showExitDialog(null);
        top();
        assertEquals(s(R.string.brasaria_sea_exit_title), text(R.id.brasaria_sea_tip_title));
        assertEquals(s(R.string.brasaria_sea_exit_msg), text(R.id.brasaria_sea_tip_msg));
        assertEquals("Hủy", text(R.id.brasaria_sea_tip_cancel_btn));
        click(R.id.brasaria_sea_tip_cancel_btn);
        // Cancel keeps the game running, while confirm finishes the activity.
        assertFalse(activity.isFinishing());
        SDKUtils.showExitDialog(null);
        top();
        assertEquals("Thoát", text(R.id.brasaria_sea_tip_confirm_btn));
        click(R.id.brasaria_sea_tip_confirm_btn);
        assertTrue(activity.isFinishing());
        // Init data asking to block play: login shows only the tip, whose confirm exits.
        SvcApi.setExitTip("Down for maintenance");
        try {
            start();
            SDKUtils.login();
            AlertDialog tip = (AlertDialog) top();
            assertEquals("Down for maintenance", shadowOf(tip).getMessage());
            tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(activity.isFinishing());
        } finally {
            SvcApi.setExitTip(null);
        }
    }

    @Test
    public void requestsBeforeInitWaitForIt() throws Exception {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        takeJson(0);
        // Without a network, launch still answers callback 0 but never calls init.do.
        assertEquals(0, n("/sdk/init.do"));
        // The privacy page opens even though init has not run.
        entry().Brasaria_OpenPrivacyProtocol();
        page(U + "privacy.html");
        launch();
        Brasaria_Entry.LoginFlag = Brasaria_Entry.LOGINFLAG_BRASARIA;
        entry().Brasaria_Login_SupportPreApi("name", "pwd");
        screen(R.id.brasaria_newauth_login);
        assertEquals(Brasaria_Entry.LOGINFLAG_OTHER, Brasaria_Entry.LoginFlag);
        // By this point init.do has run twice, and the pre-API login, which set LoginFlag to
        // OTHER, ended on the combined login screen without calling login.do.
        assertEquals(2, n("/sdk/init.do"));
        assertEquals(0, n("/sdk/login.do"));
    }

    @Test
    public void pagesOpenTheBackendsPages() throws Exception {
        start();
        // Each spreads event is recorded as its id followed by its first argument.
        entry().Brasaria_SetSpreadsCallBack((id, arg) -> got.add(id + arg[0]));
        String token = quick().getString("tokenId");
        entry().OpenUserAgreement();
        page(U + "toProtocol.do");
        entry().Brasaria_PaymentRecord();
        page(U + "payRecord.html?token=" + token);
        boolean[] notice = new boolean[1];
        entry().Brasaria_ActivityNoticeisNotice(b -> notice[0] = b);
        // The notice check answers true before the notice page is opened; that page's URL carries
        // a userId.
        waitFor("notice", () -> notice[0]);
        entry().Brasaria_OpenActivityNoticeWebView();
        assertTrue(page().startsWith(U + "notice.html?userId="));
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("url", "https://example.org/x");
        SDKUtils.opGameShowWebview(p);
        page("https://example.org/x");
        int orientation = activity.getRequestedOrientation();
        entry().Brasaria_OpenSpecificWebView(U + "privacy.html", "portrait");
        page(U + "privacy.html");
        // A "portrait" page forces sensor portrait, and dismissing its dialog restores the
        // orientation the game had.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        d.dismiss();
        idle();
        assertEquals(orientation, activity.getRequestedOrientation());
        p.put("funcName", "CloseAccountWithUserInfo");
        SDKUtils.callFacebookFunc(p);
        ((AlertDialog) top()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("deleted", () -> got.size() == 1);
        SDKUtils.callFacebookFunc(p);
        // substring(24) removes the callback id in front of each recorded event, leaving its JSON.
        // The first call reports success "1", and the repeat call answers code 999.
        assertEquals("1", new JSONObject(got.get(0).substring(24)).getString("success"));
        assertEquals(999, new JSONObject(got.get(1).substring(24)).getInt("code"));
    }

    private Brasaria_Entry entry() {
        return Brasaria_Entry.getInstance(activity);
    }
}
