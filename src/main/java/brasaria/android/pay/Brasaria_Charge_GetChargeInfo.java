/*
 * Both requests start from gameBody's user, role and server ids and add their own fields. They
 * then go through request, which queues start() on the activity's UI thread and sends the body
 * with postAsync. Before the listener hears the reply, it is reduced to status, code and a data
 * object that is never null. The activity passed to the constructor is used only to reach the UI
 * thread. The default paths need the init user url to be set.
 */
package brasaria.android.pay;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.tools.android.http.Brasaria_Go_Http;

/**
 * Asks the server for an order (/sdk/charge/order.do; debug: SetDebug's test box) or a gift code exchange
 * (/sdk/gift/exchange.do). The listener hears start() and then the reply's status, code and data,
 * both on the UI thread; a server that can't be reached answers status and code -1.
 */
public class Brasaria_Charge_GetChargeInfo {

    public interface GetChargeInfo_Listener {
        void start();

        void GetChargeInfo_Res(int status, int code, JSONObject res);
    }

    private Activity mActivity;

    public Brasaria_Charge_GetChargeInfo(Activity act) {
        mActivity = act;
    }

    /**
     * Every argument is sent as given, with no parsing or checks. Note that listener sits between
     * the pay fields and the role levels in the argument order.
     */
    public void start_getChargeInfo_new(String propId, String propName, String propCount, String chargeCash,
                                        String currencyType, String extendParams, String gameUrl,
                                        String virtualCoinUnit, String virtualCoin,
                                        GetChargeInfo_Listener listener, String roleLv, String roleVipLv) {
        JSONObject body = gameBody();
        try {
            // roleLv and roleVipLv come from the arguments, not from GameInfo. debug sends the
            // current UseDebug flag as a boolean.
            body.put("propId", propId).put("propName", propName).put("propCount", propCount)
                    .put("chargeCash", chargeCash).put("currencyType", currencyType)
                    .put("extendParams", extendParams).put("gameUrl", gameUrl)
                    .put("virtualCoinUnit", virtualCoinUnit).put("virtualCoin", virtualCoin)
                    .put("roleLv", roleLv).put("roleVipLv", roleVipLv).put("debug", Brasaria_Statics.UseDebug);
        } catch (JSONException e) {
            // Only the trace is printed. The request still goes out with whatever fields were
            // added before the failure.
            e.printStackTrace();
        }
        request(Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + "/sdk/charge/order.do", body,
                listener);
    }

    /** url: when not empty, the address to post to instead of the server's exchange path. */
    public void start_GiftExchange(GetChargeInfo_Listener listener, String giftCode, String url,
                                   String extendParams) {
        JSONObject body = gameBody();
        try {
            body.put("giftCode", giftCode).put("extendParams", extendParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // IsNull treats null, blank text and the word "null" as empty, so any of these falls back
        // to the init url plus /sdk/gift/exchange.do. Any other value is used whole, with no path
        // added.
        request(Brasaria_Statics.IsNull(url) ? Brasaria_Entry_Model.getInstance().netInitData.getUser_url()
                + "/sdk/gift/exchange.do" : url, body, listener);
    }

    /**
     * org.json's put removes a key whose value is null. So a user, role or server id that is not
     * set yet is left out of the body rather than sent.
     */
    private JSONObject gameBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("userId", Brasaria_Entry_Model.getInstance().userInfo.getUserID())
                    .put("roleId", Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId())
                    .put("serverId", Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    private void request(String url, JSONObject body, final GetChargeInfo_Listener listener) {
        // This only queues start() on the UI thread. The result call below comes straight from the
        // postAsync callback, with no runOnUiThread of its own.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.start();
            }
        });
        Brasaria_Go_Http.postAsync(url, body, new Brasaria_Go_Http.Callback() {
            @Override
            public void onResult(JSONObject reply) {
                // A null reply becomes status -1, code -1 and an empty object, so listeners can
                // read res without a null check.
                if (reply == null) {
                    listener.GetChargeInfo_Res(-1, -1, new JSONObject());
                    return;
                }
                JSONObject data = reply.optJSONObject("data");
                // A missing status or code reads -1, and a missing data object becomes empty. For
                // example, {"status":0,"code":5} yields (0, 5, {}).
                listener.GetChargeInfo_Res(reply.optInt("status", -1), reply.optInt("code", -1),
                        data == null ? new JSONObject() : data);
            }
        });
    }
}
