/*
 * Detects screenshots by watching the media store's external images table. startListen records a
 * start time and registers an observer on the main looper. Each change makes checkNewest query the
 * newest image row. That row is reported only when it was added after the start and no more than
 * ten seconds ago, differs from the last reported path and contains a keyword. stopListen
 * unregisters, and a later startListen opens a fresh window.
 */
package com.meldelix.basic.utils;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.meldelix.basic.core.BasicSDKLog;
import com.meldelix.basic.interfaces.BasicSDKScreenshotListener;

import java.util.Locale;

/**
 * Watches the media store's images. A row added since startListen (and within the last 10 s)
 * whose path or name looks like a screenshot goes to the listener, once per path.
 */
public class ScreenShotListenManager {
    /**
     * Matched as substrings of the lower-cased path, so a folder name such as Screenshots/ is
     * enough on its own.
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "截屏"};
    private static final String[] PROJECTION = {MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};

    private Context context;
    private BasicSDKScreenshotListener listener;
    private ContentObserver observer;
    private long startTime;
    private String lastPath;

    /**
     * Holds only the application context, taken from the activity in newInstance, so the manager
     * keeps no activity alive.
     */
    private ScreenShotListenManager(Context context) {
        this.context = context;
    }

    public static ScreenShotListenManager newInstance(Activity activity) {
        return new ScreenShotListenManager(activity.getApplicationContext());
    }

    public void setListener(BasicSDKScreenshotListener listener) {
        this.listener = listener;
    }

    public void startListen() {
        // A second call while listening does nothing and keeps the first start time.
        if (observer != null) {
            return;
        }
        startTime = System.currentTimeMillis();
        lastPath = null;
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                checkNewest();
            }
        };
        // Descendants are included so changes on individual image URIs also trigger the check.
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void stopListen() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    private void checkNewest() {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            // Sorting by DATE_ADDED descending makes the first row the newest image; later rows
            // are ignored, so images added together yield at most the newest one.
            cursor = context.getContentResolver().query(uri, PROJECTION, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " desc");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            if (path == null) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
            }
            // DATE_ADDED is in seconds: allow for the truncation at the start.
            long added = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)) * 1000;
            long now = System.currentTimeMillis();
            // Example: with a start at 1,000,000,500 ms, an image stored as 1,000,000 s becomes
            // 1,000,000,000 ms, and plus 1000 it is not below the start, so it passes. lastPath
            // stops repeated change notifications for one file from reporting it twice.
            if (path == null || path.equals(lastPath) || added + 1000 < startTime || now - added > 10000
                    || !isScreenshot(path)) {
                return;
            }
            lastPath = path;
            BasicSDKLog.d("screenshot: " + path);
            if (listener != null) {
                listener.onShot(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static boolean isScreenshot(String path) {
        // Locale.ROOT keeps the lower-casing independent of the device language.
        String lower = path.toLowerCase(Locale.ROOT);
        for (String key : KEYWORDS) {
            if (lower.contains(key)) {
                return true;
            }
        }
        return false;
    }
}
