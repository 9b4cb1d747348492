package brasaria.android.pay;

import org.json.JSONObject;

import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * Network init: asks the server for the init data (user and statistics urls, the exit-game tip) and
 * reports the result with the flag of the request that is waiting for it.
 */
public class Brasaria_Init_Net {

    public static final int INIT_NET_INIT = 0;
    public static final int INIT_NET_PAY = 1;
    public static final int INIT_NET_LOGIN = 2;
    public static final int INIT_NET_LOGIN_USERINFO = 3;
    public static final int INIT_NET_SwittchLogin = 4;
    public static final int INIT_NET_PrivacyProtocol = 5;

    public interface Init_Net_callback {
        void InitSuccess(int flag);

        void InitFail(int flag);
    }

    private final Init_Net_callback mCallback;
    private volatile boolean mRunning = false;
    private volatile int mFlag;

    public Brasaria_Init_Net(Init_Net_callback callback) {
        mCallback = callback;
    }

    /** True while a request runs. */
    public boolean getStart_Stype() {
        return mRunning;
    }

    /** Replaces the flag reported when the running request ends. */
    public void setflag(int flag) {
        mFlag = flag;
    }

    public void start(int flag) {
        mFlag = flag;
        mRunning = true;
        Brasaria_Go_Http.postAsync(Brasaria_Go_Http.serverUrl() + "/sdk/init.do", new JSONObject(),
                new Brasaria_Go_Http.Callback() {
                    @Override
                    public void onResult(JSONObject reply) {
                        mRunning = false;
                        int flag = mFlag;
                        JSONObject data = reply == null ? null : reply.optJSONObject("data");
                        if (data != null && reply.optInt("status", -1) == 0
                                && reply.optInt("code") == 21000) {
                            Brasaria_Entry_Model.getInstance().netInitData.parse(data);
                            mCallback.InitSuccess(flag);
                            return;
                        }
                        Logs.e("info", "init.do failed: " + reply);
                        // The SDK's own start failed: the game hears of it here; a deferred request
                        // (login, pay, ...) gets its own failure reply from the callback instead.
                        if (flag == INIT_NET_INIT && Brasaria_Statics.mCallBackListener != null) {
                            Brasaria_Statics.mCallBackListener.Brasaria_InitFail(
                                    reply == null ? 0 : reply.optInt("code"));
                        }
                        mCallback.InitFail(flag);
                    }
                });
    }
}
