package brasaria.android.servicecode.entry;

import android.app.Activity;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;

/**
 * The device's service code, the short code a player gives customer service. The server hands it
 * out with the device unique id; it is kept between runs.
 */
public class Brasaria_ServiceCode_Entry {

    private static Brasaria_ServiceCode_Entry mInstance;
    private Activity mActivity;

    public static synchronized Brasaria_ServiceCode_Entry getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new Brasaria_ServiceCode_Entry();
        }
        mInstance.mActivity = activity;
        return mInstance;
    }

    /** The code, or defValue while the server has not given one yet. */
    public String Brasaria_getServiceCode(String defValue) {
        if (Brasaria_Statics.IsNull(Brasaria_Statics.ServiceCode) && mActivity != null) {
            Brasaria_Statics.ServiceCode = mActivity.getSharedPreferences(Brasaria_Entry_Model.LOCAL_PREFS,
                    Activity.MODE_PRIVATE).getString("serviceCode", "");
        }
        return Brasaria_Statics.IsNull(Brasaria_Statics.ServiceCode) ? defValue : Brasaria_Statics.ServiceCode;
    }
}
