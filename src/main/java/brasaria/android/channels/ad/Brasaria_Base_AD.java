/*
 * Lets the app drive an ad SDK without a compile-time dependency. Each method looks up the target
 * class by name and invokes one of its static methods, usually with the same name. initAD must run
 * first: it stores the listener and enables ads only if the target's initAD returns normally.
 * While ads are disabled, showAD opens a test dialog whose buttons fire the listener's callbacks
 * as a real ad would. The lifecycle forwarders need no init and repeat the lookup on every call.
 */
package brasaria.android.channels.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Forwards every call to static methods of brasaria.android.channels.ads.Brasaria_3rd_ad found by
 * reflection. When that class or a method is absent, the error is only logged and the caller
 * continues.
 */
public class Brasaria_Base_AD {
	/**
	 * Set only when the reflective initAD call returns without throwing; while false, both showAD
	 * overloads open the tip dialog instead of calling the SDK.
	 */
	private static boolean canUseAD = false;
	/**
	 * Set after the first initAD attempt whether it succeeded or failed, so a failed init is never
	 * retried.
	 */
	private static boolean isInit = false;

	/**
	 * Read by the dialog buttons at click time, so whichever listener is stored when the button is
	 * pressed receives the callbacks.
	 */
	public static Brasaria_Base_AD_CallBackListener mBrasaria_Base_AD_CallBackListener;

	public final static String VERSION = "1.1";
	/**
	 * With ads enabled, a showAD type other than these two matches no case and does nothing. With
	 * ads disabled, the dialog still appears, but its close button fires no callback for such a
	 * type.
	 */
	public final static int Type_Insert = 1;
	public final static int Type_Video = 2;

	public final static String Tag = "brasaria_ad";

	public static void initattachBaseContext(Context context) {
		Log.i(Tag, "Brasaria_Base_AD, initattachBaseContext...");
		try {
			Class channel = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
			// getDeclaredMethod plus invoke(null, …) means the target must declare a static method
			// taking exactly a Context; a missing class, a missing method or an exception inside
			// it all land in the catch below.
			Method initattachBaseContext = channel.getDeclaredMethod("initattachBaseContext", Context.class);
			initattachBaseContext.invoke(null, context);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd initattachBaseContext is error, e == " + e);
		}

	}

	public static void initApplication(Application app) {
		Log.i(Tag, "Brasaria_Base_AD, initApplication...");
		try {
			Class channel = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
			Method initApplication = channel.getDeclaredMethod("initApplication", Application.class);
			initApplication.invoke(null, app);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd initApplication is error, e == " + e);
		}

	}

	/**
	 * 广告初始化
	 */
	public static void initAD(Activity activity, Brasaria_Base_AD_CallBackListener callback) {
		// Example: a first call with listener L1 stores L1; a second call with L2 only logs, and
		// L1 stays the listener.
		if (isInit) {
			Log.i(Tag, "Brasaria_Base_AD, already initAD...");
		} else {
			Log.i(Tag, "Brasaria_Base_AD, initAD...");
			mBrasaria_Base_AD_CallBackListener = callback;
			try {
				Class channel = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
				Method initAD = channel.getDeclaredMethod("initAD", Activity.class);
				initAD.invoke(null, activity);
				// Skipped when invoke throws, for example an InvocationTargetException from the
				// SDK, so ads stay disabled for the rest of the process.
				canUseAD = true;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(Tag, "Brasaria_Base_AD, 3rd initAD is error, e == " + e);
			}
			isInit = true;

		}
	}

	/**
	 * 广告展示
	 * 
	 * @param act    请传入CurActivity，用于广告中对actiivty的要求
	 * @param type   请传入Base_AD.Type_Insert/Type_Video,用于指定广告类型
	 */
	public static void showAD(final Activity act, int type) {
		Log.i(Tag, "Brasaria_Base_AD, showAD, type == " + type + ", canUseAD == " + canUseAD);
		if (!canUseAD) {
			showTipDialog(act, type);
		} else {
			switch (type) {
			case Type_Insert:
				try {
					Class channel = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
					// An insert ad is forwarded to the target's showSplashAD, not to a method
					// named showAD.
					Method showAD = channel.getDeclaredMethod("showSplashAD", Activity.class);
					showAD.invoke(null, act);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(Tag, "Brasaria_Base_AD, 3rd showAD is error, e == " + e);
				}
				break;
			case Type_Video:
				try {
					Class channel = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
					Method showAD = channel.getDeclaredMethod("showVideoAD", Activity.class);
					showAD.invoke(null, act);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(Tag, "Brasaria_Base_AD, 3rd showAD is error, e == " + e);
				}
				break;
			}
		}

	}

	/**
	 * Same as the two-argument overload, except that Type_Video looks up showVideoAD(Activity,
	 * Map) and passes map; Type_Insert ignores map.
	 */
	public static void showAD(final Activity act, int type, Map<String, String> map) {
		Log.i(Tag, "Brasaria_Base_AD, showAD, type == " + type + ", canUseAD == " + canUseAD);
		if (!canUseAD) {
			showTipDialog(act, type);
		} else {
			switch (type) {
			case Type_Insert:
				try {
					Class channel = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
					Method showAD = channel.getDeclaredMethod("showSplashAD", Activity.class);
					showAD.invoke(null, act);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(Tag, "Brasaria_Base_AD, 3rd showAD is error, e == " + e);
				}
				break;
			case Type_Video:
				try {
					Class channel = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
					Method showAD = channel.getDeclaredMethod("showVideoAD", Activity.class, Map.class);
					showAD.invoke(null, act, map);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(Tag, "Brasaria_Base_AD, 3rd showAD is error, e == " + e);
				}
				break;
			}
		}
	}

	/**
	 * None of the lifecycle forwarders checks isInit or canUseAD; each call repeats the class and
	 * method lookup.
	 */
	public static void onStart(Activity act) {
		try {
			Class channel = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
			Method m = channel.getDeclaredMethod("onStart", Activity.class);
			m.invoke(null, act);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd onStart is error, e == " + e);
		}
	}

	public static void onRestart(Activity act) {
		try {
			Class channel = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
			Method m = channel.getDeclaredMethod("onRestart", Activity.class);
			m.invoke(null, act);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd onRestart is error, e == " + e);
		}
	}

	public static void onResume(Activity act) {
		try {
			Class channel = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
			Method m = channel.getDeclaredMethod("onResume", Activity.class);
			m.invoke(null, act);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd onResume is error, e == " + e);
		}
	}

	public static void onPause(Activity act) {
		try {
			Class channel = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
			Method m = channel.getDeclaredMethod("onPause", Activity.class);
			m.invoke(null, act);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd onPause is error, e == " + e);
		}
	}

	public static void onStop(Activity act) {
		try {
			Class channel = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
			Method m = channel.getDeclaredMethod("onStop", Activity.class);
			m.invoke(null, act);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd onStop is error, e == " + e);
		}
	}

	public static void onDestroy(Activity act) {
		try {
			Class channel = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
			Method m = channel.getDeclaredMethod("onDestroy", Activity.class);
			m.invoke(null, act);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd onDestroy is error, e == " + e);
		}
	}

	public static void onConfigurationChanged(Activity act, Configuration newConfig) {
		try {
			Class channel = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
			Method m = channel.getDeclaredMethod("onConfigurationChanged", Activity.class, Configuration.class);
			m.invoke(null, act, newConfig);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd onConfigurationChanged is error, e == " + e);
		}
	}

	public static void onActivityResultBrasariaPay(Activity act, int requestCode, int resultCode, Intent data) {
		try {
			Class channel = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
			// The lookup names Integer.class, so the target's method must declare boxed Integer
			// parameters to match; the int arguments are autoboxed by invoke.
			Method m = channel.getDeclaredMethod("onActivityResultBrasariaPay", Activity.class, Integer.class,
					Integer.class, Intent.class);
			m.invoke(null, act, requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd onActivityResultBrasariaPay is error, e == " + e);
		}
	}

	// 测试用
	private static void showTipDialog(final Activity act, final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle("无广告插件模拟测试");
		builder.setMessage("请选择你要测试的按钮。");
		String PositiveButtonText = "点击广告";
		String NegativeButtonText = "关闭广告";

		builder.setPositiveButton(PositiveButtonText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(act, "广告已被点击！", Toast.LENGTH_LONG).show();
				if (mBrasaria_Base_AD_CallBackListener != null) {
					// Fires for any type value, unlike the close button, which checks the type.
					mBrasaria_Base_AD_CallBackListener.Clicked();
				}
				// Marking the dialog as not showing keeps it open after this click
				try {
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, false);
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		builder.setNegativeButton(NegativeButtonText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mBrasaria_Base_AD_CallBackListener != null) {
					// The toasts are also inside the null check, so with no listener the close
					// button shows nothing. For a video ad, VideoAdCompleted fires before Closed.
					if (type == Type_Insert) {
						Toast.makeText(act, "插屏广告已被关闭！", Toast.LENGTH_LONG).show();
						mBrasaria_Base_AD_CallBackListener.Closed();
					} else if (type == Type_Video) {
						Toast.makeText(act, "视频广告已完成并被关闭！", Toast.LENGTH_LONG).show();
						mBrasaria_Base_AD_CallBackListener.VideoAdCompleted();
						mBrasaria_Base_AD_CallBackListener.Closed();
					}
				}
				// Setting mShowing to true lets the following dismiss take effect, so this button
				// closes the dialog, unlike the click button above.
				try {
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		builder.show();
	}
}
