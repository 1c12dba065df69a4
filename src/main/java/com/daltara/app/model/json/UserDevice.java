package com.daltara.app.model.json;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed version of the app, reported to the server on upgrade.
 */
public class UserDevice {
    private String versionName;

    public UserDevice(Context context) {
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = null;
        }
    }

    public String getVersionName() {
        return versionName;
    }
}
