/*
 * startPay chooses its path from the address. An http address opens as a web-view dialog, and
 * dismissing that dialog triggers queryResult. Any other address goes to the system as a view
 * intent. queryResult posts the ssid of the stored order to query.do and reports through the
 * game's payment callback. If no order is stored in mChargeInfo, nothing is reported.
 */
package brasaria.android.pay.gw;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.ChargeInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_WebView_Entry;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * Gateway pay: the server's gateway page in a web view, or an external wallet app for a non-http
 * address. Then queryResult asks the server whether the order is paid: paid -> OrderSuccess(0),
 * else PaymentFail with the server's code, 1 for an order still unpaid, -1 when unreachable.
 */
public class Brasaria_GW_Pay {

    /** The gateway page's Pay / Cancel links carry confirm=1 / confirm=0; once loaded the page is done. */
    private static final String RESULT_MARK = "confirm=";
    private static Brasaria_GW_Pay mInstance;

    public static synchronized Brasaria_GW_Pay getInstance() {
        if (mInstance == null) {
            mInstance = new Brasaria_GW_Pay();
        }
        return mInstance;
    }

    public void startPay(Activity act, String url) {
        Logs.i("info", "Brasaria_GW_Pay startPay " + url);
        // The check matches both http and https addresses.
        if (url.startsWith("http")) {
            // A one-slot array lets the anonymous client reach the dialog, which exists only once
            // open returns. Until then page[0] is null and the dismiss below is skipped.
            final Dialog[] page = new Dialog[1];
            page[0] = Brasaria_WebView_Entry.getInstance().open(act, url, new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String u) {
                    // The mark can appear anywhere in the url, so confirm=1 and confirm=0 both
                    // close the page. Which one was pressed is settled by the server query.
                    if (u != null && u.contains(RESULT_MARK) && page[0] != null) {
                        page[0].dismiss();
                    }
                }
            });
            // Every dismissal runs queryResult, so a cancelled page is still reported through the
            // query.
            page[0].setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    queryResult();
                }
            });
        } else {
            // Brasaria_Entry.Brasaria_onResume calls PaymentOrderSuccess -> queryResult on return.
            Brasaria_Statics.IsPayWxPay = true;
            try {
                // With no app to handle the address, startActivity throws. The flag is then
                // cleared so the resume path does not query again, and the result is queried at
                // once instead.
                act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                Logs.e("info", "Brasaria_GW_Pay no wallet app: " + e);
                Brasaria_Statics.IsPayWxPay = false;
                queryResult();
            }
        }
    }

    public void queryResult() {
        final ChargeInfo info = Brasaria_Entry_Model.getInstance().mChargeInfo;
        // With no stored order, nothing is sent and no callback runs.
        if (info == null) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("ssid", info.getSsid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Brasaria_Go_Http.postAsync(Brasaria_Entry_Model.getInstance().netInitData.getUser_url()
                + "/sdk/charge/query.do", body, new Brasaria_Go_Http.Callback() {
            @Override
            public void onResult(JSONObject reply) {
                // -1 covers both no reply and a reply without a code.
                int code = reply == null ? -1 : reply.optInt("code", -1);
                JSONObject data = reply == null ? null : reply.optJSONObject("data");
                // pbid falls back to the order's prop id when the reply has no data or no pbid.
                String pbid = data == null ? info.getPropId() : data.optString("pbid", info.getPropId());
                // Only code 21000 with data.paid true counts as success. For example, 21000 with
                // paid false reports PaymentFail(1), code 30 reports PaymentFail(30), and no reply
                // reports PaymentFail(-1). mChargingResult must already be set.
                if (code == 21000 && data != null && data.optBoolean("paid")) {
                    Brasaria_Statics.mChargingResult.Brasaria_OrderSuccess(0, info.getSsid(), pbid);
                } else {
                    Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(code == 21000 ? 1 : code,
                            info.getSsid(), pbid);
                }
            }
        });
    }
}
