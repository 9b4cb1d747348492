/*
 * Reaches the HelpShift support SDK only through reflection on its static methods, so the app
 * builds and runs without that library. init_HelpShift installs it only when a platform id is
 * configured. setUserInfoForHelpShift logs the user in and attaches the role traits only when that
 * login call succeeded. Every call goes through call, which turns any failure into a log line and
 * a false result.
 */
package brasaria.android.helpshift;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * HelpShift (customer support SDK), reached by reflection: without it in the app nothing happens.
 * Its platform id and domain come from the settings file.
 */
public class Brasaria_Base_HelpShift {

    private static final String HELPSHIFT = "com.helpshift.Helpshift";

    public static void init_HelpShift(Activity act) {
        String platformId = Brasaria_Statics.get_cfg_value("helpshiftPlatformId");
        // With no platform id configured, install is never attempted.
        if (Brasaria_Statics.IsNull(platformId)) {
            return;
        }
        call("install", new Class<?>[]{Application.class, String.class, String.class, Map.class},
                act.getApplication(), platformId, Brasaria_Statics.get_cfg_value("helpshiftDomain"),
                new HashMap<String, Object>());
    }

    public static void setUserInfoForHelpShift(String userId, String userName, String roleId,
                                               String serverId, String roleVipLv, String roleName) {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put("userId", userId);
        user.put("userName", userName);
        // The role traits depend on a successful login call, so a missing library or a failed
        // login skips them.
        if (call("login", new Class<?>[]{Map.class}, user)) {
            HashMap<String, Object> role = new HashMap<String, Object>();
            role.put("roleId", roleId);
            role.put("serverId", serverId);
            role.put("roleVipLv", roleVipLv);
            role.put("roleName", roleName);
            call("addUserTrait", new Class<?>[]{Map.class}, role);
        }
    }

    /**
     * Catching Throwable makes a missing class or method, a wrong signature or an exception thrown
     * inside the SDK all end the same way; invoke gets null as its target because the methods are
     * static.
     */
    private static boolean call(String method, Class<?>[] types, Object... args) {
        try {
            Class.forName(HELPSHIFT).getMethod(method, types).invoke(null, args);
            return true;
        } catch (Throwable e) {
            Logs.i("info", "HelpShift " + method + " unavailable: " + e);
            return false;
        }
    }
}
