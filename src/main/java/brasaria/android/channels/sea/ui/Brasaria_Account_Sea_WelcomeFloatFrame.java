/*
 * Shows a short welcome message over the current activity by adding a TextView straight to the
 * window's decor view, pinned to the top centre, and removes it after two seconds.
 */
package brasaria.android.channels.sea.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;

/**
 * The welcome banner after a login: laid over the top of the activity's window, gone after 2 s.
 */
public class Brasaria_Account_Sea_WelcomeFloatFrame {

	private static Brasaria_Account_Sea_WelcomeFloatFrame mInstance;

	public static synchronized Brasaria_Account_Sea_WelcomeFloatFrame getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_Account_Sea_WelcomeFloatFrame();
		}
		return mInstance;
	}

	public void Show(Activity activity, String text) {
		// The decor view is a FrameLayout, so FrameLayout.LayoutParams with a gravity place the
		// banner without touching the activity's own layout.
		final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
		final TextView view = new TextView(activity);
		view.setText(Brasaria_GetResId.GetString(activity, "brasaria_sea_welcome") + text);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(0xcc000000);
		view.setPadding(40, 20, 40, 20);
		root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		// Each call adds its own banner and schedules its own removal, so logins in quick
		// succession can show stacked banners for a moment.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				root.removeView(view);
			}
		}, 2000);
	}
}
