/*
 * Thin static wrappers over android.util.Log that write debug, info and error messages under one
 * shared tag, BasicSDK.
 */
package com.meldelix.basic.core;

import android.util.Log;

public class BasicSDKLog {
    private static final String TAG = "BasicSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
