/*
 * A single lazily created instance holds the user, game and init data that the request classes
 * read. It also holds the current order and heartbeat, which stay null until they are set
 * elsewhere. The activity is a static assigned from outside. parseLocalData copies the stored
 * device unique id and service code into Brasaria_Statics.
 */
package brasaria.android.pay;

import android.app.Activity;
import android.content.SharedPreferences;

import brasaria.android.account.Brasaria_Account_HeartBeat;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.info.ChargeInfo;
import brasaria.android.info.GameInfo;
import brasaria.android.info.NetInitData;

/**
 * The SDK's current activity, user, game, init and order data.
 */
public class Brasaria_Entry_Model {

    /** Local data kept between runs: the device unique id and service code from the server. */
    public static final String LOCAL_PREFS = "brasaria_local";

    /**
     * parseLocalData and Brasaria_Statics.get_cfg_value both dereference this, so it must be set
     * before either runs.
     */
    public static Activity mActivity;
    private static Brasaria_Entry_Model mModel;

    public Brasaria_UserInfo userInfo = new Brasaria_UserInfo();
    public GameInfo mGameInfo = new GameInfo();
    public NetInitData netInitData = new NetInitData();
    public ChargeInfo mChargeInfo;
    public Brasaria_Account_HeartBeat mBrasaria_Account_HeartBeat;

    public static synchronized Brasaria_Entry_Model getInstance() {
        if (mModel == null) {
            mModel = new Brasaria_Entry_Model();
        }
        return mModel;
    }

    public void parseLocalData() {
        // Missing keys load as "", which matches the defaults the statics already have.
        SharedPreferences sp = mActivity.getSharedPreferences(LOCAL_PREFS, Activity.MODE_PRIVATE);
        Brasaria_Statics.DeviceUniqueId = sp.getString("deviceUniqueId", "");
        Brasaria_Statics.ServiceCode = sp.getString("serviceCode", "");
    }
}
