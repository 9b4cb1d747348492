package brasaria.android.configure;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * Reads the SDK's settings file (assets/brasaria_config.properties) and checks the values the SDK
 * cannot work without.
 */
public class Brasaria_Configure {

    private static final String[] REQUIRED = {"serviceId", "channelId", "serverUrl"};
    private static Brasaria_Configure mConfigure;

    public static synchronized Brasaria_Configure getInstance() {
        if (mConfigure == null) {
            mConfigure = new Brasaria_Configure();
        }
        return mConfigure;
    }

    /** false when a required value is missing; each missing key is logged. */
    public boolean parseConfigureFiles() {
        boolean ok = true;
        for (String key : REQUIRED) {
            if (Brasaria_Statics.IsNull(Brasaria_Statics.get_cfg_value(key))) {
                Logs.e("info", "brasaria config lacks " + key);
                ok = false;
            }
        }
        Logs.i("info", "brasaria server " + Brasaria_Go_Http.serverUrl());
        return ok;
    }
}
