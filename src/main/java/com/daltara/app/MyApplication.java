/*
 * Process-wide singleton that sets up the app's libraries once in onCreate and then hands out
 * shared resources. These include a Volley request queue with an image loader over a small memory
 * cache, an NTP time source, analytics trackers, and the country picked from resources and
 * configuration. It holds the in-memory sweepstakes list, which synchronized methods replace or
 * patch with fresh counts. An upgrade request posts the device description and reports the elapsed
 * time to a registered listener when the response arrives. Activity lifecycle callbacks record the
 * latest event in a static string, which onTrimMemory reads to set the background flag.
 */
package com.daltara.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.util.LruCache;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.localytics.android.Localytics;
import com.daltara.app.api.request.BaseJSONRequest;
import com.daltara.app.api.request.WSUrl;
import com.daltara.app.enums.Country;
import com.daltara.app.model.json.UserDevice;
import com.daltara.app.model.json.sweepstake.CountPOJO;
import com.daltara.app.model.json.sweepstake.SweepstakePOJO;
import com.daltara.app.model.json.sweepstake.SweepstakesListPOJO;
import com.daltara.app.receivers.ScheduleManager;
import com.daltara.app.utils.NtpTrustedTime;
import com.daltara.app.utils.Preferences;
import com.daltara.app.utils.Secure;
import com.daltara.app.utils.ToastManager;

import il.co.taldatro.infrastructure.BaseTaldatroApplication;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.StethoUtils;

public class MyApplication extends BaseTaldatroApplication implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    public static final boolean DEBUG = true;
    /**
     * Set in onCreate, so getInstance returns null before the application object is created.
     */
    private static MyApplication instance;
    /**
     * Filled lazily by getTracker, with at most one tracker per TrackerName.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    private SweepstakesListPOJO mSweepstakes;
    /**
     * Starts empty; only setCycleId changes it.
     */
    private String cycleId = "";
    /**
     * Static and shared by all activities: it holds the name of the latest lifecycle event any of
     * them reported, and onTrimMemory reads it.
     */
    private static String stateOfLifeCycle = "";
    private static boolean wasInBackground = false;

    public String getCycleId() {
        return cycleId;
    }

    public void setCycleId(String cycleId) {
        this.cycleId = cycleId;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    private RequestQueue mQueue;
    private ImageLoader imageLoader;
    private Toast mToast;

    private Map<String, Integer> mSnapshots;

    private boolean mIsUpgradeInProgress = false;
    /**
     * SystemClock uptime at the start of the latest doUpgradeRequest; the response subtracts it,
     * so overlapping requests both measure from the later start.
     */
    private long mUpgradeStartTime = 0;

    private OnUpgradeFinishListener mOnUpgradeFinishListener;
    private NtpTrustedTime mNTPTime;
    /**
     * USA until setCountry runs at the end of onCreate.
     */
    private Country mCountry = Country.USA;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the rest of the setup, because the NTP initialization below passes
        // getInstance() and needs it non-null.
        instance = this;
        Fabric.with(this, new Crashlytics());
        registerActivityLifecycleCallbacks(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        ToastManager.init(this);
        Localytics.autoIntegrate(this);
        // The default Realm configuration has to be in place before any code asks Realm for its
        // default instance.
        setRealmConfig();
        AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
        // start schedule manager
        ScheduleManager.start(this);
        // init stetho utils
        StethoUtils.initializeStetho(this);
        // init ntp time
        mNTPTime = NtpTrustedTime.getInstance(getInstance());
        // init network queue
        mQueue = Volley.newRequestQueue(this);
        // init image loader
        imageLoader = new ImageLoader(mQueue, new ImageLoader.ImageCache() {
            // LruCache counts each entry as 1 because sizeOf is not overridden, so it holds 20
            // bitmaps; putting a 21st evicts the least recently used.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });

        mSnapshots = new HashMap<String, Integer>();

        // init sweepstakes
        mSweepstakes = new SweepstakesListPOJO();
        // Runs last, once resources are available; until then mCountry keeps its USA default.
        setCountry();

    }

    /**
     * Opens a database named default.realm at schema version 0; if the stored schema does not
     * match the models, the file is deleted and recreated instead of migrated, and local data is
     * lost.
     */
    private void setRealmConfig() {
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder(this)
                .name("default.realm")
                .schemaVersion(0)
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);
    }

    private void setCountry() {

        // With country_type set to USA, the configuration's mobile country code decides: an mcc of
        // 302 gives CANADA, and any other value, including 0 when none is known, gives USA. Any
        // other country_type gives UK.
        if (getString(R.string.country_type).equals("USA")) {
            mCountry = getResources().getConfiguration().mcc == 302 ? Country.CANADA : Country.USA;
        } else {
            mCountry = Country.UK;
        }
    }

    public Country getCountry() {
        return mCountry;
    }

    public RequestQueue getQueue() {
        return mQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Resolves the string resource and delegates to showToast(String, int).
     */
    public void showToast(int messageId, int duration) {
        String message = getString(messageId);

        showToast(message, duration);
    }

    public void showToast(int messageId) {
        String message = getString(messageId);
        showToast(message, Toast.LENGTH_SHORT);
    }

    public void showToast(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    /**
     * Only one toast is shown at a time: the previous one is cancelled before a new one is made
     * and shown, so rapid calls replace each other instead of queuing.
     */
    public void showToast(String message, int duration) {
        if (mToast == null)
            mToast = new Toast(getApplicationContext());
        mToast.cancel();
        mToast = Toast.makeText(this, message, duration);
        mToast.show();
    }

    /**
     * Synchronized on the application like replaceSweepstakes and updateSweepstakes, so a read
     * does not interleave with them; null only if the container is null.
     */
    public synchronized List<SweepstakePOJO> getSweepstakes() {
        return mSweepstakes != null
                ? mSweepstakes.getSweepstakes()
                : null;
    }

    /**
     * Swaps in a whole list; relies on mSweepstakes having been created in onCreate.
     */
    public synchronized void replaceSweepstakes(List<SweepstakePOJO> sweepstakes) {
        mSweepstakes.setSweepstakes(sweepstakes);
    }

    /**
     * Patches stored entries by id: each incoming sweepstake whose id is found has its counts
     * copied onto the stored one, and unknown ids are ignored with nothing added. Example: stored
     * ids A and B, incoming B and C, updates B only and returns true; an empty list returns false.
     */
    public synchronized boolean updateSweepstakes(List<SweepstakePOJO> list) {
        boolean isUpdated = false;
        for (SweepstakePOJO sweepstake : list) {
            String id = sweepstake.getSweepstakeId();
            int position = mSweepstakes.findSweepstakeById(id);
            if (position != -1) {
                updateSweepstakeParts(sweepstake, position);
                isUpdated = true;
            }
        }

        return isUpdated;
    }

    /**
     * Only the counts are taken from the incoming object; null counts leave the stored ones
     * unchanged. It runs under the lock that updateSweepstakes holds.
     */
    private void updateSweepstakeParts(SweepstakePOJO sweepstake, int position) {
        CountPOJO countPOJO = sweepstake.getCounts();
        SweepstakePOJO currentSweepstake = mSweepstakes.getSweepstakes().get(position);
        if (countPOJO != null)
            currentSweepstake.setCounts(countPOJO);
    }

    public NtpTrustedTime getNTPTime() {
        return mNTPTime;
    }

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Creates and caches a tracker the first time each name is asked for, with advertising id
     * collection enabled. Every name is built from the same app_tracker configuration, so names
     * differ only as separate tracker objects.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            Tracker t = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
            t.enableAdvertisingIdCollection(true);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    /**
     * The start time is recorded before the try. The device is serialized with Gson and re-parsed
     * into a JSONObject body for a POST to the upgrade endpoint. No error listener is passed, so
     * only a success reaches UpgradeResponse. If the conversion throws JSONException, the stack
     * trace is printed and nothing is queued.
     */
    public void doUpgradeRequest(UserDevice device) {
        try {
            mUpgradeStartTime = SystemClock.uptimeMillis();
            BaseJSONRequest upgrade =
                    new BaseJSONRequest(
                            Request.Method.POST,
                            WSUrl.UPGRADE,
                            new JSONObject(new Gson().toJson(device, UserDevice.class)),
                            new UpgradeResponse(this),
                            null);
            // The X-Device-Id header carries Secure.sha512 of the device's ANDROID_ID.
            upgrade.addHeader("X-Device-Id", Secure.sha512(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
            mQueue.add(upgrade);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only one listener is kept: a new one replaces the old, and null removes it.
     */
    public void setOnUpgradeFinishListener(OnUpgradeFinishListener listener) {
        mOnUpgradeFinishListener = listener;
    }

    public interface OnUpgradeFinishListener {
        void upgradeFinish(long elapsedTime);
    }

    /**
     * Declared as an inner class so it can read the listener and start time and clear the
     * in-progress flag of the enclosing application.
     */
    private class UpgradeResponse implements com.android.volley.Response.Listener<JSONObject> {

        private final Context mContext;

        public UpgradeResponse(Context context) {
            // Keeps the application context rather than the passed one, so no activity is held
            // while the request is pending.
            mContext = context.getApplicationContext();
        }

        @Override
        public void onResponse(JSONObject response) {
            // The response body is mapped back to UserDevice, and its version name becomes the
            // stored current application version.
            UserDevice device = new Gson().fromJson(response.toString(), UserDevice.class);
            Preferences preferences = Preferences.getInstance(mContext);

            preferences.set(R.string.pref_current_application_version, device.getVersionName());

            // Elapsed time is uptime in milliseconds since the request started; for example, a
            // start at 10000 and a response at 10350 report 350.
            if (mOnUpgradeFinishListener != null) {
                mOnUpgradeFinishListener.upgradeFinish(SystemClock.uptimeMillis() - mUpgradeStartTime);
            }
            mIsUpgradeInProgress = false;

        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A newly created activity means the app is in the foreground, so the background flag is
        // cleared.
        wasInBackground = false;
        stateOfLifeCycle = "Create";
    }

    @Override
    public void onActivityStarted(Activity activity) {
        stateOfLifeCycle = "Start";
    }

    @Override
    public void onActivityResumed(Activity activity) {
        stateOfLifeCycle = "Resume";
    }

    @Override
    public void onActivityPaused(Activity activity) {
        stateOfLifeCycle = "Pause";
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stateOfLifeCycle = "Stop";
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        wasInBackground = false;
        stateOfLifeCycle = "Destroy";
    }

    /**
     * A memory-trim callback of the UI-hidden level or above that arrives while the last
     * lifecycle event was Stop means no activity is visible, so the app is marked as backgrounded.
     * (The stop of an activity that another replaced comes last too, but then only running levels
     * arrive.) Create and Destroy clear the flag.
     */
    public void onTrimMemory(int level) {
        // Example: with Stop as the latest event, TRIM_MEMORY_BACKGROUND (40, above UI_HIDDEN's
        // 20) sets the flag, while TRIM_MEMORY_RUNNING_LOW (10) does not.
        if (stateOfLifeCycle.equals("Stop") && level >= TRIM_MEMORY_UI_HIDDEN) {
            wasInBackground = true;
        }
        super.onTrimMemory(level);
    }

    /**
     * Writes the static field, so the value is shared by every reference to the application.
     */
    public void setWasInBackground(boolean wasInBackground) {
        MyApplication.wasInBackground = wasInBackground;
    }

    public boolean isWasInBackground() {
        return wasInBackground;
    }
}
