/*
 * Posts daily reminder notifications based on install, register, snap and last-activity timestamps
 * kept in a stored UserActivity. start sets a repeating daily alarm aimed at this receiver and
 * enables BootReceiver. Each alarm runs onReceive, which turns those timestamps into whole days
 * elapsed and picks at most one message set for the matching day counts. createNotification then
 * builds a notification whose tap opens the chosen activity, and tagLocalyticsEvent records and
 * uploads an analytics event for it.
 */
package com.daltara.app.receivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import com.localytics.android.Localytics;
import com.daltara.app.R;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.activities.SignUpActivity;
import com.daltara.app.model.json.UserActivity;
import com.daltara.app.utils.Preferences;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ScheduleManager extends BroadcastReceiver {

    // Whole days between the given time and now, in either direction
    private int getDaysFromToday(long date) {
        // Integer division truncates, so a time 47 hours away gives 1 and 49 hours gives 2; abs
        // makes a future time count the same as a past one.
        return (int)(Math.abs(date - Calendar.getInstance().getTimeInMillis()) / DateUtils.DAY_IN_MILLIS);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Each check below treats a zero timestamp as that event not having happened.
        Preferences preferences = Preferences.getInstance(context);
        UserActivity activity = preferences.get(R.string.pref_user_activity, UserActivity.class);
        Intent notificationIntent = null;

        // Sign-up reminders apply only when an install time exists but no register time, on days
        // 1, 2 and 4 after install; any other day count leaves the intent null.
        if (activity.getRegisterTime() == 0 && activity.getInstallTime() != 0) {

            switch (getDaysFromToday(activity.getInstallTime())) {
                case 1: notificationIntent = new Intent(context, SignUpActivity.class);
                    notificationIntent.putExtra("resource", R.array.did_not_sign_up_1);
                    notificationIntent.putExtra("type", "didn't sign up 1");
                    notificationIntent.putExtra("action", "sign up");
                    break;
                case 2: notificationIntent = new Intent(context, SignUpActivity.class);
                    notificationIntent.putExtra("resource", R.array.did_not_sign_up_2);
                    notificationIntent.putExtra("type", "didn't sign up 2");
                    notificationIntent.putExtra("action", "sign up");
                    break;
                case 4: notificationIntent = new Intent(context, SignUpActivity.class);
                    notificationIntent.putExtra("resource", R.array.did_not_sign_up_3);
                    notificationIntent.putExtra("type", "didn't sign up 3");
                    notificationIntent.putExtra("action", "sign up");
            }

        }

        // Snap reminders go to registered users with no snap time, on days 2, 4 and 6 after
        // registering. This block runs after the sign-up block, so a match here overwrites any
        // earlier choice.
        if (activity.getSnapTime() == 0 && activity.getRegisterTime() != 0) {

            switch (getDaysFromToday(activity.getRegisterTime())) {
                case 2: notificationIntent = new Intent(context, MainActivity.class);
                    notificationIntent.putExtra("resource", R.array.did_not_snap_1);
                    notificationIntent.putExtra("type", "didn't snap 1");
                    notificationIntent.putExtra("action", "snap");
                    break;
                case 4: notificationIntent = new Intent(context, MainActivity.class);
                    notificationIntent.putExtra("resource", R.array.did_not_snap_2);
                    notificationIntent.putExtra("type", "didn't snap 2");
                    notificationIntent.putExtra("action", "snap");
                    break;
                case 6: notificationIntent = new Intent(context, MainActivity.class);
                    notificationIntent.putExtra("resource", R.array.did_not_snap_3);
                    notificationIntent.putExtra("type", "didn't snap 3");
                    notificationIntent.putExtra("action", "snap");
            }

        }

        // Evaluated last, so a day 7, 14 or 21 match on last activity overrides both earlier
        // blocks; the day-21 message targets cash out instead of the dashboard.
        if (activity.getLastActivityTime() != 0 && activity.getRegisterTime() != 0) {
            switch (getDaysFromToday(activity.getLastActivityTime())) {
                case 7: notificationIntent = new Intent(context, MainActivity.class);
                    notificationIntent.putExtra("resource", R.array.did_not_open_1);
                    notificationIntent.putExtra("type", "didn't open 1");
                    notificationIntent.putExtra("action", "dashboard");
                    break;
                case 14: notificationIntent = new Intent(context, MainActivity.class);
                    notificationIntent.putExtra("resource", R.array.did_not_open_2);
                    notificationIntent.putExtra("type", "didn't open 2");
                    notificationIntent.putExtra("action", "dashboard");
                    break;
                case 21: notificationIntent = new Intent(context, MainActivity.class);
                    notificationIntent.putExtra("resource", R.array.did_not_open_3);
                    notificationIntent.putExtra("type", "didn't open 3");
                    notificationIntent.putExtra("action", "cash out");
            }
        }

        // When no day count matched, nothing is shown on this firing.
        if (notificationIntent != null)
            createNotification(context, notificationIntent);

    }

    @SuppressWarnings("deprecation")
    private void createNotification(Context context, Intent notificationIntent) {

        // Added before the PendingIntent is built, so the opened activity receives this extra too.
        notificationIntent.putExtra("from", "notification");
        Resources res = context.getResources();
        // The resource extra holds a string-array id, and only its first entry becomes the
        // notification text.
        String[] messages = res.getStringArray(notificationIntent.getExtras().getInt("resource"));

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for matching intents
        // and replaces its extras with the newest ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            int color = context.getResources().getColor(R.color.light_blue);
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setContentText(messages[0])
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentTitle(context.getString(R.string.app_name));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setColor(color);
            }
            // The notification id is fixed at 0, so each new reminder replaces any that is still
            // shown.
            mNotificationManager.notify(0, mBuilder.build());

            // Runs only after notify succeeds; an exception above skips the tagging and is only
            // printed.
            tagLocalyticsEvent(context, notificationIntent.getExtras());
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void tagLocalyticsEvent(Context context, Bundle bundle) {
        Map<String, String> attributes = new HashMap<>();
        // The Type attribute joins the type extra with the segmentation extra in parentheses.
        attributes.put("Type", bundle.getString("type") + " (" + bundle.getString("segmentation") + ")");
        Localytics.tagEvent("Notification Created", attributes);
        // Asks Localytics to send queued events now instead of waiting for its next upload.
        Localytics.upload();
    }

    /**
     * Schedules the daily check only while no snap time is recorded; once one exists, calling this
     * sets no alarm.
     */
    public static void start(Context context) {
        Preferences preferences = Preferences.getInstance(context);
        UserActivity activity = preferences.get(R.string.pref_user_activity, UserActivity.class);

        if (activity.getSnapTime() == 0) {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, ScheduleManager.class);
            // The fixed request code 3421 yields the same PendingIntent on every call, so
            // setRepeating replaces the earlier alarm instead of adding a second one.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 3421, intent, 0);

            // The trigger is 20:00 today, with the current seconds and milliseconds kept. If start
            // runs at 21:30, that time has already passed, so AlarmManager fires at once and then
            // every 24 hours.
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(System.currentTimeMillis());
            date.set(Calendar.HOUR_OF_DAY, 20);
            date.set(Calendar.MINUTE, 0);

            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, alarmIntent);

            // Enable the boot receiver so the alarm is restored after a reboot
            ComponentName receiver = new ComponentName(context, BootReceiver.class);
            PackageManager pm = context.getPackageManager();

            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }

    }

}
