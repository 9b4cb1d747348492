/*
 * Writes info messages to the Android log under the SDKUtils tag.
 */
package com.sdk.util;

import android.util.Log;

public class Logger {
	private static final String TAG = "SDKUtils";

	public static void info(String msg) {
		Log.i(TAG, msg);
	}
}
