package brasaria.android.logo;

import android.app.Activity;
import android.os.Bundle;

/**
 * The publisher's logo screen, for a build that launches through it (this one launches the game
 * directly). It stays below the game; the SDK closes it when the game exits.
 */
public class Brasaria_LogoScreen_Activity extends Activity {

    private static Activity mLogoActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLogoActivity = this;
    }

    @Override
    protected void onDestroy() {
        if (mLogoActivity == this) {
            mLogoActivity = null;
        }
        super.onDestroy();
    }

    public static void closeLogoActivity() {
        if (mLogoActivity != null) {
            mLogoActivity.finish();
            mLogoActivity = null;
        }
    }
}
