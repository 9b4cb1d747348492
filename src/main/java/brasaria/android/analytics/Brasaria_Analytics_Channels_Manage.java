/*
 * Creates the analytics channel class by name at init, then forwards lifecycle, activity-result
 * and log calls to it through reflection. Each call looks the public method up again by name and
 * exact parameter types. When the class is absent or fails to construct, mCharging_Base stays null
 * and every forward returns at once. Lookup errors and exceptions thrown by the channel method are
 * only logged, so the caller goes on.
 */
package brasaria.android.analytics;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.HashMap;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;

/**
 * The optional analytics channel, a plug-in found by name. Every call is forwarded to it by
 * reflection; without it nothing happens and Brasaria_Entry sends analytics events as log 115.
 */
public class Brasaria_Analytics_Channels_Manage {

    private static final String CHANNEL = "brasaria.android.channels.analyticsInfo.Brasaria_Analytics_Charging";
    private static Brasaria_Analytics_Channels_Manage mInstance;
    /**
     * Typed as Object because the channel class is known only by name; null means no channel.
     */
    private Object mCharging_Base;

    public static synchronized Brasaria_Analytics_Channels_Manage getInstance() {
        if (mInstance == null) {
            mInstance = new Brasaria_Analytics_Channels_Manage();
        }
        return mInstance;
    }

    public void init() {
        try {
            mCharging_Base = Class.forName(CHANNEL).newInstance();
        } catch (Throwable e) {
            Logs.i("info", "no analytics channel: " + e);
            mCharging_Base = null;
        }
        // The channel's init receives the shared activity; without a channel, call returns at
        // once.
        call("init", new Class<?>[]{Activity.class}, Brasaria_Entry_Model.mActivity);
    }

    /** The loaded analytics channel, or null. */
    public Object getCharging_Base() {
        return mCharging_Base;
    }

    public void onRestart() {
        call("onRestart", new Class<?>[0]);
    }

    public void onResume() {
        call("onResume", new Class<?>[0]);
    }

    public void onStart() {
        call("onStart", new Class<?>[0]);
    }

    public void onStop() {
        call("onStop", new Class<?>[0]);
    }

    public void onPause() {
        call("onPause", new Class<?>[0]);
    }

    public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
        call("onActivityResultBrasariaPay", new Class<?>[]{int.class, int.class, Intent.class},
                requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        call("onNewIntent", new Class<?>[]{Intent.class}, intent);
    }

    public void Destroyed() {
        call("Destroyed", new Class<?>[0]);
    }

    public void ConfigurationChanged(Configuration newConfig) {
        call("ConfigurationChanged", new Class<?>[]{Configuration.class}, newConfig);
    }

    public void Brasaria_SendAnalyticsInfoLog(String type, String logKey, HashMap<String, Object> logValue) {
        call("Brasaria_SendAnalyticsInfoLog", new Class<?>[]{String.class, String.class, HashMap.class},
                type, logKey, logValue);
    }

    private void call(String name, Class<?>[] types, Object... args) {
        if (mCharging_Base == null) {
            return;
        }
        try {
            // getMethod finds public methods only, and the types have to match exactly: the
            // channel must declare a HashMap parameter, not a Map.
            mCharging_Base.getClass().getMethod(name, types).invoke(mCharging_Base, args);
        } catch (Throwable e) {
            Logs.i("info", "analytics channel " + name + ": " + e);
        }
    }
}
