package brasaria.android.channels.sea.ui;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A backend page in a dialog of the given theme; back closes it.
 */
public class Brasaria_Account_Sea_Webview extends Dialog {

	public Brasaria_Account_Sea_Webview(Activity activity, int theme) {
		super(activity, theme);
	}

	public void show_webview(String url) {
		WebView web = new WebView(getContext());
		web.getSettings().setJavaScriptEnabled(true);
		// Links stay inside the dialog.
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		web.loadUrl(url);
		show();
	}
}
