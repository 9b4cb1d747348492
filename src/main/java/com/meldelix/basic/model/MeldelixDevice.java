/*
 * Gathers facts about the device from a held Application. getDeviceID caches its answer in the
 * instance. When the system gives no ANDROID_ID, it falls back to a random UUID stored in private
 * preferences, so the id survives restarts. getDeviceDetail packs that id with build, screen, CPU
 * count and connectivity into one JSON text. The three frequency getters share readFreq, which
 * parses the first line of a cpufreq file.
 */
package com.meldelix.basic.model;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device facts: id, details, network state and CPU frequencies (kHz, 0 when /sys does not tell).
 */
public class MeldelixDevice {
    /**
     * Only cpu0's cpufreq folder is read; the other cores' values are never consulted.
     */
    private static final String CPU_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/";
    private Application app;
    private String deviceId;

    public MeldelixDevice(Application application) {
        app = application;
    }

    /**
     * ANDROID_ID, or else a random id made once and kept, so the answer stays the same.
     */
    public String getDeviceID() {
        if (deviceId == null) {
            String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null || id.length() == 0) {
                SharedPreferences sp = app.getSharedPreferences("meldelix_device", Context.MODE_PRIVATE);
                id = sp.getString("device_id", null);
                // The first run without ANDROID_ID writes the UUID with commit, a synchronous
                // write, so it is on disk before the value is returned and later runs read the
                // same id.
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    sp.edit().putString("device_id", id).commit();
                }
            }
            deviceId = id;
        }
        return deviceId;
    }

    public String getDeviceDetail() {
        JSONObject json = new JSONObject();
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        try {
            json.put("deviceId", getDeviceID());
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("sdkInt", Build.VERSION.SDK_INT);
            json.put("width", dm.widthPixels);
            json.put("height", dm.heightPixels);
            json.put("density", dm.densityDpi);
            json.put("cpuCount", Runtime.getRuntime().availableProcessors());
            // Connectivity goes in as 1 or 0 rather than as a JSON boolean.
            json.put("network", getNetworkStatus() ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public boolean getNetworkStatus() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network and an unconnected one all count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public int getMaxCpuFreq() {
        return readFreq(CPU_FREQ + "cpuinfo_max_freq");
    }

    public int getMinCpuFreq() {
        return readFreq(CPU_FREQ + "cpuinfo_min_freq");
    }

    public int getCurCpuFreq() {
        return readFreq(CPU_FREQ + "scaling_cur_freq");
    }

    /**
     * Example: a file holding "1804800" gives 1804800. A missing file, an empty file (readLine
     * answers null) or non-numeric text all end in the catch and give 0.
     */
    private int readFreq(String path) {
        try {
            BufferedReader br = new BufferedReader(new FileReader(path));
            try {
                return Integer.parseInt(br.readLine().trim());
            } finally {
                // Closed in finally, so the reader is released even when parsing throws.
                br.close();
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
