/*
 * Asks the backend whether there is an unseen activity notice for the current user, and remembers
 * the page url the reply carries. Brasaria_isNotice has to run first for
 * Brasaria_OpenNoticeWebView to open the server's url. Until a url has arrived, the view opens a
 * notice page built from the user id instead. The singleton ignores the activity it is given.
 */
package brasaria.android.activitynotice;

import android.app.Activity;

import java.net.URLEncoder;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_WebView_Entry;
import brasaria.tools.android.http.Brasaria_Go_Http;

/**
 * The server's activity notice: whether there is one the user has not seen, and its page.
 */
public class Brasaria_ActivityNotice {

    public interface ActivityNoticeListener {
        void isNotice(boolean notice);
    }

    private static Brasaria_ActivityNotice mInstance;
    /**
     * Set only by a reply with a non-empty url and never cleared, so a later reply without a url
     * keeps the earlier page.
     */
    private String mNoticeUrl;

    public static synchronized Brasaria_ActivityNotice getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new Brasaria_ActivityNotice();
        }
        return mInstance;
    }

    public void Brasaria_isNotice(final ActivityNoticeListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("userId", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
        } catch (Exception e) {
            return;
        }
        Brasaria_Go_Http.postAsync(userUrl() + "/sdk/notice.do", body, new Brasaria_Go_Http.Callback() {
            @Override
            public void onResult(JSONObject reply) {
                JSONObject data = reply == null ? null : reply.optJSONObject("data");
                if (data != null && !Brasaria_Statics.IsNull(data.optString("url"))) {
                    mNoticeUrl = data.optString("url");
                }
                if (listener != null) {
                    // No reply, or no data, counts as no notice, but the listener is still called.
                    listener.isNotice(data != null && data.optBoolean("isNotice"));
                }
            }
        });
    }

    public void Brasaria_OpenNoticeWebView() {
        String url = mNoticeUrl;
        if (url == null) {
            try {
                // The user id is URL-encoded as UTF-8 text, so id 12 gives
                // .../sdk/notice.html?userId=12.
                url = userUrl() + "/sdk/notice.html?userId=" + URLEncoder.encode(
                        String.valueOf(Brasaria_Entry_Model.getInstance().userInfo.getUserID()), "UTF-8");
            } catch (Exception e) {
                return;
            }
        }
        Brasaria_WebView_Entry.getInstance().OpenSpecificWebView(url);
    }

    private static String userUrl() {
        return Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
    }
}
