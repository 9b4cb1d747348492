/*
 * Reads the host app's label and version through its Application and the package manager. Both
 * version getters look the package up again on each call, and fall back to 0 or an empty string
 * when the lookup fails.
 */
package com.meldelix.basic.model;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's label and version, from the package manager.
 */
public class MeldelixPackage {
    private Application app;

    public MeldelixPackage(Application application) {
        app = application;
    }

    public String getAppName() {
        return app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
    }

    public int getVersionCode() {
        PackageInfo info = getInfo();
        return info == null ? 0 : info.versionCode;
    }

    public String getVersionText() {
        PackageInfo info = getInfo();
        // A package without a versionName also yields empty text, so the result is never null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private PackageInfo getInfo() {
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
