package brasaria.tools.android.phoneinfo;

import android.app.Activity;

/**
 * The Google advertising id, through Google Play services where the app carries them (reached by
 * reflection; without them getAdvertisingIdInfo throws and the caller goes on without an id).
 */
public class Brasaria_AdvertisingIdClient {

    public static final class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Activity act) throws Exception {
        Class<?> c = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        Object info = c.getMethod("getAdvertisingIdInfo", android.content.Context.class).invoke(null, act);
        return new AdInfo((String) info.getClass().getMethod("getId").invoke(info));
    }
}
