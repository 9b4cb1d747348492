package brasaria.android.push;

import android.app.Activity;
import android.content.Intent;

import com.tencent.android.tpush.XGPushConfig;

import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_PushCallBack;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * The SDK's side of push: the device's push token from the push service the game registers with.
 * The push service itself needs nothing from the activity's lifecycle.
 */
public class Ourplam_Push_Entry {

    private static Ourplam_Push_Entry mInstance;
    private Activity mActivity;

    public static synchronized Ourplam_Push_Entry getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new Ourplam_Push_Entry();
        }
        mInstance.mActivity = activity;
        return mInstance;
    }

    public void Brasaria_Init() {
        Logs.i("info", "push token at init: " + XGPushConfig.getToken(mActivity));
    }

    /** Success({"pushtoken": token}) once the push service has registered the device, else Fail. */
    public void Brasaria_GetPushToken(Brasaria_PushCallBack callBack) {
        String token = XGPushConfig.getToken(mActivity);
        if (Brasaria_Statics.IsNull(token)) {
            callBack.Fail("no push token");
            return;
        }
        try {
            callBack.Success(new JSONObject().put("pushtoken", token).toString());
        } catch (Exception e) {
            callBack.Fail(String.valueOf(e));
        }
    }

    public void Channel_Spreads(HashMap<String, Object> value) {
        Logs.i("info", "push Channel_Spreads " + value);
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onActivityResultBrasaria(int requestCode, int resultCode, Intent data) {
    }
}
