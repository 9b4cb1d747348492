/*
 * Builds the customer-service page address from the init user url plus the user id, service code
 * and role id, and opens it in the SDK web view. GetNewReplyInfo posts the user id to newReply.do
 * and hands the reply count to the caller's callback. Both depend on network init having filled
 * the user url first. The singleton keeps no state of its own.
 */
package brasaria.android.opservice;

import android.content.Intent;

import java.net.URLEncoder;

import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_WebView_Entry;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * Customer service: the server's question page for the current user, and the count of replies the
 * user has not read yet.
 */
public class Brasaria_OpService_Entry {

    public interface BrasariaOpServiceCallBack {
        /** The number of unread replies, or -1 when the server can't be asked. */
        void Brasaria_OpServiceResult(int resultcode);
    }

    private static Brasaria_OpService_Entry mInstance;

    public static synchronized Brasaria_OpService_Entry getInstance() {
        if (mInstance == null) {
            mInstance = new Brasaria_OpService_Entry();
        }
        return mInstance;
    }

    /** The page is a web view of our own; no activity of this entry returns a result. */
    public void serviceActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Before init has stored a user url, this only logs and returns, so no page opens.
     */
    public void EnterServiceQuestion() {
        String url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
        if (Brasaria_Statics.IsNull(url)) {
            Logs.e("info", "EnterServiceQuestion: init not done");
            return;
        }
        Brasaria_UserInfo user = Brasaria_Entry_Model.getInstance().userInfo;
        // Each value passes through enc. For example, url U, user "a b", an empty code and a null
        // role give U/sdk/service.html?userId=a+b&serviceCode=&roleId=.
        Brasaria_WebView_Entry.getInstance().OpenSpecificWebView(url + "/sdk/service.html?userId="
                + enc(user.getUserID()) + "&serviceCode=" + enc(Brasaria_Statics.ServiceCode)
                + "&roleId=" + enc(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
    }

    /**
     * If put throws, the method returns without calling callBack, so the caller hears nothing.
     */
    public void GetNewReplyInfo(final BrasariaOpServiceCallBack callBack) {
        JSONObject body = new JSONObject();
        try {
            body.put("userId", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
        } catch (Exception e) {
            return;
        }
        Brasaria_Go_Http.postAsync(Brasaria_Entry_Model.getInstance().netInitData.getUser_url()
                + "/sdk/service/newReply.do", body, new Brasaria_Go_Http.Callback() {
            @Override
            public void onResult(JSONObject reply) {
                // A null reply, or one without a data object, reports -1. Otherwise the result is
                // data.count, which optInt turns into 0 when it is absent or not a number.
                JSONObject data = reply == null ? null : reply.optJSONObject("data");
                if (callBack != null) {
                    callBack.Brasaria_OpServiceResult(data == null ? -1 : data.optInt("count"));
                }
            }
        });
    }

    /**
     * Form-encodes as UTF-8, so spaces become +. A null value and an encoding failure both give an
     * empty string.
     */
    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
