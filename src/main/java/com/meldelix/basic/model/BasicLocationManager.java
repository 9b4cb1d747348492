/*
 * Reports the device position to a BasicSDKLocationListener as a JSONObject. startLocation picks a
 * provider, network first and then GPS. If neither is usable it reports a "tip" string at once;
 * otherwise it registers DetectiveListener for updates. Each fix records latitude and longitude,
 * and getStreetInfo then runs a Geocoder lookup on an AsyTask that adds address keys before
 * calling locationFinish. Every field is static, so all instances share one context, listener and
 * manager, and stopLocation unregisters the updates.
 */
package com.meldelix.basic.model;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.meldelix.basic.interfaces.BasicSDKLocationListener;
import com.meldelix.basic.interfaces.SyncTaskCallbacker;
import com.meldelix.basic.utils.AsyTask;
import com.meldelix.basicsdk.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicLocationManager {
    /**
     * Each startLocation call overwrites these statics, so every later fix and geocode result
     * reaches the most recent caller's context and listener.
     */
    private static Context context;
    private static LocationManager location_manager; // 位置的管理器
    private static BasicSDKLocationListener listener;
    private static DetectiveListener detective_listener = null; // 侦听器
    /**
     * Each fix and each tip starts a new object, so no result carries keys of an earlier one.
     */
    private static JSONObject jsonObject = new JSONObject();

    /**
     * miniTime (milliseconds) and miniDistance (metres) are handed to requestLocationUpdates as
     * the minimum gap between reported fixes.
     */
    public void startLocation(Context ctx, BasicSDKLocationListener ltr, long miniDistance, long miniTime) {
        context = ctx;
        listener = ltr;

        // 实例化
        location_manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        detective_listener = new DetectiveListener();

        // 获取最佳的连接方式，优先网络定位
        String provider = getBestProvider();
        Log.d("LocationDebug", "获取网络：" + provider);
        // An empty provider means neither network nor GPS is usable. The listener then gets an
        // object holding only "tip", and no updates are registered.
        if (provider.equals("") || provider.isEmpty()) {
            jsonObject = new JSONObject();
            try {
                String tips = ctx.getResources().getString(R.string.permission_location_open_tip);
                jsonObject.put("tip", tips);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.locationFinish(jsonObject);
            return;
        }
        /*
         * 为了更新数据，注册（添加）侦听器
         * 按 miniTime 和 miniDistance 通知
         */
        location_manager.requestLocationUpdates(getBestProvider(), miniTime, miniDistance, detective_listener);
    }

    /**
     * After the first call location_manager is null, so calling it again does nothing.
     * detective_listener stays assigned.
     */
    public void stopLocation() {
        if (location_manager != null) {
            if (detective_listener != null) {
                location_manager.removeUpdates(detective_listener);
            }
            location_manager = null;
        }
    }

    /**
     * 判断网络是否可用。
     */
    private static boolean isNetworkAvailable() {
        // Reads the static context, so this only works after startLocation has set it. A network
        // counts only when the active one reports CONNECTED.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 获取可用的定位方式
     *
     * @return 网络可用时为 network，否则 GPS 可用时为 gps，都不可用时为空字符串
     */
    private static String getBestProvider() {
        //获取所有Provider
        List<String> providers = location_manager.getAllProviders(); // 根据返回的provider 字符串列表， 我们可以判断当前Android手机支持那些定位Provider
        // Reads location_manager, so it is only valid after startLocation. For example, with no
        // connection and GPS enabled it returns "gps". The GPS branch checks isProviderEnabled but
        // not the providers list.
        String where;
        // Network wins only with an active connection, and when the device lists the provider and
        // it is enabled.
        if (isNetworkAvailable() && providers.contains(LocationManager.NETWORK_PROVIDER)
                && location_manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            where = LocationManager.NETWORK_PROVIDER;
        } else if (location_manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            where = LocationManager.GPS_PROVIDER;
        } else {
            where = "";
        }
        return where;
    }

    /*
     * 获取街道位置－通过 Geocoder
     */
    private static void getStreetInfo(final double Latitude, final double Longitude) {
        // This fix's own result; a later fix replaces jsonObject, not this one.
        final JSONObject result = jsonObject;
        // doInBackground fills result and returns an empty string. onPostExecute ignores that
        // string and hands result to the listener.
        AsyTask task_street = new AsyTask(new SyncTaskCallbacker() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(Integer... values) {
            }

            @Override
            public void onPostExecute(String Result) {
                // Runs whatever doInBackground produced; after an I/O error or an empty lookup,
                // the result carries only the coordinates.
                listener.locationFinish(result);
            }

            @Override
            public String doInBackground(String... Params) {
                String where = "";
                try {
                    Geocoder gc = new Geocoder(context, Locale.getDefault());
                    // Asks for at most one address, and only the first is read.
                    List<Address> locationList = gc.getFromLocation(Latitude, Longitude, 1);
                    if (locationList != null && locationList.size() > 0) {
                        Address address = locationList.get(0);//得到Address实例
                        String locationDescribe = address.getAddressLine(0);//得到地址描述，比如北京市中关村xx号
                        // The district is the text after the first "市" up to and including the
                        // next "区" or "县". For "AB市CD区EF", index is 2 and index2 is 5, so where
                        // becomes "CD区". If either character is missing, where stays "".
                        int index = locationDescribe.indexOf("市");
                        int index2 = locationDescribe.indexOf("区", index);
                        int index3 = locationDescribe.indexOf("县", index);

                        if (index != -1 && index2 != -1) {
                            where = locationDescribe.substring(index + 1, index2 + 1);
                        }
                        // When both characters appear, the one that comes first wins.
                        if (index != -1 && index3 != -1 && (index2 == -1 || index3 < index2)) {
                            where = locationDescribe.substring(index + 1, index3 + 1);
                        }

                        // These keys are added only when an address was found. A null getter
                        // result leaves its key out, because JSONObject.put with a null value
                        // stores no mapping.
                        result.put("country", address.getCountryName());//国家
                        result.put("province", address.getAdminArea());//省份
                        result.put("city", address.getLocality());//市区
                        result.put("district", where);//区或县
                        result.put("street", address.getFeatureName());//街道，
                        result.put("locationDescribe", address.getAddressLine(0));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "";

            }
        });
        // Starts the task with no parameters, since doInBackground reads the captured coordinates
        // instead of Params.
        task_street.execute();
    }

    /*
     * 位置更新的侦听器
     */
    class DetectiveListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("latitude", location.getLatitude());
                jsonObject.put("longitude", location.getLongitude());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Every fix starts a new geocode task, which fills in this fix's own result.
            getStreetInfo(location.getLatitude(), location.getLongitude());
        }

        /**
         * The provider and status callbacks are empty, so disabling a provider sends nothing to
         * the listener.
         */
        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
