/*
 * A singleton facade that a game host calls for device info, web pages, alarms, battery level,
 * location, screenshot listening, permission prompts, server reports and CPU benchmarks.
 * initApplication must run first: it builds the helper objects and stores the Application that
 * onCreate, setLocalPush, requestNeedPermission and getTestString use. Permission prompts run as
 * separate activities started for result, and the host must forward onActivityResult so that the
 * stored listener for that request code gets the result code. Network reports and the CPU
 * benchmark run on new threads and call their listeners from those threads.
 */
package com.meldelix.basic.core;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.meldelix.basic.interfaces.BaiscSDKCPUScoreListener;
import com.meldelix.basic.interfaces.BasicSDKLocationListener;
import com.meldelix.basic.interfaces.BasicSDKPermissionListener;
import com.meldelix.basic.interfaces.BasicSDKReportListener;
import com.meldelix.basic.interfaces.BasicSDKScreenshotListener;
import com.meldelix.basic.model.BasicLocationManager;
import com.meldelix.basic.model.MeldelixCPUScore;
import com.meldelix.basic.model.MeldelixDevice;
import com.meldelix.basic.model.MeldelixPackage;
import com.meldelix.basic.model.MeldelixPushReceiver;
import com.meldelix.basic.model.MeldelixTemp;
import com.meldelix.basic.model.SimulateKeychain;
import com.meldelix.basic.utils.NetUtil;
import com.meldelix.basic.utils.ScreenShotListenManager;
import com.meldelix.basic.utils.UIHelper;
import com.meldelix.basic.widgets.MeldelixWebViewActivity;
import com.meldelix.basic.widgets.MeldelixWebViewActivityMars;
import com.meldelix.basic.widgets.MeldelixWebViewActivitySimple;
import com.meldelix.basic.widgets.PCPermissionActivity;
import com.meldelix.basic.widgets.PermissionActivity;
import com.meldelix.basicsdk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicSDK {

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way in.
     */
    private static BasicSDK usdk = new BasicSDK();

    private BasicSDK() {
    }

    public static BasicSDK getInstance() {
        return usdk;
    }

    // //manager
    private MeldelixPackage mstPackage;
    private MeldelixDevice mstDevice;
    private MeldelixCPUScore mstCPUScore;
    private MeldelixTemp mstTemp;
    private AlarmManager pushAlarm;
    private List<PendingIntent> lpi = new ArrayList<PendingIntent>();
    private Application app;

    /**
     * 1 by default; initApplication sets it to 2 when the screen is wider than it is tall, and
     * nothing shown sets it back to 1.
     */
    public static int orientation = 1;

    /**
     * The helpers are built only once, so repeated calls keep the existing ones, but the
     * SimulateKeychain and the app reference are replaced on every call.
     */
    public void initApplication(Application application) {
        if (mstPackage == null) {
            mstPackage = new MeldelixPackage(application);
        }
        if (mstDevice == null) {
            mstDevice = new MeldelixDevice(application);
        }
        if (mstCPUScore == null) {
            mstCPUScore = new MeldelixCPUScore();
        }
        if (mstTemp == null) {
            mstTemp = new MeldelixTemp();
        }

        Resources mResources = application.getResources();
        DisplayMetrics dm = mResources.getDisplayMetrics();
        sk = new SimulateKeychain();

        // 确定横纵版
        if (dm.widthPixels > dm.heightPixels) {
            orientation = 2;
        }

        app = application;
    }

    private BroadcastReceiver batteryReceiver;
    /**
     * Stays 1.0 until the first battery broadcast arrives.
     */
    private float batteryPercent = 1.0f;

    // //application 生命周期相关
    public void onCreate(Bundle savedInstanceState) {
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra("level", 0);
                // 获得手机总电量
                int scale = intent.getIntExtra("scale", 100);
                if (scale != 0) {
                    // Integer math first truncates to a whole percent, then the float division
                    // gives a fraction: level 57 and scale 100 give 5700/100 = 57, then 0.57;
                    // level 1 and scale 3 give 33, then 0.33. A scale of 0 keeps the previous
                    // value.
                    batteryPercent = level * 100 / scale;
                    batteryPercent = batteryPercent / 100;
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // Needs initApplication first, because app is used. ACTION_BATTERY_CHANGED is sticky, so
        // the current level is delivered right after registering.
        app.registerReceiver(batteryReceiver, intentFilter);
    }

    /**
     * A failed unregister is logged, not thrown.
     */
    public void onDestroy() {
        try {
            if (batteryReceiver != null) {
                app.unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            }
        } catch (Exception e) {
            BasicSDKLog.e("unregisterReceiver error");
        }
    }

    public MeldelixPackage getMeldelixPackage() {
        return mstPackage;
    }

    public MeldelixDevice getMeldelixDevice() {
        return mstDevice;
    }


    //device相关

    public String getDeviceID() {
        return mstDevice.getDeviceID();
    }

    public String getDeviceInfo() {
        return mstDevice.getDeviceDetail();
    }

    public void loadUrl(Activity gameAct, String url, int type) {
        if (url == null || "".equals(url)) {
            BasicSDKLog.e("url is empty");
            return;
        }
        // type 2 hands the url to any app that handles ACTION_VIEW; 3 and 4 pick the two dedicated
        // web view activities, and every other value opens the simple one, with type and url
        // passed as extras.
        if (type == 2) {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            gameAct.startActivity(it);
        } else {
            gameAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent;

                    if (type == 3) {
                        intent = new Intent(gameAct, MeldelixWebViewActivity.class);
                    } else if (type == 4) {
                        intent = new Intent(gameAct, MeldelixWebViewActivityMars.class);
                    } else {
                        intent = new Intent(gameAct, MeldelixWebViewActivitySimple.class);
                    }
                    intent.putExtra("type", type);
                    intent.putExtra("url", url);
                    gameAct.startActivity(intent);
                    //通过Intent对象启动另外一个Activity

                }
            });

        }
    }

    public String getNetworkStatus() {
        if (mstDevice.getNetworkStatus()) {
            return "1";
        }
        return "0";
    }

    private SimulateKeychain sk;

    public void saveDataInDevice(String key, String data) {
        // A null key or value is ignored without notice; sk exists only after initApplication.
        if (key == null || data == null) {
            // TODO 报错！！
            return;
        }
        sk.saveData(key, data);
    }

    public String getDataFromDevice(String key) {
        return sk.getData(key);
    }

    /**
     * 设置App运行期间本地推送通知
     */
    public void setLocalPush(long time, String message) {

        if (app == null) {
            BasicSDKLog.e("set local push failed");
            return;
        }

        // time is an absolute wall-clock time in milliseconds, as RTC_WAKEUP expects.
        pushAlarm = (AlarmManager) app
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setClass(app, MeldelixPushReceiver.class);
        intent.setAction("com.meldelix.basic.utils.ALARM_RECEIVER");
        intent.putExtra("title", mstPackage.getAppName());
        intent.putExtra("message", message);

        // Every call builds an equal Intent with request code 0, so getBroadcast returns the same
        // PendingIntent with its extras replaced, and AlarmManager.set cancels the alarm already
        // set for it; only the latest time and message stay scheduled.
        PendingIntent pi = PendingIntent.getBroadcast(app
                .getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        pushAlarm.set(AlarmManager.RTC_WAKEUP, time, pi);
        lpi.add(pi);
    }

    /**
     * 取消已设置的本地推送通知
     */
    public void cancelLocalPush() {

        // pushAlarm is assigned only in setLocalPush, so cancelling before any push was set only
        // logs.
        if (pushAlarm == null) {

            BasicSDKLog.e("cancel push failed");
            return;
        }

        for (int i = 0; i < lpi.size(); i++) {
            pushAlarm.cancel(lpi.get(i));
        }

    }

    /**
     * 获取电池电量
     *
     */
    public float getBatteryPercent() {

        return batteryPercent;

    }

    private static BasicLocationManager location;

    public void startLocationService(Activity activity, BasicSDKLocationListener locationListener,
                                     long miniDistance, long miniTime) {
        // Asks for coarse and fine location; on result 0 any running location session is stopped
        // and replaced, with miniTime turned from seconds to milliseconds (e.g. 5 becomes 5000).
        // Any other result only shows a toast.
        ArrayList<String> permission = new ArrayList<String>();
        permission.add("android.permission.ACCESS_COARSE_LOCATION");
        permission.add("android.permission.ACCESS_FINE_LOCATION");
        requestNeedPermission(activity, permission, new BasicSDKPermissionListener() {
            @Override
            public void finish(int resultCode) {
                Log.d("sdkdebug", "定位权限申请返回：" + resultCode);
                if (resultCode == 0) {//权限申请通过了，开始定位
                    if (location != null) location.stopLocation();
                    location = new BasicLocationManager();
                    location.startLocation(activity, locationListener, miniDistance, miniTime * 1000);
                } else {
                    String tips = activity.getResources().getString(R.string.permission_location_setting);
                    Toast.makeText(activity, tips, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private ScreenShotListenManager manager;

    /**
     * 注册监听监听截屏通知
     */
    public void registerScreenshotNotification(Activity activity, BasicSDKScreenshotListener screenshotListener, int isReg) {
        // isReg 1 starts listening once storage write permission is granted, stopping any earlier
        // manager first; any other value stops the current manager if there is one.
        if (isReg == 1) {
            ArrayList<String> permission = new ArrayList<String>();
            permission.add("android.permission.WRITE_EXTERNAL_STORAGE");
            requestNeedPermission(activity, permission, new BasicSDKPermissionListener() {
                @Override
                public void finish(int resultCode) {
                    Log.d("sdkdebug", "截屏权限申请返回：" + resultCode);
                    if (resultCode == 0) {//权限申请通过了，开始监听截屏
                        if (manager != null) manager.stopListen();
                        manager = ScreenShotListenManager.newInstance(activity);
                        manager.setListener(screenshotListener);
                        manager.startListen();
                        System.out.println("sdktest 开启截屏监听");
                    }
                }
            });

        } else {
            if (manager != null) {
                Log.d("sdkdebug", "停止监听");
                manager.stopListen();
            }
        }
    }

    private ScreenShotListenManager pcmanager;

    public void startScreenshotListener(Activity activity, BasicSDKScreenshotListener screenshotListener, int isReg) {
        // Same switch as registerScreenshotNotification but with its own manager and no permission
        // request.
        if (isReg == 1) {
            pcmanager = ScreenShotListenManager.newInstance(activity);
            pcmanager.setListener(screenshotListener);
            pcmanager.startListen();
        } else {
            if (pcmanager != null) {
                Log.d("sdkdebug", "停止监听");
                pcmanager.stopListen();
            }
        }
    }

    /**
     * 停止定位服务
     */
    public void stopLocationService() {
        if (location != null) location.stopLocation();
    }

    /**
     * One listener per path: a later request replaces the earlier listener, so only the latest
     * request hears its result.
     */
    private BasicSDKPermissionListener permissionListener;
    private BasicSDKPermissionListener pcpermissionListener;
    /**
     * Request code for the requestNeedPermission path.
     */
    private static final int PERMISSION_STATUS = 666;
    /**
     * Request code of requestPermission, so each result reaches only its own path's listener.
     */
    private static final int PC_PERMISSION_STATUS = 667;

    /**
     * 响应申请权限警告框
     */
    public void requestNeedPermission(final Activity act, final ArrayList<String> permission, final BasicSDKPermissionListener listener) {
        // The first permission not yet granted launches PermissionActivity once with the whole
        // list; if all are granted, or the list is empty, the listener gets 0 at once on the
        // calling thread, the same code callers here treat as granted.
        this.permissionListener = listener;
        for (String permissionName : permission) {
            if (!checkIsAskPermission(act, permissionName)) {
                Intent it = new Intent(app, PermissionActivity.class);
                // From Android 6.0 the activity gets the list to request at runtime; below that
                // permissions are granted at install, so needGrant is false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    it.putExtra("permissions", permission);
                    it.putExtra("needGrant", true);
                } else {
                    Log.d("sdkdebug", " 6.0以下不用做权限处理");
                    it.putExtra("needGrant", false);
                }
                act.startActivityForResult(it, PERMISSION_STATUS);
                return; // one request (and one answer) covers the whole list
            }
        }
        Log.d("sdkdebug", "权限已经获取");
        permissionListener.finish(0);
    }

    /**
     * 响应申请权限警告框
     */
    public void requestPermission(final Activity act, final ArrayList<String> permission, final BasicSDKPermissionListener listener) {
        // Same flow as requestNeedPermission, with a separate listener, request code and
        // PCPermissionActivity.
        this.pcpermissionListener = listener;
        for (String permissionName : permission) {
            if (!checkIsAskPermission(act, permissionName)) {
                Intent it = new Intent(app, PCPermissionActivity.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    it.putExtra("permissions", permission);
                    it.putExtra("needGrant", true);
                } else {
                    Log.d("sdkdebug", " 6.0以下不用做权限处理");
                    it.putExtra("needGrant", false);
                }
                act.startActivityForResult(it, PC_PERMISSION_STATUS);
                return; // one request (and one answer) covers the whole list
            }
        }
        Log.d("sdkdebug", "权限已经获取");
        pcpermissionListener.finish(0);
    }

    /**
     * 检查权限
     */
    public boolean checkIsAskPermission(Activity act, String permissionName) {
        // True only when the permission is already granted.
        int granted = ContextCompat.checkSelfPermission(act, permissionName);
        if (granted == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * The host activity must forward its results here. Each path has its own request code, so a
     * result reaches only the listener of the request that asked for it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PERMISSION_STATUS) {
            if (permissionListener != null) permissionListener.finish(resultCode);
        }
        if (requestCode == PC_PERMISSION_STATUS) {
            if (pcpermissionListener != null) pcpermissionListener.finish(resultCode);
        }
    }

    // ES上报功能
    public void reportDeviceInfo(final String url, final JSONObject jsonObj, final BasicSDKReportListener listener) {
        // POSTs the JSON on a new thread and calls the listener there with the raw reply, as
        // onSuccess(1, reply) or onFail(0, reply).
        new Thread(new Runnable() {
            @Override
            public void run() {
                String postResult = NetUtil.doPostJson(url, jsonObj);
                /**
                 * 特判: ES上传成功的时候，返回的参数格式
                 * {"_shards":{"total":2,"failed":0,"successful":2},"_index":"report","_type":"ad","_id":"141","_version":2,"created":false}
                 *
                 */
                try {
                    // Success means _shards.failed is 0, and any other count calls onFail. A reply
                    // that is not JSON or lacks _shards calls onFail below.
                    JSONObject jsonObj = new JSONObject(postResult);
                    if (jsonObj != null && jsonObj.getJSONObject("_shards") != null) {
                        int count = jsonObj.getJSONObject("_shards").getInt("failed");
                        if (count == 0) {
                            //成功
                            listener.onSuccess(1, postResult);
                            return;
                        } else {
                            //失败
                            listener.onFail(0, postResult);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                /**
                 * 到这里一般是返回的字符串没有找到对应的字段
                 */
                listener.onFail(0, postResult);

            }
        }).start();
    }

    /**
     * 使用String上报数据到ES
     *
     * @param url    数据目标
     * @param data   原始数据
     * @param listener  监听器
     */
    public void reportDeviceInfoByString(final String url, final String data, final BasicSDKReportListener listener) {
        // Same flow as reportDeviceInfo, but the body is sent as the given string.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String postResult = NetUtil.doPostJson(url, data);
                /**
                 * 特判: ES上传成功的时候，返回的参数格式
                 * {"_shards":{"total":2,"failed":0,"successful":2},"_index":"report","_type":"ad","_id":"141","_version":2,"created":false}
                 *
                 */
                try {
                    JSONObject jsonObj = new JSONObject(postResult);
                    // getJSONObject throws instead of returning null, so a reply without _shards
                    // reaches the catch and then the final onFail.
                    if (jsonObj != null && jsonObj.getJSONObject("_shards") != null) {
                        int count = jsonObj.getJSONObject("_shards").getInt("failed");
                        if (count == 0) {
                            //成功
                            listener.onSuccess(1, postResult);
                            return;
                        } else {
                            //失败
                            listener.onFail(0, postResult);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                /**
                 * 到这里一般是返回的字符串没有找到对应的字段
                 */
                listener.onFail(0, postResult);

            }
        }).start();
    }

    /**
     * 获取max Freq
     *
     */
    public int getMaxCpuFreq() {

        // CPU frequency, temperature and network getters delegate to helpers built in
        // initApplication.
        return mstDevice.getMaxCpuFreq();
    }

    /**
     * 获取min Freq
     *
     */
    public int getMinCpuFreq() {

        return mstDevice.getMinCpuFreq();
    }

    /**
     * 获取当前 Freq
     *
     */
    public int getCurCpuFreq() {

        return mstDevice.getCurCpuFreq();

    }

    /**
     * CPU跑分，返回平均耗时
     */
    public void runCpuScore(final int times, final BaiscSDKCPUScoreListener listener) {

        // Runs each of the three tests times times and divides the total by times, so avgCostMS is
        // the mean cost of one round of all three: times 2 with costs 10, 20 and 30 per run gives
        // a total of 120 and an average of 60.
        new Thread(new Runnable() {
            @Override
            public void run() {

                double totalCost = 0;
                for (int i = 0; i < times; i++) {
                    totalCost += mstCPUScore.cpuInitTest();
                }
                for (int i = 0; i < times; i++) {
                    totalCost += mstCPUScore.cpuFloatTest();
                }
                for (int i = 0; i < times; i++) {
                    totalCost += mstCPUScore.cpuPITest();
                }
                // times 0 gives 0/0 = NaN; JSONObject.put rejects NaN with JSONException, so the
                // result then holds only "times".
                double avgCost = totalCost / ((double) times);

                // 统一数据格式
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("times", times);
                    jsonObj.put("avgCostMS", avgCost);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called on the worker thread, not the UI thread.
                listener.finish(jsonObj.toString());

            }
        }).start();

    }

    public float getCpuTemp() {

        return mstTemp.getCpuTemp();

    }

    public float getGpuTemp() {

        return mstTemp.getGpuTemp();

    }

    /**
     * 跳转到设置界面
     */
    public void goAppSetting(Activity act) {
        UIHelper.goAppSetting(act);
    }


    /**
     * 提醒用户选择
     *
     * @param toclose 是否关闭当前activity
     */
    public Dialog showSettingDialog(Activity act, boolean toclose) {
        return UIHelper.showSettingDialog(act, toclose);
    }

    public String getTestString() {
        // Needs initApplication first, because app is used.
        Resources res = app.getResources();
        return res.getString(R.string.mst_back);
    }

    /**
     * 检查权限
     */
    public static boolean checkPermission(final Activity mActivity, String... permissions) {
        // Below Android 6.0 this returns true without checking; from 6.0 on it returns false if
        // any listed permission is not granted, and no arguments gives true.
        boolean ok = true;
        //6.0以下是没有动态申请权限机制的，所以只有6.0以上做权限处理
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.M) {
            //存储没授权开权限的权限
            ArrayList<String> permissionlist = new ArrayList<String>();
            for (String tempermission : permissions) {
                int state = ContextCompat.checkSelfPermission(mActivity, tempermission);
                if (state != PackageManager.PERMISSION_GRANTED) {
                    //没授权-加入需要权限数组
                    permissionlist.add(tempermission);
                }
            }

            int i = 0;
            // The array only mirrors the denied list, and its length decides the result.
            String[] strings = new String[permissionlist.size()];
            for (String permission : permissionlist) {
                strings[i] = permission;
                i++;
            }

            if (strings.length > 0) {
                ok = false;
            }
        }
        return ok;
    }

}
