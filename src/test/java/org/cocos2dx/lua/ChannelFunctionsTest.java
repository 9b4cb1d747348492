/*
 * Checks the channel features Lua reaches through SDKUtils: sharing, the Facebook friend list and
 * invitations, the ad test alert, push tokens, customer-service web views, and calls this channel
 * does not serve. Every test begins with start(), which signs Facebook out before launching.
 * Results are awaited by their Lua callback code with take, or read from the latest AlertDialog or
 * from the WebView in the latest dialog. fbLogin signs in through the channel and expects callback
 * 2, and the features that need sign-in report different codes when it is skipped.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.share.widget.ShareDialog;
import com.sdk.util.SDKUtils;
import com.xg.kos.XgSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.tools.android.http.Brasaria_Go_Http;
import stubs.backend.BackendServer;

public class ChannelFunctionsTest extends GameTestBase {

    private void start() throws Exception {
        // Clearing the token before launch means each test begins signed out of Facebook.
        AccessToken.setCurrentAccessToken(null);
        launch();
        take(0);
        waitInit();
    }

    private void fbLogin() throws Exception {
        Brasaria_Entry.getInstance(activity).Brasaria_Channel_Spreads("Login");
        take(2);
    }

    /**
     * Idles first, so an alert shown by the previous call is the latest one returned.
     */
    private static AlertDialog dialog() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /**
     * Joins the name of each entry in the page's data array with a trailing ";"; for example,
     * friends A and B give "A;B;".
     */
    private static String names(String page) throws Exception {
        JSONArray a = new JSONObject(page).getJSONArray("data");
        String s = "";
        for (int i = 0; i < a.length(); i++) {
            s += a.getJSONObject(i).getString("name") + ";";
        }
        return s;
    }

    /**
     * Takes the first child of the latest dialog's content view as a WebView and returns the last
     * URL it loaded.
     */
    private static String webUrl() {
        idle();
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void shareTextPostsOnFacebook() throws Exception {
        start();
        fbLogin();
        // A type 1 text share needs the confirm alert accepted before callback 15, and
        // ShareDialog.posts records it with the "100001: " prefix.
        SDKUtils.share(p("type", "1", "text", "my score"));
        click(DialogInterface.BUTTON_POSITIVE);
        take(15);
        assertTrue(ShareDialog.posts.contains("100001: my score"));
    }

    @Test
    public void shareBranches() throws Exception {
        start();
        SDKUtils.share(p("type", "1", "text", "x"));
        take(15); // no Facebook sign-in: failure "2"
        fbLogin();
        // Type 3 shows text and url joined by a newline in the alert; declining gives callback 14
        // instead of 15.
        SDKUtils.share(p("type", "3", "title", "T", "text", "come", "url", "https://g.example/i"));
        assertEquals("come\nhttps://g.example/i", shadowOf(dialog()).getMessage().toString());
        click(DialogInterface.BUTTON_NEGATIVE);
        take(14);
        // A type 2 share of a file that does not exist ends on callback 15 with no click. An
        // existing, even empty, file is posted once the alert is confirmed.
        SDKUtils.share(p("type", "2", "image_url", new File(activity.getFilesDir(), "none.png").getPath()));
        take(15);
        File img = new File(activity.getFilesDir(), "shot.png");
        new FileOutputStream(img).close();
        SDKUtils.share(p("type", "2", "image_url", img.getPath()));
        click(DialogInterface.BUTTON_POSITIVE);
        take(15);
        assertTrue(ShareDialog.posts.contains("100001: " + img.getPath()));

        // Once menu.json in the files dir holds a share URL, a type 3 share opens that URL through
        // an ACTION_VIEW intent and shows no new alert, so the latest alert is still last.
        FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "menu.json"));
        out.write("{\"share\":\"https://s.example/share\"}".getBytes("UTF-8"));
        out.close();
        AlertDialog last = dialog();
        SDKUtils.share(p("type", "3", "title", "T", "text", "t", "url", "u"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://s.example/share", view.getDataString());
        assertTrue(last == dialog());
    }

    @Test
    public void facebookFriendListPage() throws Exception {
        start();
        fbLogin();
        SDKUtils.callFacebookFunc(p("funcName", "FB_GetFriendList"));
        // The first page holds three friends, and its paging.next is 3, matching the number of
        // names on it.
        String page = take(31);
        assertEquals("Minh Nguyen;Hoa Le;Nam Pham;", names(page));
        assertEquals(3, new JSONObject(page).getJSONObject("paging").getInt("next"));
    }

    @Test
    public void facebookFunctionBranches() throws Exception {
        start();
        fbLogin();
        SDKUtils.callFacebookFunc(p("funcName", "FB_GetFriendList"));
        take(31);
        // Paging codes: next gives 33 with the other three names, a further next gives 34 with an
        // empty string, and previous gives 35 with the first page again.
        SDKUtils.callFacebookFunc(p("funcName", "FB_GetFriendList_next"));
        assertEquals("Thu Vo;Bao Dang;Mai Do;", names(take(33)));
        SDKUtils.callFacebookFunc(p("funcName", "FB_GetFriendList_next"));
        assertEquals("", take(34));
        SDKUtils.callFacebookFunc(p("funcName", "FB_GetFriendList_previous"));
        assertEquals("Minh Nguyen;Hoa Le;Nam Pham;", names(take(35)));

        // The invitation alert shows msg as its message and title as its title; confirming reports
        // 38 and declining reports 37.
        SDKUtils.callFacebookFunc(p("funcName", "Friend_Invitation", "title", "Join", "msg", "Play with me"));
        assertEquals("Play with me", shadowOf(dialog()).getMessage().toString());
        assertEquals("Join", shadowOf(dialog()).getTitle().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        take(38);
        SDKUtils.callFacebookFunc(p("funcName", "Friend_Invitation", "title", "Join", "msg", "again"));
        click(DialogInterface.BUTTON_NEGATIVE);
        take(37);

        // After FB_Logout reports 39, the friend list fails with 32, previous gives 36 with an
        // empty string, and an invitation reports 38 without any alert.
        SDKUtils.callFacebookFunc(p("funcName", "FB_Logout"));
        take(39);
        SDKUtils.callFacebookFunc(p("funcName", "FB_GetFriendList"));
        take(32);
        SDKUtils.callFacebookFunc(p("funcName", "FB_GetFriendList_previous"));
        assertEquals("", take(36));
        SDKUtils.callFacebookFunc(p("funcName", "Friend_Invitation", "title", "Join", "msg", "x"));
        take(38); // signed out: failure "2"
    }

    @Test
    public void adTestDialogReportsToLua() throws Exception {
        start();
        // In the test alert, the positive button reports RewardedVideoClick on 59. The negative
        // button then sends RewardedVideoReceivePlacement and RewardedVideoClose in that order and
        // closes the alert.
        SDKUtils.showAD();
        AlertDialog d = dialog();
        assertEquals("无广告插件模拟测试", shadowOf(d).getTitle().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("RewardedVideoClick", take(59));
        click(DialogInterface.BUTTON_NEGATIVE);
        waitLua(59);
        // The bridge calls are copied so that their exact order can be compared as one string.
        List<String> got = new ArrayList<String>(Cocos2dxLuaJavaBridge.calls);
        assertEquals("[sdkCallBack(59, RewardedVideoReceivePlacement), sdkCallBack(59, RewardedVideoClose)]",
                got.toString());
        assertFalse(d.isShowing());
        boolean logged = false;
        // One log line under tag brasaria_ad starting with this text is enough for the check to
        // pass.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("brasaria_ad")) {
            logged |= l.msg.startsWith("Brasaria_Base_AD, 3rd onResume is error");
        }
        assertTrue(logged);
    }

    @Test
    public void pushTokenToast() throws Exception {
        start();
        // Before XgSdk has an access id and key, getPushToken toasts the failure text; after
        // initXgSDK, the toast carries the non-empty token.
        SDKUtils.getPushToken();
        idle();
        assertEquals("推送获取失败 ", ShadowToast.getTextOfLatestToast());
        XgSdk.setAccessId(p("arg", "1500012345"));
        XgSdk.setAccessKey(p("arg", "AKEY"));
        XgSdk.initXgSDK();
        SDKUtils.getPushToken();
        idle();
        assertTrue(XgSdk.getToken().length() > 0);
        assertEquals("推送token: " + XgSdk.getToken(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerServiceAndWebview() throws Exception {
        start();
        // The service page URL is serverUrl plus /sdk/service.html with a userId query.
        SDKUtils.serviceQuestion();
        assertTrue(webUrl().startsWith(Brasaria_Go_Http.serverUrl() + "/sdk/service.html?userId="));
        // getNewReplyInfo sends its request in the background, so the test waits until newReply.do
        // has been recorded.
        SDKUtils.getNewReplyInfo(null);
        waitFor("newReply", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !BackendServer.callsTo("/sdk/service/newReply.do").isEmpty();
            }
        });
        // opGameShowWebview loads the given URL unchanged in a dialog WebView.
        SDKUtils.opGameShowWebview(p("url", "https://e.example/event"));
        assertEquals("https://e.example/event", webUrl());
    }

    @Test
    public void passThroughCallsReachTheChannel() throws Exception {
        start();
        // Logging is switched on because the checks of tag info below read the channel's messages.
        Brasaria_Entry.getInstance(activity).SetLogs(true);
        SDKUtils.openTencentPage(p("page", "TencentPage_Forum"));
        SDKUtils.callShareOpenInstall(p("text", "t", "sharekey", "k"));
        SDKUtils.callGooglePreRegistrationFunc(p("funcName", "CheckGooglePreRegistrationCode", "goodId", "g"));
        SDKUtils.callCheckGooglePromotionCode(p("funcName", "CheckGooglePromotionCode", "url", "u"));
        SDKUtils.callCheckGoogleEapCode(p("funcName", "CheckGoogleEapCode", "url", "u", "custom", "{}"));
        SDKUtils.callKakaoFunc(p("funcName", "Kakao_SendGameMessage", "msg", "hi", "userId", "1"));
        SDKUtils.callLineFunc(p("funcName", "LineGetFriends", "beginPos", "0", "endPos", "9"));
        SDKUtils.callTwitterFunc(p("funcName", "TwitterShare"));
        HashMap<String, Object> push = new HashMap<String, Object>();
        push.put("tag", "vip");
        Brasaria_Entry.getInstance(activity).Brasaria_PushChannel_Spreads(push);
        idle();
        String seen = "";
        boolean pushed = false;
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("info")) {
            pushed |= l.msg.equals("push Channel_Spreads {tag=vip}");
            if (l.msg.endsWith(" is not served by this channel")) {
                // Each message is a 22-character prefix, then the name, then the 30-character
                // suffix " is not served by this channel". Cutting both off leaves the name; for
                // example, the Kakao call yields its msg "hi".
                seen += l.msg.substring(22, l.msg.length() - 30) + ";";
            }
        }
        assertEquals("TencentPage_Forum;OpenInstall_sendShareInvite;CheckGooglePreRegistrationCode;"
                + "CheckGooglePromotionCode;CheckGoogleEapCode;hi;LineGetFriends;", seen);
        assertTrue(pushed);
        // None of these pass-through calls may report anything back to Lua.
        assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
    }
}
