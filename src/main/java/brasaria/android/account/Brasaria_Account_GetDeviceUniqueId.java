/*
 * Posts the device's udid and Android id, read from Brasaria_Statics.mMapPhoneInfo, to the
 * backend. The returned deviceUniqueId and serviceCode are stored both in Brasaria_Statics fields
 * and in the LOCAL_PREFS shared preferences. The call is fire-and-forget: a reply without data, or
 * with an empty id, is only logged and leaves the earlier values in place.
 */
package brasaria.android.account;

import android.app.Activity;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * Asks the server for this device's unique id and service code from the device's own ids, and keeps
 * both for later runs (Brasaria_Entry_Model.parseLocalData reads them back).
 */
public class Brasaria_Account_GetDeviceUniqueId {

    private final Activity mActivity;

    public Brasaria_Account_GetDeviceUniqueId(Activity activity) {
        mActivity = activity;
    }

    public void GetDeviceUniqueId() {
        JSONObject body = new JSONObject();
        try {
            body.put("udid", Brasaria_Statics.mMapPhoneInfo.get("p_info_udid"));
            body.put("androidId", Brasaria_Statics.mMapPhoneInfo.get("p_info_AndroidId"));
        } catch (Exception e) {
            // If building the body throws, no request is sent and nothing is logged.
            return;
        }
        Brasaria_Go_Http.postAsync(Brasaria_Entry_Model.getInstance().netInitData.getUser_url()
                + "/sdk/deviceUniqueId.do", body, new Brasaria_Go_Http.Callback() {
            @Override
            public void onResult(JSONObject reply) {
                JSONObject data = reply == null ? null : reply.optJSONObject("data");
                if (data == null || Brasaria_Statics.IsNull(data.optString("deviceUniqueId"))) {
                    Logs.e("info", "GetDeviceUniqueId failed: " + reply);
                    return;
                }
                // The reply is kept only when its id is non-empty; serviceCode is taken as it
                // comes, so it may be empty.
                Brasaria_Statics.DeviceUniqueId = data.optString("deviceUniqueId");
                Brasaria_Statics.ServiceCode = data.optString("serviceCode");
                // apply() writes in the background. The static fields already hold the values for
                // this run, and the preferences serve later starts.
                mActivity.getSharedPreferences(Brasaria_Entry_Model.LOCAL_PREFS, Activity.MODE_PRIVATE)
                        .edit().putString("deviceUniqueId", Brasaria_Statics.DeviceUniqueId)
                        .putString("serviceCode", Brasaria_Statics.ServiceCode).apply();
            }
        });
    }
}
