/*
 * Robolectric tests that sign in through the app and drive the main screen and the history screen
 * against the local test server. They use signIn, call, advance, waitUntil, restart and screenText
 * from the AppTest base, plus page, click and findText from the other test classes. Each test
 * waits for what the screen shows rather than asserting straight after a tap, because the server's
 * answers arrive while the looper clock is advanced. Server-side results are checked by calling
 * the server directly with a user's API key.
 */
package com.daltara.app;

import static com.daltara.app.AccountJobsTest.findText;
import static com.daltara.app.OnBoardingJobsTest.click;
import static com.daltara.app.OnBoardingJobsTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltara.app.activities.HistoryActivity;
import com.daltara.app.activities.MainActivity;
import com.daltara.server.Server;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;


/** Jobs 8, 9 and 24: the dashboard, buying entries, the drawer and the history. */
public class MainScreenJobsTest extends AppTest {

    /**
     * Reads a TextView's text inside a page; an id that names another kind of view fails with a
     * ClassCastException.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsTheServersSweepstakesAndCounts() throws Exception {
        MainActivity main = signIn("sam@daltara.test", "sam12345");
        // Held in a final local so the lambda below reads the same page view; the refresh must
        // update this view in place for the wait to end.
        final View bike = page(main.getWindow(), "City bike");
        String shown = screenText(main.getWindow().getDecorView());
        // (?s) lets .* cross newlines, so this checks the order: name, coins, level, the TV's
        // title, then later the bike's title. The whole text is the failure message.
        assertTrue(shown, shown.matches("(?s)Sam\n805\nLevel 4\n55\" smart TV\n.*City bike\n.*"));
        assertEquals("1", text(bike, R.id.txt_participants));
        assertEquals("3", text(bike, R.id.txt_ticket));
        // Lee enters too; the counts come again 30 s after the resume.
        call("POST", "/sweepstakes/sw-bike/entries", "key-lee-0002", "{\"quantity\":2}");
        advance(30000);
        // Lee is the bike's second participant, so the count read from the same view goes from 1
        // to 2.
        waitUntil("302 counts", () -> text(bike, R.id.txt_participants).equals("2"));
    }

    @Test
    public void buyingThreeEntriesChangesMyEntriesAndCoins() throws Exception {
        final MainActivity main = signIn("sam@daltara.test", "sam12345");
        page(main.getWindow(), "City bike").findViewById(R.id.lyt_sweepstake).performClick();
        // The picker starts at one entry, so two taps make three.
        click(main.getWindow(), R.id.ibdGetEntriesPrizePlusBtn);
        click(main.getWindow(), R.id.ibdGetEntriesPrizePlusBtn);
        click(main.getWindow(), R.id.bGetEntriesNext);
        // The page may be laid out again after the answer: the activity's copy holds the counts.
        waitUntil("my entries", () -> main.getSweepstake("sw-bike").getCounts().getMyEntries() == 6);
        advance(5000);
        // Three entries at 5 coins each: 805 − 15 = 790.
        assertEquals("790", text(main.getWindow().getDecorView(), R.id.txt_coins));
    }

    @Test
    public void dashboardReloadsWhenTheEarliestSweepstakeEnds() throws Exception {
        JsonObject seed = seedJson();
        JsonObject tv = seed.getAsJsonArray("sweepstakes").get(0).getAsJsonObject();
        // 2 / 60.0 hours is two minutes; written as 2 / 60 the integer division would give 0.
        tv.addProperty("endsInHours", 2 / 60.0);
        restart(seed);
        final MainActivity main = signIn("sam@daltara.test", "sam12345");
        page(main.getWindow(), "55\" smart TV");
        // Two minutes on, on the server's and both of the app's clocks: the TV has ended.
        tv.addProperty("endsInHours", -1 / 60.0);
        restart(seed);
        trustedClockOffset(120000);
        advance(120000);
        waitUntil("second 308", () -> main.getSweepstake("sw-tv") == null
                && !screenText(main.findViewById(R.id.pv_sweepstakes)).contains("smart TV"));
    }

    @Test
    public void tweetForTicketsSendsTheTweetPurchase() throws Exception {
        // The device has Twitter, whose composer takes shared images.
        ComponentName composer = new ComponentName("com.twitter.android", "com.twitter.android.ComposerActivity");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(composer);
        IntentFilter share = new IntentFilter(Intent.ACTION_SEND);
        share.addCategory(Intent.CATEGORY_DEFAULT);
        share.addDataType("image/jpeg");
        packages.addIntentFilterForActivity(composer, share);
        final MainActivity main = signIn("sam@daltara.test", "sam12345");
        page(main.getWindow(), "55\" smart TV").findViewById(R.id.lyt_sweepstake).performClick();
        click(main.getWindow(), R.id.bGetEntriesTweet);
        // Before the tweet Sam holds 2 entries and the tweet offers 3 more.
        assertShows(main, "My entries: 2\n");
        assertShows(main, "+3\n");
        Intent tweet = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(composer, tweet.getComponent());
        // Handing back RESULT_OK for the composer's intent is what makes the app report the tweet.
        shadowOf(main).receiveResult(tweet, Activity.RESULT_OK, null);
        waitUntil("301 TWEET", () -> screenText(main.getWindow().getDecorView()).contains("My entries: 5\n"));
        // The TV is the dashboard's first sweepstake on the server too: 2 + 3 = 5.
        assertEquals(5, call("GET", "/sweepstakes/dashboard", "key-sam-0003", null).getAsJsonArray("sweepstakes")
                .get(0).getAsJsonObject().getAsJsonObject("counts").get("myEntries").getAsInt());
    }

    @Test
    public void historyLoadsTwoPages() throws Exception {
        MainActivity main = signIn("demo@daltara.test", "demo1234");
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        final HistoryActivity history = next(HistoryActivity.class);
        final ListView list = (ListView) history.findViewById(R.id.lst_history);
        // The first page holds three rows.
        waitUntil("first page", () -> list.getCount() == 3);
        assertShows(history, "Instant camera\n5\n2\nMe\n");
        // The second page fails offline; Retry asks for that page again, not the first.
        int port = server.getPort();
        server.stop();
        // Scrolling to the last row asks for the next page while the server is stopped.
        list.setSelection(2);
        waitUntil("the offline error", () -> findText(history, "Retry") != null);
        // Restarted on the same port, so the address the app already uses reaches it again.
        server = Server.start(port);
        findText(history, "Retry").performClick();
        waitUntil("second page", () -> list.getCount() != 3);
        // Three rows from the first page plus two from the second.
        assertEquals(5, list.getCount());
    }

    @Test
    public void drawerFeedbackWritesToSupport() throws Exception {
        MainActivity main = signIn("sam@daltara.test", "sam12345");
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 5, 5);
        // The started activity is a chooser; the mail intent it offers sits in EXTRA_INTENT.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void snapReachesMainActivity() throws Exception {
        MainActivity main = signIn("sam@daltara.test", "sam12345");
        main.findViewById(R.id.txt_snap).performClick();
        waitUntil("BoughtSomethingFragment", () -> main.getSupportFragmentManager().findFragmentByTag(BoughtSomethingFragment.TAG) != null);
    }
}
