package com.daltara.app;

import static com.daltara.app.OnBoardingJobsTest.click;
import static com.daltara.app.OnBoardingJobsTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltara.app.activities.HistoryActivity;
import com.daltara.app.activities.MainActivity;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Jobs 8, 9 and 24: the dashboard, buying entries, the drawer and the history. */
public class MainScreenJobsTest extends AppTest {

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsTheServersSweepstakesAndCounts() throws Exception {
        MainActivity main = signIn("sam@daltara.test", "sam12345");
        final View bike = page(main.getWindow(), "City bike");
        String shown = screenText(main.getWindow().getDecorView());
        assertTrue(shown, shown.matches("(?s)Sam\n805\nLevel 4\n55\" smart TV\n.*City bike\n.*"));
        assertEquals("1", text(bike, R.id.txt_participants));
        assertEquals("3", text(bike, R.id.txt_ticket));
        // Lee enters too; the counts come again 30 s after the resume.
        HttpURLConnection http = (HttpURLConnection) new URL(server.getUrl() + "/sweepstakes/sw-bike/entries").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("X-Api-Key", "key-lee-0002");
        try (OutputStream out = http.getOutputStream()) {
            out.write("{\"quantity\":2}".getBytes("UTF-8"));
        }
        assertEquals(200, http.getResponseCode());
        advance(30000);
        waitUntil("302 counts", () -> text(bike, R.id.txt_participants).equals("2"));
    }

    @Test
    public void buyingThreeEntriesChangesMyEntriesAndCoins() throws Exception {
        final MainActivity main = signIn("sam@daltara.test", "sam12345");
        page(main.getWindow(), "City bike").findViewById(R.id.lyt_sweepstake).performClick();
        click(main.getWindow(), R.id.ibdGetEntriesPrizePlusBtn);
        click(main.getWindow(), R.id.ibdGetEntriesPrizePlusBtn);
        click(main.getWindow(), R.id.bGetEntriesNext);
        // The page may be laid out again after the answer: the activity's copy holds the counts.
        waitUntil("my entries", () -> main.getSweepstake("sw-bike").getCounts().getMyEntries() == 6);
        advance(5000);
        assertEquals("790", text(main.getWindow().getDecorView(), R.id.txt_coins));
    }

    @Test
    public void historyLoadsTwoPages() throws Exception {
        MainActivity main = signIn("demo@daltara.test", "demo1234");
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        final HistoryActivity history = next(HistoryActivity.class);
        final ListView list = (ListView) history.findViewById(R.id.lst_history);
        waitUntil("first page", () -> list.getCount() == 3);
        assertShows(history, "Instant camera\n5\n2\nMe\n");
        list.setSelection(2);
        waitUntil("second page", () -> list.getCount() == 5);
    }

    @Test
    public void drawerFeedbackWritesToSupport() throws Exception {
        MainActivity main = signIn("sam@daltara.test", "sam12345");
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 5, 5);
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
