/*
 * Reads device and network facts through the application context: build fields, the telephony and
 * wifi managers, display metrics, secure settings and the wlan interface. Calls that may lack a
 * permission or a service are wrapped and answer "" instead of throwing. getDeviceUdid is the only
 * method that writes state: on its first call it stores a random UUID in the prefs
 * "brasaria_local", so later calls return the same id.
 */
package brasaria.tools.android.phoneinfo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.NetworkInterface;
import java.util.UUID;

/**
 * Device facts sent with the SDK's logs. Each getter answers "" where the device won't tell (no
 * permission, no SIM, no interface).
 */
public class DK_GetPhoneInfo {

    private final Context mContext;

    private DK_GetPhoneInfo(Context ctx) {
        // The application context is held, not the activity, so an instance doesn't keep the
        // activity alive.
        mContext = ctx.getApplicationContext();
    }

    /** Reads through the given activity's application each time. */
    public static DK_GetPhoneInfo getInstance(Activity act) {
        // A new instance is made on every call; nothing is cached between calls.
        return new DK_GetPhoneInfo(act);
    }

    private TelephonyManager tm() {
        return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    public String getAndroidVersion() {
        // RELEASE is returned as it is, without the empty-string fallback the other getters use.
        return Build.VERSION.RELEASE;
    }

    public String getDeviceType() {
        // The mask keeps only the size bits of screenLayout; large and xlarge screens count as
        // "pad", small and normal as "phone".
        int size = mContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    public String getFirmwareOS() {
        return text(Build.DISPLAY);
    }

    @SuppressWarnings("deprecation")
    public String getPhoneIMEI() {
        try {
            // getDeviceId needs the phone-state permission; the SecurityException thrown without
            // it is caught and gives "".
            return text(tm().getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public String getPhoneIMSI() {
        try {
            return text(tm().getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public String getPhoneMAC() {
        try {
            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            // A missing wifi service or null connection info throws inside the try and also yields
            // "".
            return text(wm.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public String getPhoneBrand() {
        return text(Build.BRAND);
    }

    public String getPhoneModel() {
        return text(Build.MODEL);
    }

    public String getSimType() {
        try {
            return text(tm().getSimOperatorName());
        } catch (Exception e) {
            return "";
        }
    }

    public String getPhoneNumber() {
        try {
            return text(tm().getLine1Number());
        } catch (Exception e) {
            return "";
        }
    }

    /** An id made once per install and kept. */
    public String getDeviceUdid() {
        SharedPreferences sp = mContext.getSharedPreferences("brasaria_local", Context.MODE_PRIVATE);
        String udid = sp.getString("udid", "");
        // An empty stored value means this is the first call; the new UUID is written with apply,
        // which saves it in the background.
        if (udid.length() == 0) {
            udid = UUID.randomUUID().toString();
            sp.edit().putString("udid", udid).apply();
        }
        return udid;
    }

    public String getScreenSize() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Width, then height in pixels for the current orientation, for example "1080x2340".
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public String getAndroidId() {
        return text(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /** The wlan interface's hardware address, which newer systems hide from getPhoneMAC. */
    public String getNewMac() {
        try {
            // getByName returns null when there is no wlan0 interface, and the exception that
            // follows gives "".
            byte[] mac = NetworkInterface.getByName("wlan0").getHardwareAddress();
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Bytes become two-digit uppercase hex joined by colons; no colon goes before the
                // first byte.
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public boolean NetworkIsAvailable() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network gives false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
