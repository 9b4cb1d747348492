/*
 * Tests the device toolkit BasicSDK and its SDKUtils wrappers on Robolectric: device facts, URL
 * views, storage and runtime permission screens, screenshot watching, location, local push, data
 * kept on the device, HTTP reports and small utility calls. The Geo shadow replaces Geocoder so
 * that addresses are fixed. go() launches the game before each test and removes the
 * location-permission request and the started activity the launch leaves, so that later calls to
 * next() and getNextStartedActivityForResult see only what the test itself caused. Screens started
 * for a result are built with open(), and their result code is fed back through receiveResult;
 * that is how permission outcomes reach Lua or the listener.
 */
package org.cocos2dx.lua;

import static brasaria.android.uitls.Brasaria_LocaleUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.location.*;
import android.net.ConnectivityManager;
import android.os.*;
import android.provider.*;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldelix.basic.core.BasicSDK;
import com.meldelix.basic.interfaces.*;
import com.meldelix.basic.widgets.*;
import com.sdk.util.SDKUtils;

import java.io.*;
import java.net.ServerSocket;
import java.util.*;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import stubs.pkg.PackageServer;

@Config(shadows = DeviceToolkitTest.Geo.class)
public class DeviceToolkitTest extends GameTestBase {

    /**
     * The Geocoder shadow returns no address for latitude 0. Any other point gets one address in
     * 深圳市, whose address line contains the district 南山区 that the location test expects.
     */
    @Implements(Geocoder.class)
    public static class Geo {
        @Implementation
        protected List<Address> getFromLocation(double la, double lo, int max) {
            if (la == 0) return new ArrayList<Address>();
            Address a = new Address(Locale.CHINA);
            a.setLocality("深圳市");
            a.setAddressLine(0, "广东省深圳市南山区科技园");
            return Arrays.asList(a);
        }
    }

    private static final String W = "android.permission.WRITE_EXTERNAL_STORAGE";
    private Application app;
    /**
     * Holds the last code given to needRun's callback, -1 until one arrives.
     */
    private final int[] got = {-1};

    @Before
    public void go() {
        app = RuntimeEnvironment.getApplication();
        launch();
        shadowOf(activity).getNextStartedActivityForResult(); // the start's location permission request
        next();
    }

    /**
     * Idles so that queued starts take effect, then pops the next activity the application saw
     * started, or null when there is none.
     */
    private Intent next() {
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Builds the activity class named in the intent's component with that intent and takes it
     * through setup, as a real start would.
     */
    private static Activity open(Intent it) throws Exception {
        return Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup().get();
    }

    /**
     * Counts the bridge calls for one callback code; the trailing comma keeps code 5 from also
     * matching 56.
     */
    private static int lua(int code) {
        return (int) Cocos2dxLuaJavaBridge.calls.stream().filter(c -> c.startsWith("sdkCallBack(" + code + ",")).count();
    }

    private void offline() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void deviceFacts() throws Exception {
        BasicSDK sdk = BasicSDK.getInstance();
        String id = SDKUtils.getDeviceID();
        // The device id must be non-empty, the same on a second call, and equal to deviceId in
        // getDeviceInfo.
        assertTrue(id.length() > 0 && id.equals(SDKUtils.getDeviceID()));
        assertEquals(id, new JSONObject(SDKUtils.getDeviceInfo()).getString("deviceId"));
        assertEquals("1 1.0.0", SDKUtils.getVersionCode(null) + " " + SDKUtils.getVersionText(null));
        assertEquals("1", sdk.getNetworkStatus());
        offline();
        assertEquals("0", sdk.getNetworkStatus());
        // Level 3 of scale 7 is 3/7 ≈ 0.4286. The expected 0.42 with a 1e-6 tolerance means the
        // value is cut to two decimals, not rounded, since rounding would give 0.43.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 3).putExtra("scale", 7));
        idle();
        assertEquals(0.42f, sdk.getBatteryPercent(), 1e-6);
        // The CPU frequencies are positive exactly when the host exposes the cpufreq file;
        // otherwise all three must be 0 or less.
        boolean freq = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq").canRead();
        assertTrue(freq == (sdk.getMaxCpuFreq() > 0) && freq == (sdk.getMinCpuFreq() > 0) && freq == (sdk.getCurCpuFreq() > 0));
        // Counts the cpu0 to cpu9 entries on the host, and expects 4 when the directory cannot be
        // listed.
        String[] cpus = new File("/sys/devices/system/cpu/").list((d, c) -> c.matches("cpu[0-9]"));
        assertEquals(cpus == null ? "4" : "" + cpus.length, SDKUtils.getCPUCount(null));
        for (String t : new String[] {SDKUtils.getCpuTemp(null), SDKUtils.getGpuTemp(null)}) assertTrue(t, Float.parseFloat(t) >= 0);
        final String[] score = new String[1];
        // The score arrives through the callback, not as a return value; its JSON must report 2
        // times and a non-negative average cost.
        sdk.runCpuScore(2, r -> score[0] = r);
        waitFor("cpu score", () -> score[0] != null);
        JSONObject s = new JSONObject(score[0]);
        assertTrue(s.getInt("times") == 2 && s.getDouble("avgCostMS") >= 0);
    }

    @Test
    public void loadUrlOpensTheViewOfItsType() throws Exception {
        String url = "http://127.0.0.1:18571/sdk/notice.html";
        // An empty URL starts nothing. Type 2 hands the URL to an ACTION_VIEW intent, and types 3,
        // 4 and 7 open web-view activities whose class names end in "", Mars and Simple.
        SDKUtils.loadUrl(p("url", "", "type", "3"));
        assertNull(next());
        SDKUtils.loadUrl(p("url", url, "type", "2"));
        Intent it = next();
        assertEquals(Intent.ACTION_VIEW + " " + url, it.getAction() + " " + it.getDataString());
        String[] cls = {"3", "", "4", "Mars", "7", "Simple"};
        for (int i = 0; i < 6; i += 2) {
            SDKUtils.loadUrl(p("url", url, "type", cls[i]));
            it = next();
            assertEquals("com.meldelix.basic.widgets.MeldelixWebViewActivity" + cls[i + 1], it.getComponent().getClassName());
            Activity a = open(it);
            // The first two activities keep the view under mst_webview, while the Simple one
            // places it directly as the first child of the content view.
            WebView wv = (WebView) (i < 4 ? a.findViewById(R.id.mst_webview) : ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
            assertEquals(url, shadowOf(wv).getLastLoadedUrl());
            assertFalse(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url)); // http stays in the view
        }
    }

    /**
     * Runs one storage-permission round through the screen that requestSavePermission starts. The
     * screen asks for write and read storage, write is answered with a grant or refusal, and the
     * rationale flag is set first. The result code the screen finishes with is fed back to the
     * activity and returned.
     */
    private int pcRun(boolean grant, boolean rationale) throws Exception {
        SDKUtils.requestSavePermission(null);
        idle();
        var r = shadowOf(activity).getNextStartedActivityForResult();
        Activity pc = open(r.intent);
        assertEquals(Arrays.asList(W, "android.permission.READ_EXTERNAL_STORAGE"), Arrays.asList(shadowOf(pc).getLastRequestedPermission().requestedPermissions));
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(W, rationale);
        // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED.
        pc.onRequestPermissionsResult(100, new String[] {W}, new int[] {grant ? 0 : -1});
        assertTrue(pc.isFinishing());
        shadowOf(activity).receiveResult(r.intent, shadowOf(pc).getResultCode(), null);
        idle();
        return shadowOf(pc).getResultCode();
    }

    @Test
    public void savePermissionOutcomesReachLua() throws Exception {
        // Outcomes map to result codes and Lua callbacks: a refusal with rationale gives 1 and 56,
        // a refusal without rationale gives 2 and 57, and a grant gives 0 and 58. After the grant,
        // a content observer is registered on the images URI.
        assertEquals("0", SDKUtils.checkStoragePermission(null));
        assertEquals(1, pcRun(false, true));
        assertEquals(1, lua(56));
        assertEquals(2, pcRun(false, false));
        assertEquals(1, lua(57));
        assertEquals(0, pcRun(true, false));
        assertEquals(1, lua(58));
        assertFalse(shadowOf(app.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
        shadowOf(app).grantPermissions(W);
        assertEquals("1", SDKUtils.checkStoragePermission(null));
    }

    /**
     * Requests W through requestNeedPermission and skips started-for-result entries until the one
     * with request code 666. It returns null when none was started, as happens once W is granted;
     * otherwise it opens that screen and feeds its current result back.
     */
    private Activity needRun() throws Exception {
        BasicSDK.getInstance().requestNeedPermission(activity, new ArrayList<String>(Arrays.asList(W)), c -> got[0] = c);
        var r = shadowOf(activity).getNextStartedActivityForResult();
        while (r != null && r.requestCode != 666) r = shadowOf(activity).getNextStartedActivityForResult();
        if (r == null) return null;
        Activity a = open(r.intent);
        shadowOf(activity).receiveResult(r.intent, shadowOf(a).getResultCode(), null);
        return a;
    }

    @Test
    public void permissionScreensGrantOnlyWhatWasGranted() throws Exception {
        String r = "android.permission.READ_EXTERNAL_STORAGE";
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(W, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(r, true);
        SharedPreferences sp = app.getSharedPreferences("permission_setting_data", 0);
        // Each screen class gets the same two checks. With needGrant true, a partial grant (W yes,
        // read no) ends with 1. With needGrant false and IS_DENIED true, the screen ends with 0
        // and asks for nothing.
        for (Class<?> c : new Class<?>[] {PermissionActivity.class, PCPermissionActivity.class}) {
            sp.edit().putString("IS_DENIED", "false").commit();
            Activity a = open(new Intent(app, c).putExtra("needGrant", true).putExtra("permissions", new ArrayList<String>(Arrays.asList(W))));
            a.onRequestPermissionsResult(100, new String[] {W, r}, new int[] {0, -1});
            assertEquals(1, shadowOf(a).getResultCode());
            sp.edit().putString("IS_DENIED", "true").commit(); // a screen that goes on past needGrant false ends with 1
            a = open(new Intent(app, c).putExtra("needGrant", false).putExtra("permissions", new ArrayList<String>(Arrays.asList(W))));
            assertEquals(c.getName(), 0, shadowOf(a).getResultCode());
            assertNull(shadowOf(a).getLastRequestedPermission());
        }
        sp.edit().putString("IS_DENIED", "false").commit();
        shadowOf(app).grantPermissions(W);
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ; // the screens' own requests above
        int[] need = {0}, pc = {0};
        // Two requests are made while W is granted. Only one screen starts, and refusing CAMERA
        // reaches requestPermission's callback with 1 (so pc becomes 1 + 1 = 2), while
        // requestNeedPermission's callback runs exactly once.
        BasicSDK.getInstance().requestNeedPermission(activity, new ArrayList<String>(Arrays.asList(W)), c -> need[0]++);
        BasicSDK.getInstance().requestPermission(activity, new ArrayList<String>(Arrays.asList(W, "android.permission.CAMERA")), c -> pc[0] += c + 1);
        var req = shadowOf(activity).getNextStartedActivityForResult();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        Activity a = open(req.intent);
        a.onRequestPermissionsResult(100, new String[] {"android.permission.CAMERA"}, new int[] {-1});
        shadowOf(activity).receiveResult(req.intent, shadowOf(a).getResultCode(), null);
        assertEquals("1 2", need[0] + " " + pc[0]); // one answer each, and the refusal only to its own request
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void needPermissionExplainsAsksThenRemembersARefusal() throws Exception {
        // W is not granted, so the screen first shows an explanation dialog and asks for the
        // permission only after its confirm button is clicked.
        Activity a = needRun();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_dialog_title), text(tip, R.id.mst_account_ui_tip));
        assertNull(shadowOf(a).getLastRequestedPermission());
        tip.findViewById(R.id.mst_tip_confirm_btn).performClick();
        assertEquals(W, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // A refusal shows the settings dialog and stores IS_DENIED as true; confirming opens the
        // app details settings, and the screen finishes with 1.
        a.onRequestPermissionsResult(100, new String[] {W}, new int[] {-1});
        Dialog set = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_storage_settting_message), text(set, R.id.mst_layout_setting_msg));
        assertEquals("true", a.getSharedPreferences("permission_setting_data", 0).getString("IS_DENIED", ""));
        set.findViewById(R.id.mst_setting_confirm_btn).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next().getAction());
        assertTrue(a.isFinishing() && shadowOf(a).getResultCode() == 1);
        // With the refusal remembered, the next run finishes at once with 1 and asks nothing. Once
        // W is granted, no screen starts and the callback gets 0.
        a = needRun();
        assertTrue(a.isFinishing() && got[0] == 1 && shadowOf(a).getLastRequestedPermission() == null);
        shadowOf(app).grantPermissions(W);
        assertNull(needRun());
        assertEquals(0, got[0]);
    }

    @Test
    public void settingDialogAndAppSettings() {
        // goSaveAppSetting opens the app details for this package. The setting dialog closes on
        // either button, but only the confirm button opens settings.
        SDKUtils.goSaveAppSetting(null);
        Intent it = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:org.cocos2dx.lua", it.getAction() + " " + it.getDataString());
        for (int btn : new int[] {R.id.mst_setting_cancel_btn, R.id.mst_setting_confirm_btn}) {
            SDKUtils.showSettingDialog(null);
            idle();
            ShadowDialog.getLatestDialog().findViewById(btn).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            it = next();
            assertEquals(btn == R.id.mst_setting_confirm_btn, it != null && Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(it.getAction()));
        }
    }

    /**
     * Inserts an image row under Pictures/Screenshots and notifies the observers of the images
     * URI, which is the URI the screenshot watch observes.
     */
    private void shot(String name) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        v.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Screenshots");
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        idle();
    }

    @Test
    public void screenshotReachesLuaUntilUnregistered() throws Exception {
        shadowOf(app).grantPermissions(W);
        SDKUtils.registerScreenshotNotification();
        idle();
        shot("Screenshot_1.png");
        // The payload on 25 must contain the relative path and name. After unregistering, a second
        // screenshot adds no call, so the count stays at 1.
        assertTrue(waitLua(25).contains("Pictures/Screenshots/Screenshot_1"));
        SDKUtils.unRegisterScreenshotNotification();
        idle();
        shot("Screenshot_2.png");
        assertEquals(1, lua(25));
    }

    @Test
    public void locationGivesCoordinatesAndAddressOrATip() throws Exception {
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        final JSONObject[] r = new JSONObject[1];
        // The listener keeps the latest JSON, and each phase polls for the field it needs.
        BasicSDKLocationListener l = o -> r[0] = o;
        var lm = shadowOf(app.getSystemService(LocationManager.class));
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // With the network provider on, a fix at 22.5, 113.9 passes through the Geo shadow and
        // comes back with city and district.
        BasicSDK.getInstance().startLocationService(activity, l, 0, 1);
        Location loc = new Location(LocationManager.NETWORK_PROVIDER);
        loc.setLatitude(22.5);
        loc.setLongitude(113.9);
        lm.simulateLocation(loc);
        waitFor("address", () -> r[0] != null && r[0].has("district"));
        assertEquals("22.5 113.9 深圳市 南山区", r[0].getDouble("latitude") + " " + r[0].getDouble("longitude") + " " + r[0].getString("city") + " " + r[0].getString("district"));
        BasicSDK.getInstance().stopLocationService();
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
        // With the network provider off, a default GPS Location at 0,0 gets no address from Geo,
        // so the result has coordinates but no district.
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        r[0] = null;
        BasicSDK.getInstance().startLocationService(activity, l, 0, 1);
        Location gps = new Location(LocationManager.GPS_PROVIDER); // where no address is found
        lm.simulateLocation(gps);
        waitFor("gps fix", () -> r[0] != null);
        assertEquals("0.0 false", r[0].getDouble("latitude") + " " + r[0].has("district"));
        // With the network provider on but the device offline and GPS off, starting the service
        // sets the tip right away; the test reads it without waiting.
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        offline();
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        r[0] = null;
        BasicSDK.getInstance().startLocationService(activity, l, 0, 1);
        assertEquals(app.getString(R.string.permission_location_open_tip), r[0].getString("tip"));
    }

    /**
     * Finds the scheduled alarm whose PendingIntent carries the ALARM_RECEIVER action, or returns
     * null once it has been cancelled.
     */
    private static ShadowAlarmManager.ScheduledAlarm pushAlarm(ShadowAlarmManager am) {
        for (ShadowAlarmManager.ScheduledAlarm s : am.getScheduledAlarms())
            if (s.operation != null && "com.meldelix.basic.utils.ALARM_RECEIVER".equals(shadowOf(s.operation).getSavedIntent().getAction())) return s;
        return null;
    }

    @Test
    public void localPushPostsANotificationUntilCancelled() {
        // Firing the alarm posts a notification titled with the app's display name Game and the
        // push text. A new push schedules again, and cancelLocalPush removes it.
        BasicSDK.getInstance().setLocalPush(System.currentTimeMillis() + 60000, "come back");
        var am = shadowOf(app.getSystemService(AlarmManager.class));
        am.fireAlarm(pushAlarm(am));
        idle();
        String posted = "";
        for (Notification x : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
            posted += x.extras.getString(Notification.EXTRA_TITLE) + ": " + x.extras.getString(Notification.EXTRA_TEXT) + "\n";
        assertTrue(posted, posted.contains("Game: come back\n"));
        BasicSDK.getInstance().setLocalPush(System.currentTimeMillis() + 60000, "again");
        assertNotNull(pushAlarm(am));
        BasicSDK.getInstance().cancelLocalPush();
        assertNull(pushAlarm(am));
    }

    @Test
    public void dataKeptInDevice() {
        BasicSDK sdk = BasicSDK.getInstance();
        // An unknown key gives an empty string, and a null key or a null value leaves the stored
        // value unchanged. Values survive a relaunch, and a file .cody/cat.png on external storage
        // must exist afterwards.
        assertEquals("", sdk.getDataFromDevice("uid"));
        sdk.saveDataInDevice("uid", "u-1");
        sdk.saveDataInDevice(null, "x");
        sdk.saveDataInDevice("uid", null);
        assertEquals("u-1", sdk.getDataFromDevice("uid"));
        launch();
        sdk.saveDataInDevice("pid", "p-1");
        assertEquals("u-1 p-1", sdk.getDataFromDevice("uid") + " " + sdk.getDataFromDevice("pid"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".cody/cat.png").isFile());
    }

    @Test
    public void reportsReachTheEndpoint() throws Exception {
        // PackageServer records each report body. The device-info report must get callback 27 with
        // zero failed shards, and its body is the map without reportUrl.
        PackageServer s = new PackageServer(new File("stubs/pkg/data"), 0);
        try {
            String url = "http://127.0.0.1:" + s.port() + "/report/device";
            SDKUtils.reportDeviceInfo(p("reportUrl", url, "cpu", "8"));
            assertEquals(0, new JSONObject(waitLua(27)).getJSONObject("_shards").getInt("failed"));
            assertEquals("{\"cpu\":\"8\"}", s.reports.get(0));
            // A device-log body is indexStr, a newline, then jsonData.
            SDKUtils.reportDeviceLog(p("reportUrl", url, "indexStr", "{\"index\":{}}", "jsonData", "{\"a\":1}"));
            waitLua(28);
            assertEquals("{\"index\":{}}\n{\"a\":1}", s.reports.get(1));
            // With neither field, a third request is still sent but no second callback 28 arrives.
            // The poll also waits until no thread's stack mentions a BasicSDK inner class, so the
            // background work has ended before the count is taken.
            SDKUtils.reportDeviceLog(p("reportUrl", url));
            waitFor("empty report", () -> s.reports.size() == 3 && Thread.getAllStackTraces().values().stream().noneMatch(t -> Arrays.toString(t).contains("BasicSDK$")));
            idle();
            assertEquals(1, lua(28));
            // Binding a socket and closing it leaves a port where nothing listens, so each of the
            // two report methods must call onFail once.
            ServerSocket closed = new ServerSocket(0);
            closed.close();
            String none = "http://127.0.0.1:" + closed.getLocalPort() + "/report/device";
            final int[] failed = {0};
            BasicSDKReportListener f = new BasicSDKReportListener() {
                public void onSuccess(int code, String jsonStr) {}
                public void onFail(int code, String jsonStr) { failed[0]++; }
            };
            BasicSDK.getInstance().reportDeviceInfo(none, new JSONObject(), f);
            waitFor("failed report", () -> failed[0] == 1);
            BasicSDK.getInstance().reportDeviceInfoByString(none, "{}", f);
            waitFor("failed string report", () -> failed[0] == 2);
        } finally {
            s.stop();
        }
    }

    @Test
    public void smallCallsWithEffects() throws Exception {
        SDKUtils.vibrate();
        // Vibrator patterns start with the off time, so this is 100 ms of pause followed by 400 ms
        // of vibration.
        assertArrayEquals(new long[] {100, 400}, shadowOf(app.getSystemService(Vibrator.class)).getPattern());
        assertTrue(SDKUtils.isNotificationEnabled());
        // Setting the post_notification app-op to ignored is enough to make isNotificationEnabled
        // return false.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:post_notification", app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(SDKUtils.isNotificationEnabled());
        SDKUtils.jumpToSetting();
        Intent it = next();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS + " " + app.getPackageName(), it.getAction() + " " + it.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // An empty content leaves the earlier clip in place.
        SDKUtils.copyWithString(p("content", "code-42"));
        SDKUtils.copyWithString(p("content", ""));
        idle();
        assertEquals("code-42", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        File src = new File(app.getCacheDir(), "s.png");
        FileOutputStream fos = new FileOutputStream(src);
        // A real 4x4 PNG is written so that it decodes. Saving into Shots gives callback 17 and
        // one file, while a dirName that cannot be used gives 18.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
        SDKUtils.saveImageToPhoto(p("path", src.getPath(), "dirName", "Shots"));
        waitLua(17);
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "Shots").list().length);
        SDKUtils.saveImageToPhoto(p("path", src.getPath(), "dirName", "no/such"));
        waitLua(18);
        Cocos2dxLuaJavaBridge.calls.clear();
        ShadowBitmapFactory.setAllowInvalidImageData(false); // no image at a path decodes to null, as on a device
        // The calls were cleared first, so the 18 from the previous step cannot satisfy this wait;
        // a missing image also ends on 18.
        SDKUtils.saveImageToPhoto(p("path", src.getPath() + ".none", "dirName", "Shots"));
        waitLua(18);
        // checkActivities(true) makes starting an activity that cannot be resolved fail, and with
        // no handler present, gotoWechat starts nothing.
        shadowOf(app).checkActivities(true);
        SDKUtils.gotoWechat();
        assertNull(next());
    }

    @Test
    public void smallCallsWithValues() {
        // An empty path gives an empty string. The properties file comes back with its lines
        // joined without separators, so defaultLangCode=en is directly followed by reviewMode=0.
        assertEquals("", SDKUtils.readAssetsFile(p("filePath", "")));
        assertTrue(SDKUtils.readAssetsFile(p("filePath", "sdk_game_ext.properties")).contains("defaultLangCode=enreviewMode=0"));
        // With storage removed, the root path falls back to "/sdcard/".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("/sdcard/", SDKUtils.getSdcardRootPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory() + "/", SDKUtils.getSdcardRootPath());
        assertEquals("Game", SDKUtils.getDisplayName(null));
        // A missing key and a call without configKey both give an empty string, so the
        // concatenation is just "en".
        assertEquals("en", SDKUtils.getSdkGameExtValue(p("configKey", "defaultLangCode")) + SDKUtils.getSdkGameExtValue(p("configKey", "none")) + SDKUtils.getSdkGameExtValue(p()));
        SDKUtils.setResumeOvertimeData(p("isHandleOvertime", "true", "maxOvertimeMSec", "5000"));
        // The unparsable limit makes the whole second call leave the earlier true and 5000 in
        // place.
        SDKUtils.setResumeOvertimeData(p("isHandleOvertime", "false", "maxOvertimeMSec", "abc"));
        assertTrue(SDKUtils.isHandleOvertime() && SDKUtils.getMaxOvertimeMSec() == 5000);
        // localeId 1 to 6 map in order to these locales, with 5 and 6 both Thai, and each change
        // also updates the activity's configuration.
        Locale[] ls = {LOCALE_CHINESE, LOCALE_CHINESE_HK, LOCALE_GB, LOCALE_IND, LOCALE_TH, LOCALE_TH};
        for (int i = 0; i < 6; i++) {
            SDKUtils.updateLocale(p("localeId", "" + (i + 1)));
            assertEquals(ls[i].getLanguage() + "_" + ls[i].getCountry(), SDKUtils.getLangCode(null) + "_" + SDKUtils.getCountryCode(null));
            assertEquals(ls[i], activity.getResources().getConfiguration().locale);
        }
    }
}
