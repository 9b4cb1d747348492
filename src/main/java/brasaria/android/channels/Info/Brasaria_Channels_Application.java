/*
 * Runs the app's startup work in two phases and keeps the locale in step with configuration
 * changes. attachBaseContext installs MultiDex and then initialises the crash handler with the
 * base context. onCreate then loads an analytics class by name, creates it, calls its Context
 * method with this application, and finally updates the locale. Later configuration changes go to
 * the same locale helper.
 */
package brasaria.android.channels.Info;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.util.Log;

import java.lang.reflect.Method;

import brasaria.android.c.Brasaria_CrashHandler;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Channels_Application extends Application {

	/**
	 * Looked up with Class.forName at run time, so a build without this class still starts; the
	 * lookup failure is only logged.
	 */
	private static final String Our_Application_Name = "brasaria.android.channels.analyticsInfo.Brasaria_Analytics_Application";
	private static final String Our_Application_InitMethod = "init_Analytics";//函数名称

	@Override
	public void onCreate() {
		super.onCreate();

		init_Analytics(this);

		Brasaria_LocaleUtils.updateEnterLocale(getApplicationContext());
	}


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		Log.i("msg", "Brasaria_Channels_Application attachBaseContext");
		// MultiDex.install comes before the crash handler init so that later steps can load
		// classes from secondary dex files.
		MultiDex.install(this);
		Ourplam_attachBaseContext(base);
	}

	public void Ourplam_attachBaseContext(Context base) {
		Log.i("msg", "Brasaria_Channels_Application Ourplam_attachBaseContext");
		Brasaria_CrashHandler.getInstance().init(base);
	}

	public void init_Analytics(Context context) {
		init_Application(context, Our_Application_Name, Our_Application_InitMethod, new Object[]{Context.class});
	}

	// Instantiates the given class by reflection and calls its one-argument (Context) method
	public void init_Application(Context context, String classname, String methodName, Object[] args) {
		Logs.i("info", " Brasaria_Channels_Application base init_Application ");
		try {
			// newInstance needs an accessible no-argument constructor, and getMethod finds only a
			// public method taking exactly one Context, inherited ones included.
			Class clazz = Class.forName(classname);
			if (clazz != null) {
				Object instance = clazz.newInstance();
				Method method = clazz.getMethod(methodName, Context.class);
				Logs.i("info", " Brasaria_Channels_Application base init_Application = " + instance);
				if (instance != null) {
					method.invoke(instance, context);
				}
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
			Logs.i("info", " Brasaria_Channels_Application base InstantiationException e = " + e.getMessage());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Logs.i("info", " Brasaria_Channels_Application base IllegalAccessException e = " + e.getMessage());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Logs.i("info", " Brasaria_Channels_Application base ClassNotFoundException e = " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Logs.i("info", " Brasaria_Channels_Application base Exception e = " + e.getMessage());
		}
	}

	@SuppressLint("NewApi")
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Brasaria_LocaleUtils.OurplamonConfigurationChangedLocale(newConfig, this);
	}


}
