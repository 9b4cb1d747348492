/*
 * Shows the URL passed in the launching intent's "url" extra in a JavaScript-enabled WebView, with
 * a title bar, back, forward and refresh buttons and a close control. WebView callbacks and the
 * touch listener do not change views directly; they post message codes to mHandler, and
 * handleMessage makes each toolbar, title or button-image change. Links whose scheme does not
 * start with "http" go to other apps through ACTION_VIEW intents. onCreate must call initViews
 * before initWebView and setListener, because both use the views it looks up.
 */
package com.meldelix.basic.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldelix.basic.core.BasicSDK;
import com.meldelix.basic.core.BasicSDKLog;
import com.meldelix.basicsdk.R;

public class MeldelixWebViewActivity extends Activity {
	private View webview_linearlayout_02;
	private TextView webViewTitle;
	private ImageButton webviewBackBut, webviewForwardBut, webviewRefreshBut;
	private WebView mWebView;
	private View mBackButton;
	/**
	 * Replaced in onCreate by the "url" extra, which needs the intent to carry extras; it is
	 * loaded without any further check.
	 */
	private String url = "";

	/**
	 * y1 is the Y of the last ACTION_DOWN and y2 the Y of the latest ACTION_MOVE; their difference
	 * decides whether the toolbar hides.
	 */
	private float y1 = 0;
	private float y2 = 0;
	/**
	 * Message codes for mHandler; each selects one UI change in handleMessage.
	 */
	private final static int HIDE_MSG = 1;
	private final static int VIEW_VISIBLE = 2;
	private final static int UPDATE_TITLE = 3;
	private final static int WEBVIEW_FORWAR = 4;
	private final static int WEBVIEW_BACK = 5;
	private final static int WEBVIEW_BACK_NO = 6;
	private final static int WEBVIEW_FORWAR_NO = 7;

	/**
	 * Created while the activity is constructed on the main thread, so messages are handled on the
	 * thread that owns the views.
	 */
	@SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HIDE_MSG:
					webview_linearlayout_02.setVisibility(View.GONE);
					break;
				case VIEW_VISIBLE:
					webview_linearlayout_02.setVisibility(View.VISIBLE);
					break;
				case UPDATE_TITLE:
					String title = msg.getData().getString("title");
					webViewTitle.setText(title);
					break;
				// The plain codes set the selector images and the _NO codes set the press images;
				// onPageFinished picks between them from canGoBack and canGoForward.
				case WEBVIEW_FORWAR:
					webviewForwardBut.setImageResource(R.drawable.mst_webview_forwart_selector);
					break;
				case WEBVIEW_BACK:
					webviewBackBut.setImageResource(R.drawable.mst_webview_back_selector);
					break;
				case WEBVIEW_BACK_NO:
					webviewBackBut.setImageResource(R.drawable.mst_webview_back_press);
					break;
				case WEBVIEW_FORWAR_NO:
					webviewForwardBut.setImageResource(R.drawable.mst_webview_forwart_press);
					break;
			}
		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BasicSDK.orientation is applied before the layout is inflated.
		setRequestedOrientation(BasicSDK.orientation);
		setContentView(R.layout.mst_webview_act_main);
		Intent intent = getIntent();
		url = intent.getExtras().getString("url");
		initViews();
		initWebView();
		setListener();
	}

	private void initViews() {
		mWebView = (WebView) findViewById(R.id.mst_webview);
		mBackButton = findViewById(R.id.mst_back_linearlayout);
		webview_linearlayout_02 = findViewById(R.id.mst_webview_linearlayout_02);
		webviewBackBut = (ImageButton) findViewById(R.id.mst_webview_back);
		webviewForwardBut = (ImageButton) findViewById(R.id.mst_webview_forward);
		webviewRefreshBut = (ImageButton) findViewById(R.id.mst_webview_refresh);
		webViewTitle = (TextView) findViewById(R.id.mst_webview_title);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
			}
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					// 网页加载完成
                    BasicSDKLog.i("progress  stop");
				}

			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    BasicSDKLog.i("shouldOverrideUrlLoading...:" + url);
				// Any link navigation shows the toolbar again, even if a swipe had hidden it.
				mHandler.sendEmptyMessage(VIEW_VISIBLE);
				boolean override = false;
				// Returning false lets the WebView load http and https pages itself. Any other
				// scheme is sent to an ACTION_VIEW intent in a new task and true is returned, so
				// the WebView does not try it. If no app accepts the intent, the exception is
				// printed and the link is still not loaded.
				if (url.startsWith("http")) {
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					} catch (Exception e) {
                        e.printStackTrace();
					}
					override = true;
				}
				return override;

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Back and forward images are refreshed after every finished page, because the
				// history changes with each load.
				if (mWebView.canGoBack()) {
					BasicSDKLog.d("设置后退按钮显示");
					mHandler.sendEmptyMessage(WEBVIEW_BACK);

				} else {
					BasicSDKLog.d("设置后退按钮隐藏");
					mHandler.sendEmptyMessage(WEBVIEW_BACK_NO);

				}
				if (mWebView.canGoForward()) {
					mHandler.sendEmptyMessage(WEBVIEW_FORWAR);
					BasicSDKLog.d("设置前进按钮显示");
				} else {
					mHandler.sendEmptyMessage(WEBVIEW_FORWAR_NO);
					BasicSDKLog.d("设置前进按钮隐藏");
				}
				super.onPageFinished(view, url);
				// The page title goes into a Bundle under "title", the key handleMessage reads for
				// UPDATE_TITLE.
				String title = view.getTitle();
				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("title", title);
				msg.setData(b);
				msg.what = UPDATE_TITLE;
				msg.sendToTarget();
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
                BasicSDKLog.d("onReceivedError...");
			}
		});
		webviewBackBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWebView.goBack();
			}
		});
		webviewForwardBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWebView.goForward();
			}
		});
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Example: a press at y=500 followed by a move to y=420 gives 80 > 0, so the
				// finger moved up and the toolbar hides. A move to y=560 gives -60, so it shows;
				// no change (0) also shows it.
				switch (event.getAction()) {

				// 按下屏幕。
				case MotionEvent.ACTION_DOWN:
					y1 = event.getY();
					break;

				// 触屏后滑动。
				case MotionEvent.ACTION_MOVE:
					y2 = event.getY();
					if (y1 - y2 > 0) {
						mHandler.sendEmptyMessage(HIDE_MSG);
					} else {
						mHandler.sendEmptyMessage(VIEW_VISIBLE);
					}
					break;
				}
				// Returning false leaves the event to the WebView, so scrolling still works.
				return false;
			}
		});
		// Loaded after both clients and the listeners are set, so the first page's callbacks reach
		// them.
		mWebView.loadUrl(url);
	}

	private void setListener() {
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MeldelixWebViewActivity.this.finish();
			}
		});

		// Reload repeats the current page, which then passes through onPageFinished again.
		webviewRefreshBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWebView.reload();
			}
		});
	}
}
