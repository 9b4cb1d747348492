/*
 * A singleton that opens a url in a full-screen dialog holding a WebView with JavaScript turned
 * on. OpenSpecificWebView moves to the UI thread of the SDK model's activity and can lock the
 * orientation. It restores the previously requested orientation when the dialog is dismissed.
 * open() can also be called directly with a custom WebViewClient.
 */
package brasaria.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brasaria.android.pay.Brasaria_Entry_Model;

/**
 * Web pages in a full-screen dialog.
 */
public class Brasaria_WebView_Entry {

    private static Brasaria_WebView_Entry mInstance;

    public static synchronized Brasaria_WebView_Entry getInstance() {
        if (mInstance == null) {
            mInstance = new Brasaria_WebView_Entry();
        }
        return mInstance;
    }

    public void OpenSpecificWebView(String url) {
        OpenSpecificWebView(url, null);
    }

    /** screenOrientation "portrait" or "landscape" holds the screen so while the page is open. */
    public void OpenSpecificWebView(final String url, final String screenOrientation) {
        // The model's activity must already be set; views are created on its UI thread, which the
        // work is posted to.
        final Activity act = Brasaria_Entry_Model.mActivity;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The requested orientation is saved first, so dismissing restores what was asked
                // for before, not the current rotation.
                final int old = act.getRequestedOrientation();
                // Any other value, null included, leaves the orientation as it is.
                if ("portrait".equalsIgnoreCase(screenOrientation)) {
                    act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else if ("landscape".equalsIgnoreCase(screenOrientation)) {
                    act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                // A plain WebViewClient keeps link navigation inside the WebView instead of
                // handing it to a browser.
                open(act, url, new WebViewClient()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        act.setRequestedOrientation(old);
                    }
                });
            }
        });
    }

    /** Shows url in a full-screen dialog whose WebView is driven by client. On the UI thread. */
    public Dialog open(Activity act, String url, WebViewClient client) {
        Dialog dialog = new Dialog(act, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        WebView web = new WebView(act);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(client);
        web.loadUrl(url);
        dialog.setContentView(web);
        // The dialog is returned already showing, so callers can still attach listeners such as
        // the dismiss one above.
        dialog.show();
        return dialog;
    }
}
