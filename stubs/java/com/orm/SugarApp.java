/*
 * A stand-in for SugarORM's com.orm.SugarApp, not the real library. The served sugar 1.3 finds
 * its tables by reading the APK with dalvik.system.DexFile, which fails under Robolectric, so
 * this small replacement keeps the records in Android's SQLite itself (see SugarDb).
 */
package com.orm;

import android.app.Application;

public class SugarApp extends Application {

    private static SugarApp sugarContext;
    private SugarDb database;

    @Override
    public void onCreate() {
        super.onCreate();
        sugarContext = this;
        database = new SugarDb(this);
    }

    @Override
    public void onTerminate() {
        database.close();
        super.onTerminate();
    }

    public static SugarApp getSugarContext() {
        return sugarContext;
    }

    SugarDb getDatabase() {
        return database;
    }
}
