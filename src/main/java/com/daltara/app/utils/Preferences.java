/*
 * Process-wide singleton over the SharedPreferences file named by R.string.preference_file, the
 * same file Prefs opens. Keys are string resource ids, resolved to text through the stored context
 * on every call. set chooses a typed put by the value's runtime class, and any other object is
 * stored as a Gson JSON string. The typed get overloads read the values back, and the generic get
 * parses the JSON. Writes go through apply().
 */
package com.daltara.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.daltara.app.R;

import java.lang.reflect.Type;

public class Preferences {

    private static Preferences mInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;

    public static Preferences getInstance(Context context) {
        if (mInstance == null) {
            // Only the application context is kept, so the static instance does not hold on to the
            // Activity or Service that first asked for it.
            mInstance = new Preferences(context.getApplicationContext());
        }

        return mInstance;
    }

    private Preferences(Context context) {
        mContext = context;
        String prefsName = context.getString(R.string.preference_file);
        mPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void clear() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * A null value returns before any edit, so set cannot remove a key, and any existing value
     * stays.
     */
    public void set(int key, Object value) {
        if (null == value) {
            return;
        }

        final SharedPreferences.Editor editor = mPreferences.edit();
        final String keyResolved = mContext.getString(key);
        if (value.getClass() == String.class) {
            editor.putString(keyResolved, (String) value);
        } else if (value.getClass() == boolean.class || value.getClass() == Boolean.class) {
            editor.putBoolean(keyResolved, (Boolean) value);
        } else if (value.getClass() == long.class || value.getClass() == Long.class) {
            editor.putLong(keyResolved, (Long) value);
        } else if (value.getClass() == int.class || value.getClass() == Integer.class) {
            editor.putInt(keyResolved, (Integer) value);
        } else {
            // Types not matched above, such as a Float or a List, are stored as a JSON string and
            // must be read back with get(key, Type).
            editor.putString(keyResolved, new Gson().toJson(value));
        }

        // apply() updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * SharedPreferences throws ClassCastException if the key holds a value of another type, so a
     * key must be read with the same type it was written with.
     */
    public int get(int key, int defValue) {
        String keyResolved = mContext.getString(key);
        return mPreferences.getInt(keyResolved, defValue);
    }

    public boolean get(int key, boolean defValue) {
        String keyResolved = mContext.getString(key);
        return mPreferences.getBoolean(keyResolved, defValue);
    }

    public long get(int key, long defValue) {
        String keyResolved = mContext.getString(key);
        return mPreferences.getLong(keyResolved, defValue);
    }

    public String get(int key, String defValue) {
        String keyResolved = mContext.getString(key);
        return mPreferences.getString(keyResolved, defValue);
    }

    public <T> T get(int key, Type type) {
        String keyResolved = mContext.getString(key);
        // A missing key parses "{}", which for an object type gives an instance with default
        // fields rather than null.
        return new Gson().fromJson(mPreferences.getString(keyResolved, "{}"), type);
    }

    /**
     * SharedPreferences keeps listeners only through weak references, so callers must hold their
     * own reference to the listener for it to keep firing.
     */
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
