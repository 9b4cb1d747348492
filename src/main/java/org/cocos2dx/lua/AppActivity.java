/*
 * Hosts the game on the cocos2d-x activity and relays its lifecycle to the SDK singletons.
 * onCreate records the start time, lays the launch image over the engine's frame, initialises the
 * SDKs, registers one receiver for connectivity and battery broadcasts and starts location
 * updates. Later callbacks call super first, then forward to SDKUtils and the others. pausedAt,
 * set in onPause and read in onResume, decides whether a long absence restarts the app. Window
 * focus is passed on to the receiver.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calnozo.LocalPush;
import com.meldelix.basic.core.BasicSDK;
import com.meldelix.basic.interfaces.BasicSDKLocationListener;
import com.sdk.util.SDKUtils;
import com.valsaren.OPMPatch;
import com.xg.kos.XgSdk;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.utils.ConnectionChangeReceiver;
import org.cocos2dx.utils.PCCommHelper;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry;

/**
 * The game's activity: starts the SDKs over the engine's view and hands them the activity's events.
 */
public class AppActivity extends Cocos2dxActivity {

    private long gameStartTime;
    private ImageView launchImage;
    private ConnectionChangeReceiver connectionReceiver;
    private long pausedAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate, so the measured start cost includes the engine's own setup.
        gameStartTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);

        // The launch image covers the game until Lua calls closeLaunchImage.
        launchImage = new ImageView(this);
        launchImage.setScaleType(ImageView.ScaleType.FIT_XY);
        launchImage.setImageResource(R.drawable.launch_image);
        // Added last to the frame, so it is drawn over the game view until removeLaunchImage takes
        // it off.
        mFrameLayout.addView(launchImage, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        SDKUtils.setApplication(getApplication());
        SDKUtils.onApplicationCreate();
        BasicSDK.getInstance().onCreate(savedInstanceState);
        PCCommHelper.init(this);
        SDKUtils.initSDK(this);
        XgSdk.init(this);
        LocalPush.init(this);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        connectionReceiver = new ConnectionChangeReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(connectionReceiver, filter);

        OPMPatch.prepare(this);
        OPMPatch.installCredit(this);

        // Each location result goes to the game's native side (every 100 m, at most once a minute).
        BasicSDK.getInstance().startLocationService(this, new BasicSDKLocationListener() {
            @Override
            public void locationFinish(JSONObject result) {
                PCCommHelper.setLocationInfo(result.toString());
            }
        }, 100, 60);
    }

    /**
     * Milliseconds since the epoch at the start of onCreate; subtracting it from the current time
     * gives the start-up cost.
     */
    public long getGaneStartTime() {
        return gameStartTime;
    }

    /**
     * True from onCreate until removeLaunchImage runs.
     */
    public boolean hasLoadLaunchImage() {
        return launchImage != null;
    }

    public void removeLaunchImage() {
        // Nulling the field makes repeat calls do nothing.
        if (launchImage != null) {
            mFrameLayout.removeView(launchImage);
            launchImage = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKUtils.getInstance().onStart();
        XgSdk.onActivityStarted(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKUtils.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKUtils.getInstance().onResume();
        // Back after longer than Lua allows: the game starts again.
        if (pausedAt > 0 && SDKUtils.isHandleOvertime() && SDKUtils.getInstance().hasLuaInit()
                && System.currentTimeMillis() - pausedAt > SDKUtils.getMaxOvertimeMSec()) {
            // Reached, for example, with a 500 ms limit after 600 ms away. pausedAt stays 0 until
            // the first onPause, so the first resume after launch never restarts.
            SDKUtils.restartSelfApp(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKUtils.getInstance().onPause();
        // Read by onResume to measure how long the game was away.
        pausedAt = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKUtils.getInstance().onStop();
        XgSdk.onActivityStoped(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once this runs, no battery or network broadcast reaches native code.
        unregisterReceiver(connectionReceiver);
        BasicSDK.getInstance().onDestroy();
        SDKUtils.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKUtils.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go only to Brasaria_Entry, not to SDKUtils.
        Brasaria_Entry.getInstance(this).Brasaria_onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKUtils.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent rather than the one that launched
        // the activity.
        setIntent(intent);
        SDKUtils.getInstance().onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDKUtils.onWindowFocusChanged(hasFocus);
        // Broadcasts arriving while the window is unfocused are not forwarded to native code, so
        // the receiver is told of each change.
        connectionReceiver.setHasFocus(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handed to SDKUtils, so the default back handling never finishes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SDKUtils.getInstance().appTouchDeviceBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
