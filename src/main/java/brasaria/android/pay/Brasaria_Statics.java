/*
 * Holds the SDK-wide flags, listeners, ids and keys as public statics that other classes read and
 * write directly. It also holds the helpers they share: the IsNull test, settings read once from
 * the assets file, dispatch of login results, lookup of failure text, and derivation of the secret
 * key. Optional analytics and attribution SDKs are reached only through reflection in call, so a
 * build without them still runs and gets "" back. get_cfg_value, and therefore UpdateSecretKey,
 * need Brasaria_Entry_Model.mActivity set before their first call.
 */
package brasaria.android.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_AccountBindListener;
import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.pay.gw.Brasaria_GW_Pay;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * State shared by the whole SDK, and the small helpers every part uses.
 */
public class Brasaria_Statics {

    private static final String TAG = "info";
    /** The SDK's settings file in the app's assets. */
    public static final String CONFIG_FILE = "brasaria_config.properties";

    public static boolean UseDebug = false;
    public static int GameRoleLoginType = 0;
    /**
     * Both LoginSuccess and LoginFail set this back to false.
     */
    public static boolean IsExecute = false;
    public static Brasaria_CallBackListener mCallBackListener;
    public static Brasaria_PaymentCallBack mChargingResult;
    public static Brasaria_AccountBindListener mAccountBindListener;
    public static Brasaria_SpreadsCallBack mSpreadsCallBack;
    public static String launchUUID;
    public static String loginUUID;
    public static String payUUID;
    public static String Brasaria_kkey;
    public static String SecretKey;
    public static String DeviceUniqueId = "";
    public static String ServiceCode = "";
    public static HashMap<String, String> mMapPhoneInfo = new HashMap<String, String>();
    public static HashMap<String, String> mHashMap_Login = new HashMap<String, String>();
    public static boolean Brasaria_IsUpdate = false;
    public static boolean Brasaria_IsUpdate_Login = false;
    public static boolean LoginUseBrasaria = false;
    public static boolean IsPayWxPay = false;

    private static Properties mConfig;

    /**
     * Text that is blank after trimming, and the exact word "null", count as empty. The comparison
     * is case-sensitive, so "  " and "null" give true but "NULL" gives false.
     */
    public static boolean IsNull(String s) {
        return s == null || s.trim().length() == 0 || "null".equals(s);
    }

    /** Values of the settings file; "" for a missing key. */
    public static synchronized String get_cfg_value(String key) {
        // The file is read on the first call only, and synchronized keeps that to one load. If the
        // file is missing or unreadable, the empty Properties is still cached, so every later key
        // answers "" without another attempt.
        if (mConfig == null) {
            Properties p = new Properties();
            try {
                InputStream in = Brasaria_Entry_Model.mActivity.getAssets().open(CONFIG_FILE);
                p.load(in);
                in.close();
            } catch (Exception e) {
                Logs.e(TAG, "get_cfg_value: no " + CONFIG_FILE + " " + e);
            }
            mConfig = p;
        }
        // Values are trimmed, so trailing spaces in the file never reach callers.
        return mConfig.getProperty(key, "").trim();
    }

    /** The request secret: md5 of the native public key and the service id. */
    public static void UpdateSecretKey() {
        // This is plain string concatenation. If Brasaria_kkey is still null, the text "null" is
        // hashed in its place, so the native key has to be stored first.
        SecretKey = Brasaria_Go_Http.md5(Brasaria_kkey + get_cfg_value("serviceId"));
    }

    public static String getAppVersion(Activity act) {
        try {
            // versionName may be null. Both that case and a failed lookup return "".
            String v = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
            return v == null ? "" : v;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * For example, (true, false, true) gives a JSON text with UserCenter Enabled, SwitchAccount
     * Disabled and Logout Enabled.
     */
    public static String GetEnableInterface(boolean userCenter, boolean switchAccount, boolean logout) {
        try {
            JSONObject o = new JSONObject();
            o.put("UserCenter", userCenter ? "Enabled" : "Disabled");
            o.put("SwitchAccount", switchAccount ? "Enabled" : "Disabled");
            o.put("Logout", logout ? "Enabled" : "Disabled");
            return o.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static void LoginSuccess(String token, String info) {
        // The flag is cleared and the heartbeat started before the game's listener runs. A
        // listener that starts another login therefore already sees IsExecute as false.
        IsExecute = false;
        if (Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat != null) {
            Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat.startHeartbeat();
        }
        if (mCallBackListener != null) {
            mCallBackListener.Brasaria_LoginSuccess(token, info);
        }
    }

    public static void LoginFail(int code) {
        LoginFail(code, "");
    }

    public static void LoginFail(int code, String msg) {
        // The message goes only to the log. The game's listener receives just the code.
        Logs.i(TAG, "LoginFail code = " + code + ", " + msg);
        IsExecute = false;
        if (mCallBackListener != null) {
            mCallBackListener.Brasaria_LoginFail(code);
        }
    }

    public static void exitGame() {
        if (mCallBackListener != null) {
            mCallBackListener.Brasaria_ExitGame();
        }
    }

    /** The text shown for a failure code of the account server. */
    public static String GetToast_Ucenter(Context ctx, int code) {
        // Looks for a string resource named after the code and otherwise appends the code to the
        // generic error text. For example, code 7 uses brasaria_ucenter_7 if the app defines it,
        // and otherwise brasaria_ucenter_error followed by 7.
        String text = Brasaria_GetResId.GetString(ctx, "brasaria_ucenter_" + code);
        return IsNull(text) ? Brasaria_GetResId.GetString(ctx, "brasaria_ucenter_error") + code : text;
    }

    /** After a pay in an outside wallet app, the order's result is asked of the server. */
    public static void PaymentOrderSuccess() {
        // Depends on mChargeInfo still holding the order. queryResult returns without a report
        // when it is null.
        Brasaria_GW_Pay.getInstance().queryResult();
    }

    /**
     * Android P shows a warning dialog for hidden API use; it is switched off the way the framework
     * lets a debug build do it. Where the field is absent nothing happens.
     */
    public static void closeAndroidPDialog() {
        try {
            // currentActivityThread is static, so it is invoked with a null target. The flag is
            // then set on the object it returns.
            Class<?> c = Class.forName("android.app.ActivityThread");
            Method current = c.getDeclaredMethod("currentActivityThread");
            current.setAccessible(true);
            Field shown = c.getDeclaredField("mHiddenApiWarningShown");
            shown.setAccessible(true);
            shown.setBoolean(current.invoke(null), true);
        } catch (Throwable e) {
            Logs.i(TAG, "closeAndroidPDialog: " + e);
        }
    }

    public static boolean Checkhuawei() {
        // Compares the device maker string ignoring case.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    // Third-party SDKs are optional: each is reached by reflection and answers "" when absent.

    private static Object call(String className, String getter, String method, Class<?>[] types,
                               Object... args) {
        // With getter null, the method is invoked statically with a null target. Otherwise the
        // result of the static getter is the target. getMethod finds only public methods whose
        // parameter types match exactly. Any failure logs and returns null, which text turns into
        // "".
        try {
            Class<?> c = Class.forName(className);
            Object target = getter == null ? null : c.getMethod(getter).invoke(null);
            return c.getMethod(method, types).invoke(target, args);
        } catch (Throwable e) {
            Logs.i(TAG, className + "." + method + " unavailable: " + e);
            return null;
        }
    }

    private static String text(Object o) {
        return o == null ? "" : o.toString();
    }

    public static void thinkinganalytics_init(Activity act) {
        // Initialises the shared analytics instance with the app id and server url from the
        // settings file. The returned instance is not kept.
        call("cn.thinkingdata.android.ThinkingAnalyticsSDK", null, "sharedInstance",
                new Class<?>[]{Context.class, String.class, String.class}, act,
                get_cfg_value("thinkingAppId"), get_cfg_value("thinkingServerUrl"));
    }

    public static String thinkinganalytics_getDistinctId() {
        // Fetches the shared instance by context and app id alone, then reads getDistinctId by
        // reflection on the class of the returned object.
        Object sdk = call("cn.thinkingdata.android.ThinkingAnalyticsSDK", null, "sharedInstance",
                new Class<?>[]{Context.class, String.class}, Brasaria_Entry_Model.mActivity,
                get_cfg_value("thinkingAppId"));
        try {
            return sdk == null ? "" : text(sdk.getClass().getMethod("getDistinctId").invoke(sdk));
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getFirebaseAppInstanceId() {
        Object fa = call("com.google.firebase.analytics.FirebaseAnalytics", null, "getInstance",
                new Class<?>[]{Context.class}, Brasaria_Entry_Model.mActivity);
        try {
            // getAppInstanceId returns a task whose result is read at once. Every failure here,
            // including a null fa when the library is absent, ends in the catch and returns "".
            Object task = fa.getClass().getMethod("getAppInstanceId").invoke(fa);
            return text(task.getClass().getMethod("getResult").invoke(task));
        } catch (Throwable e) {
            return "";
        }
    }

    public static void CheckAdjust() {
        Logs.i(TAG, "Adjust adid: " + getAdjustAdid());
    }

    public static void CheckAppsflyer() {
        Logs.i(TAG, "AppsFlyer id: " + getAppsFLyerId());
    }

    public static String getAdjustAdid() {
        // A static method with no arguments, so there is no getter and the type list is empty.
        return text(call("com.adjust.sdk.Adjust", null, "getAdid", new Class<?>[0]));
    }

    public static String getAppsFLyerId() {
        // Reached through the static getInstance, then getAppsFlyerUID is called on that instance
        // with the activity as the context.
        return text(call("com.appsflyer.AppsFlyerLib", "getInstance", "getAppsFlyerUID",
                new Class<?>[]{Context.class}, Brasaria_Entry_Model.mActivity));
    }
}
