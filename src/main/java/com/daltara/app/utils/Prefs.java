/*
 * Static helpers over the same SharedPreferences file that Preferences uses, so values written
 * through either class are visible to the other. Each call resolves the resource id to a key and
 * looks up the file again. Getters fall back to fixed defaults: "", 0, false or 0f. Setters and
 * clearPreferences write with commit(), which blocks the calling thread until the disk write
 * finishes.
 */
package com.daltara.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltara.app.R;

public final class Prefs {

    public static String getStringProperty(Context context, int resId) {
        String key = context.getString(resId);
        // An unset key returns "", which UrlUtils relies on, so missing settings drop out of the
        // URLs it builds.
        return getPrefs(context).getString(key, "");
    }

    public static int getIntProperty(Context context, int resId) {
        String key = context.getString(resId);
        return getPrefs(context).getInt(key, 0);
    }

    public static boolean getBooleanProperty(Context context, int resId, boolean defVal) {
        String key = context.getString(resId);
        return getPrefs(context).getBoolean(key, defVal);
    }

    public static boolean getBooleanProperty(Context context, int resId) {
        String key = context.getString(resId);
        return getPrefs(context).getBoolean(key, false);
    }

    public static void setStringProperty(Context context, int resId, String value) {
        SharedPreferences prefs = getPrefs(context);
        String key = context.getString(resId);
        // commit() returns whether the write succeeded, and that result is discarded here.
        prefs.edit().putString(key, value).commit();
    }

    public static void setFloatProperty(Context context, int resId, float value) {
        SharedPreferences prefs = getPrefs(context);
        String key = context.getString(resId);
        prefs.edit().putFloat(key, value).commit();
    }

    public static void setIntProperty(Context context, int resId, int value) {
        SharedPreferences prefs = getPrefs(context);
        String key = context.getString(resId);
        prefs.edit().putInt(key, value).commit();
    }

    public static void setBooleanProperty(Context context, int resId, boolean value) {
        SharedPreferences prefs = getPrefs(context);
        String key = context.getString(resId);
        prefs.edit().putBoolean(key, value).commit();
    }

    /**
     * The file name comes from the same resource as in Preferences, which is what makes both
     * classes share one store.
     */
    public static SharedPreferences getPrefs(Context context) {
        String prefsName = context.getString(R.string.preference_file);
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Only the key for resId is removed, and all other entries stay.
     */
    public static void clearPreferences(Context context, int resId) {
        SharedPreferences prefs = getPrefs(context);
        String key = context.getString(resId);
        prefs.edit().remove(key).commit();
    }

    public static float getFloatProperty(Context context, int resId) {
        String key = context.getString(resId);
        return getPrefs(context).getFloat(key, 0f);
    }
}
