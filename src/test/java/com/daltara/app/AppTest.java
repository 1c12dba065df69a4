package com.daltara.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.activities.RegistrationActivity;
import com.daltara.app.activities.SignInActivity;
import com.daltara.app.utils.BalanceProvider;
import com.daltara.app.utils.NtpTrustedTime;
import com.daltara.app.utils.Preferences;
import com.daltara.app.utils.Sounds;
import com.daltara.server.Server;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import il.co.taldatro.infrastructure.network.VolleySingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app from the launcher that its manifest names, against the server replacement of
 * stubs/ on the port that R.string.base_url points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Server server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = Server.start();
        app = RuntimeEnvironment.getApplication();
        // The app's singletons keep the application of an earlier test (its threads may still call
        // them): start them anew, and the clock that MyApplication took in onCreate with them.
        for (Class<?> type : new Class<?>[]{Preferences.class, BalanceProvider.class, NtpTrustedTime.class, VolleySingleton.class, Sounds.class})
            for (Field field : type.getDeclaredFields())
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
        Field clock = MyApplication.class.getDeclaredField("mNTPTime");
        clock.setAccessible(true);
        clock.set(app, NtpTrustedTime.getInstance(app));
        // The device plays the sounds; Robolectric's media player knows only what it is told.
        for (int sound : new int[]{R.raw.coins, R.raw.wheel, R.raw.win_back, R.raw.experience_up})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, taking what other threads post to it, until the condition holds. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        ShadowPausedLooper looper = Shadow.extract(getMainLooper());
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            looper.poll(50);
            looper.idle();
        }
    }

    /** Moves the app's clock on, running what falls due. */
    public static void advance(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the manifest's launcher activity. */
    protected Activity launch(Intent extras) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        assertNotNull("no launcher in the manifest", launcher);
        Intent intent = new Intent(extras).setClassName(app, launcher.activityInfo.name);
        return start(intent);
    }

    /** Opens the sign-in form from the app's start, as a user would (splash, intro pager), and fills it. */
    protected SignInActivity openSignIn(String email, String password) throws Exception {
        launch(new Intent());
        advance(2000);
        next(RegistrationActivity.class).findViewById(R.id.txt_already_member).performClick();
        SignInActivity signIn = next(SignInActivity.class);
        ((EditText) signIn.findViewById(R.id.edt_email)).setText(email);
        ((EditText) signIn.findViewById(R.id.edt_password)).setText(password);
        return signIn;
    }

    /** Signs in from the app's start. */
    protected MainActivity signIn(String email, String password) throws Exception {
        openSignIn(email, password).findViewById(R.id.btn_sign_in).performClick();
        return next(MainActivity.class);
    }

    /** Waits until the app starts an activity of the given type, and starts it. */
    protected <T extends Activity> T next(final Class<T> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent = shadowOf(app).getNextStartedActivity();
                if (intent != null && intent.getComponent() != null
                        && type.getName().equals(intent.getComponent().getClassName()))
                    started[0] = intent;
                return started[0] != null;
            }
        });
        return type.cast(start(started[0]));
    }

    @SuppressWarnings("unchecked")
    protected static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The server's seed data (server-seed.json), to edit before restart(seed). */
    protected static JsonObject seedJson() throws Exception {
        try (InputStreamReader in = new InputStreamReader(Server.class.getResourceAsStream("/server-seed.json"), "UTF-8")) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /** Restarts the server on the given seed. */
    protected void restart(JsonObject seed) throws Exception {
        server.stop();
        server = Server.start(Server.DEFAULT_PORT, seed.toString());
    }

    /** Restarts the server with fields of one account (by its accountId) changed. */
    protected void seed(String accountId, Object... fieldsAndValues) throws Exception {
        JsonObject seed = seedJson();
        for (JsonElement account : seed.getAsJsonArray("accounts"))
            if (account.getAsJsonObject().get("accountId").getAsString().equals(accountId))
                for (int i = 0; i < fieldsAndValues.length; i += 2)
                    account.getAsJsonObject().add((String) fieldsAndValues[i], new Gson().toJsonTree(fieldsAndValues[i + 1]));
        restart(seed);
    }

    /** Calls the server's API as the user of the api key: what the server holds for that user. */
    protected JsonObject call(String method, String path, String apiKey, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        http.setRequestMethod(method);
        http.setRequestProperty("X-Api-Key", apiKey);
        if (body != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            http.getOutputStream().write(body.getBytes("UTF-8"));
        }
        try (InputStreamReader in = new InputStreamReader(http.getInputStream(), "UTF-8")) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /** The coins that the server holds for the user of the api key. */
    protected int serverCoins(String apiKey) throws Exception {
        return call("GET", "/accounts/state", apiKey, null).getAsJsonObject("balances").get("coins").getAsInt();
    }

    /** Sets the app's trusted (NTP) clock this far from the device's, as if an NTP host had answered. */
    protected void trustedClockOffset(long millis) throws Exception {
        for (Object[] field : new Object[][]{{"mOffset", millis}, {"mHasOffset", true}}) {
            Field f = NtpTrustedTime.class.getDeclaredField((String) field[0]);
            f.setAccessible(true);
            f.set(NtpTrustedTime.getInstance(app), field[1]);
        }
    }

    /** Waits for a dialog fragment to show. */
    protected static DialogFragment shown(final FragmentManager manager, final String tag) throws Exception {
        waitUntil(tag, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = manager.findFragmentByTag(tag);
                return f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing();
            }
        });
        return (DialogFragment) manager.findFragmentByTag(tag);
    }

    /**
     * Taps the view, then waits in real time, running nothing on the main looper, until the answer
     * to the request that the tap sent (its URL ends with the path) is posted there: so no frame of
     * an animation that the tap starts runs before the answer is handled.
     */
    protected static void tapAndAwaitAnswer(View view, final String path) throws Exception {
        final CountDownLatch posted = new CountDownLatch(1);
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED && request.getUrl().endsWith(path))
                posted.countDown();
        };
        RequestQueue queue = VolleySingleton.getInstance(view.getContext()).getRequestQueue();
        queue.addRequestEventListener(listener);
        try {
            view.performClick();
            assertTrue("no answer to " + path, posted.await(15, TimeUnit.SECONDS));
        } finally {
            queue.removeRequestEventListener(listener);
        }
    }

    protected static void press(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        advance(100);
    }

    /** Presses OK on a warning screen (GeneralFragmentContainerActivity). */
    protected static void ok(Activity warning) {
        ((ViewGroup) warning.findViewById(R.id.flaGeneralActContainer).getParent()).getChildAt(1).performClick();
    }

    /** The text that the view tree shows, one line a view. */
    public static String screenText(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return "";
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(screenText(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    protected static void assertShows(Activity activity, String text) {
        String shown = screenText(activity.getWindow().getDecorView());
        assertTrue("'" + text + "' not in:\n" + shown, shown.contains(text));
    }
}
