/*
 * Checks fraud messages, re-engagement notifications and the install referrer end to end under
 * Robolectric against a test server, with native graphics so that images decode into real bitmaps.
 * The fraud test seeds messages and uploads matching receipt images over HTTP. It then follows
 * them from the badge through the drawer's inbox into the image pager, a swipe removal and a late
 * image failure while the server is down. The alarm test ages the stored user activity, replays a
 * reboot and fires the alarm to open the snap screen from its notification. The referrer test
 * broadcasts a referrer before sign-up and checks that the server links the invite.
 */
package com.daltara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.daltara.app.activities.FraudImagesActivity;
import com.daltara.app.activities.InboxActivity;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.activities.RegistrationActivity;
import com.daltara.app.activities.SignUpActivity;
import com.daltara.app.data.inbox.InboxDataProvider;
import com.daltara.app.entities.FraudMessage;
import com.daltara.app.model.json.UserActivity;
import com.daltara.app.receivers.BootReceiver;
import com.daltara.server.Server;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import il.co.taldatro.infrastructure.network.VolleySingleton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

/** Jobs 16 and 25 (fraud messages, inbox, fraud images), 26 (re-engagement notifications), 27 (install referrer). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InboxJobsTest extends AppTest {

    @Test
    public void fraudMessagesReachTheInboxShowTheirImagesAndASwipeDeletesOne() throws Exception {
        JsonArray messages = new JsonArray();
        // Only the first two names get a message of their own; the third is the earlier upload
        // that both of them duplicate.
        String[] names = {"a1b2c3d4e5.jpg", "f6g7h8i9j0.jpg", "earlier.jpg"};
        for (int i = 0; i < 2; i++) {
            JsonObject message = new JsonObject();
            message.addProperty("snapshotId", "sn-" + i);
            message.addProperty("snapshotName", names[i]);
            message.addProperty("duplicateName", names[2]);
            message.addProperty("message", names[i] + " was already uploaded");
            messages.add(message);
        }
        seed("acc-3", "fraudMessages", messages);
        // The receipts were put to the bucket when they were uploaded.
        for (String name : names) {
            // Each image is sent by HTTP PUT to the server's static receipts path as a 40 × 80
            // JPEG, so the pager can load it later; 200 means it was stored.
            HttpURLConnection put = (HttpURLConnection) new URL(server.getUrl() + "/static/receipts/" + name).openConnection();
            put.setRequestMethod("PUT");
            put.setDoOutput(true);
            try (OutputStream out = put.getOutputStream()) {
                ImageIO.write(new BufferedImage(40, 80, BufferedImage.TYPE_INT_RGB), "jpg", out);
            }
            assertEquals(200, put.getResponseCode());
        }
        MainActivity main = signIn("sam@daltara.test", "sam12345");
        // The server empties its list once the app has fetched the messages.
        waitUntil("601", () -> call("GET", "/accounts/state", BarcodeJobsTest.SAM_KEY, null).getAsJsonArray("fraudMessages").size() == 0);
        // The badge counts the two unseen messages.
        assertEquals("2", ((TextView) main.findViewById(R.id.tvMessageNum)).getText().toString());

        // The drawer's Inbox row shows the unseen count too.
        main.getDrawerLayout().openDrawer(GravityCompat.START);
        advance(500);
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // The Inbox row sits at index 2 of the drawer list.
        assertEquals("2", ((TextView) drawer.getChildAt(2).findViewById(R.id.tvDrawerItemMessageNum)).getText().toString());
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        InboxActivity inbox = next(InboxActivity.class);
        advance(100);
        RecyclerView list = (RecyclerView) inbox.findViewById(R.id.rvInbox);
        // A RecyclerView only has children for the rows laid out, so 2 means both rows fit on
        // screen.
        assertEquals(2, list.getChildCount());
        // Both rows show whole, so the unseen counter is reset.
        assertEquals(0, inbox.getPreferences().get(R.string.pref_unseen_fraud_message_counter, -1));
        for (FraudMessage message : FraudMessage.getAllFraudMessages())
            assertEquals(FraudMessage.MessageState.SEEN, message.getMessageState());

        // Rows are listed newest first, so index 1 is the first seeded message.
        list.getChildAt(1).findViewById(R.id.rlItemInboxContainer).performClick();
        FraudImagesActivity images = next(FraudImagesActivity.class);
        assertShows(images, "a1b2c3d4e5.jpg was already uploaded");
        ViewPager pager = (ViewPager) images.findViewById(R.id.vpFraudImages);
        // The pager adds pages as it goes. The poll succeeds only when both pages exist and each
        // ImageView has its drawable.
        waitUntil("both images", () -> {
            advance(10);
            for (int i = 0; i < pager.getChildCount(); i++)
                if (((ImageView) ((ScrollView) pager.getChildAt(i)).getChildAt(0)).getDrawable() == null)
                    return false;
            return pager.getChildCount() == 2;
        });
        // Shown at their own size, not scaled up to the largest texture.
        assertEquals(80, ((BitmapDrawable) ((ImageView) ((ScrollView) pager.getChildAt(0)).getChildAt(0)).getDrawable()).getBitmap().getHeight());
        images.findViewById(R.id.ibFraudImagesNext).performClick();
        // Next moves the pager from page 0 to page 1.
        assertEquals(1, pager.getCurrentItem());

        // A finger drags the newest row (listed first) to the right.
        int y = list.getChildAt(0).getTop() + list.getChildAt(0).getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        for (int x = 0; x <= list.getWidth(); x += 20) {
            // Five milliseconds between events give the drag a speed.
            advance(5);
            // Events go every 20 px: DOWN at 0, UP at the first x whose next step would pass the
            // width, and MOVE between. For a width of 100 that is DOWN at 0, MOVE at 20 to 80, UP
            // at 100.
            int action = x == 0 ? MotionEvent.ACTION_DOWN : x + 20 > list.getWidth() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
        }
        advance(2000);
        // One stored message is left, the older one, whose row shows a1b2c3d.
        assertEquals(1, FraudMessage.getAllFraudMessages().size());
        assertEquals(1, list.getChildCount());
        assertTrue(screenText(list.getChildAt(0)).contains("a1b2c3d"));
        // Undo of a removal keeps the stored message.
        InboxDataProvider provider = new InboxDataProvider();
        // A fresh provider over the same data: removing row 0 and undoing puts it back at position
        // 0 and leaves the stored message in place.
        provider.removeItem(0);
        assertEquals(0, provider.undoLastRemoval());
        assertEquals(1, FraudMessage.getAllFraudMessages().size());

        // Left while its images load, the screen shows nothing when they fail later.
        AlertDialog shownBefore = ShadowAlertDialog.getLatestAlertDialog();
        // Counts down once for each finished ImageRequest, one per image of the screen.
        CountDownLatch ended = new CountDownLatch(2);
        VolleySingleton.getInstance(app).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request instanceof ImageRequest)
                ended.countDown();
        });
        int port = server.getPort();
        server.stop();
        // A socket on the stopped server's port takes connections into its backlog but never
        // answers, so the image requests hang. They fail once it closes at the end of this block,
        // after the activity was already destroyed.
        try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            Robolectric.buildActivity(FraudImagesActivity.class, images.getIntent()).setup().pause().stop().destroy();
        }
        waitUntil("the failed loads", () -> ended.getCount() == 0);
        advance(100);
        // No new alert came from the destroyed screen.
        assertTrue(shownBefore == ShadowAlertDialog.getLatestAlertDialog());
        // A new server on the same port takes the field's place.
        server = Server.start(port);
    }

    @Test
    public void dailyAlarmNotifiesAUserWhoHasNotSnapped() throws Exception {
        MainActivity main = signIn("sam@daltara.test", "sam12345");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Sign-in schedules a repeating daily alarm whose first trigger falls at hour 20 local
        // time.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        // The boot receiver is enabled, so the alarm can be set again after a reboot.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));

        // Registered two days ago and has not snapped since.
        UserActivity activity = main.getPreferences().get(R.string.pref_user_activity, UserActivity.class);
        // 49 hours back means registration more than two days ago; a snap time of 0 means no snap
        // since.
        activity.setRegisterTime(System.currentTimeMillis() - 49 * BarcodeJobsTest.HOUR);
        activity.setSnapTime(0);
        main.getPreferences().set(R.string.pref_user_activity, activity);
        // A reboot drops the alarm; the boot broadcast arms it again while the user has not snapped.
        alarms.cancel(alarm.operation);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // Runs the boot receiver on the main looper, which schedules the alarm again.
        shadowOf(Looper.getMainLooper()).idle();
        // Fires the new alarm's PendingIntent directly, then runs what it posted.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        // The reminder is posted with notification id 0.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("snap", opens.getStringExtra("action"));
        // Opens MainActivity with the notification's intent, as a tap would.
        ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class, opens).setup();
        MainActivity snap = opened.get();
        waitUntil("the snap screen", () -> snap.getSupportFragmentManager().findFragmentByTag("BoughtSomethingFragment") != null);
        // Back on the dashboard, a return to the app does not open the snap screen again.
        snap.onBackPressed();
        // A full pause, stop, restart and resume cycle must not replay the snap action.
        opened.pause().stop().restart().resume();
        advance(1000);
        assertNull(snap.getSupportFragmentManager().findFragmentByTag("BoughtSomethingFragment"));
    }

    @Test
    public void referrerBroadcastReachesTheSignUpRequest() throws Exception {
        // The referrer carries the inviting account's code in utm_content.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=invite&utm_content=SAM003"));
        shadowOf(Looper.getMainLooper()).idle();
        // The app is launched only after the broadcast has been handled, so the code is stored
        // before sign-up.
        launch(new Intent());
        advance(2000);
        next(RegistrationActivity.class).findViewById(R.id.btn_sign_up).performClick();
        SignUpActivity signUp = next(SignUpActivity.class);
        // Tapping the panelist row reveals its number field.
        signUp.findViewById(R.id.lyt_panelist).performClick();
        ((EditText) signUp.findViewById(R.id.edt_full_name)).setText("Rae Referred");
        ((EditText) signUp.findViewById(R.id.edt_email)).setText("rae@daltara.test");
        ((EditText) signUp.findViewById(R.id.edt_password)).setText("rae12345");
        ((EditText) signUp.findViewById(R.id.edt_panelist)).setText("123456787");
        ((CheckBox) signUp.findViewById(R.id.chk_terms)).setChecked(true);
        ((CheckBox) signUp.findViewById(R.id.cbAbove18)).setChecked(true);
        // The sign-up request is expected to carry the stored referrer to the server.
        signUp.findViewById(R.id.btn_sign_up).performClick();
        // The server found Sam's invite code in the referrer: Sam now has an invite from Rae.
        waitUntil("Sam's invite", () -> call("GET", "/accounts/state", BarcodeJobsTest.SAM_KEY, null).getAsJsonArray("invites").toString().contains("\"Rae\""));
    }
}
