/*
 * Shows one URL full screen in a WebView with JavaScript on, using the orientation held in
 * BasicSDK.orientation. Links with http or https stay inside the view, and any other scheme is
 * handed to the system as a view intent.
 */
package com.meldelix.basic.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldelix.basic.core.BasicSDK;
import com.meldelix.basic.core.BasicSDKLog;

/**
 * A bare full-screen web view on extra "url", without toolbar; back goes back in the page
 * history, then closes.
 */
public class MeldelixWebViewActivitySimple extends Activity {
	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(BasicSDK.orientation);
		mWebView = new WebView(this);
		setContentView(mWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				BasicSDKLog.i("shouldOverrideUrlLoading...:" + url);
				// startsWith("http") also matches https, and returning false lets the WebView load
				// the page itself.
				if (url.startsWith("http")) {
					return false;
				}
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// True in both branches, so a scheme that no app handles is dropped rather than
				// loaded in the view.
				return true;
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
