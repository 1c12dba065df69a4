package com.daltara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.daltara.app.activities.MainActivity;
import com.daltara.app.activities.RegistrationActivity;
import com.daltara.app.activities.SignUpActivity;
import com.daltara.app.dialogs.NotEnoughCoins;
import com.daltara.app.utils.Prefs;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;


/** Job 7: a newly signed-up user goes through OnBoardingActivity's steps 0-3. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnBoardingJobsTest extends AppTest {

    /** Signs up on the form from the launcher, as a panelist. */
    private OnBoardingActivity signUp() throws Exception {
        launch(new Intent());
        advance(2000);
        next(RegistrationActivity.class).findViewById(R.id.btn_sign_up).performClick();
        SignUpActivity signUp = next(SignUpActivity.class);
        ((EditText) signUp.findViewById(R.id.edt_full_name)).setText("Nina New");
        ((EditText) signUp.findViewById(R.id.edt_email)).setText("nina@daltara.test");
        ((EditText) signUp.findViewById(R.id.edt_password)).setText("nina1234");
        signUp.findViewById(R.id.lyt_panelist).performClick();
        ((EditText) signUp.findViewById(R.id.edt_panelist)).setText("123456787");
        ((CheckBox) signUp.findViewById(R.id.chk_terms)).setChecked(true);
        ((CheckBox) signUp.findViewById(R.id.cbAbove18)).setChecked(true);
        signUp.findViewById(R.id.btn_sign_up).performClick();
        return next(OnBoardingActivity.class);
    }

    /** Waits until the window shows the view, and clicks it. */
    static void click(final Window window, final int id) throws Exception {
        waitUntil("view " + window.getContext().getResources().getResourceEntryName(id), () -> {
            View v = window.getDecorView().findViewById(id);
            return v != null && v.isShown();
        });
        window.getDecorView().findViewById(id).performClick();
    }

    /** The pager page that shows the title. */
    static View page(final Window window, final String title) throws Exception {
        return page(window, title, false);
    }

    /** The pager page that shows the title; with current, once the pager has scrolled to it and settled. */
    static View page(final Window window, final String title, final boolean current) throws Exception {
        final View[] page = new View[1];
        waitUntil("page " + title, () -> {
            ViewPager pager = (ViewPager) window.getDecorView().findViewById(R.id.pv_sweepstakes);
            if (current && pager != null && pager.getWidth() > 0) {
                // The pager scrolls as the screen is drawn, frame by frame.
                advance(16);
                View screen = window.getDecorView();
                screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            page[0] = null;
            for (int i = 0; pager != null && i < pager.getChildCount(); i++)
                if (screenText(pager.getChildAt(i)).contains(title))
                    page[0] = pager.getChildAt(i);
            return page[0] != null && (!current || page[0].getLeft() == pager.getScrollX());
        });
        return page[0];
    }

    /** The view's top, or its bottom, on the screen. */
    static int screenY(View view, boolean bottom) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[1] + (bottom ? view.getHeight() : 0);
    }

    /** The coins that the server holds for the signed-in user. */
    int serverCoins() throws Exception {
        return serverCoins(Prefs.getStringProperty(app, R.string.key_api_key));
    }

    @Test
    public void newUserGoesThroughTheStepsAndBuysTwoEntries() throws Exception {
        // Nina came through Sam's invite link: MainActivity(first_time) claims her referred reward (702).
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=invite&utm_content=SAM003"));
        final OnBoardingActivity onBoarding = signUp();
        click(onBoarding.getWindow(), R.id.btn_got_it);
        // The arrow moves the pager on once it holds the sweepstakes: only the page in front takes the tap.
        page(onBoarding.getWindow(), "City bike");
        click(onBoarding.getWindow(), R.id.img_arrow_right);
        final int coins = serverCoins();
        page(onBoarding.getWindow(), "City bike", true).findViewById(R.id.rlSweepstakeItemData).performClick();
        click(onBoarding.getWindow(), R.id.ibdGetEntriesPrizePlusBtn);
        assertShows(onBoarding, "Total cost: 10 coins");
        click(onBoarding.getWindow(), R.id.bGetEntriesNext);
        // Step 3's texts stand below the sweepstake card, on the dark background.
        waitUntil("step 3", () -> onBoarding.findViewById(R.id.txt_congratulations) != null);
        View card = page(onBoarding.getWindow(), "City bike", true).findViewById(R.id.rlSweepstakeItemData);
        assertTrue(screenY(onBoarding.findViewById(R.id.txt_congratulations), false) >= screenY(card, true));
        click(onBoarding.getWindow(), R.id.txt_finish);
        assertEquals(3, Prefs.getIntProperty(app, R.string.key_tutorial_step));
        MainActivity main = next(MainActivity.class);
        waitUntil("702", () -> serverCoins() == coins - 2 * 5 + 50);
        // The counter shows the purchase and the reward once the new user's daily bonus is claimed.
        waitUntil("daily bonus", () -> main.getSupportFragmentManager().findFragmentByTag("daily") != null);
        click(((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("daily")).getDialog().getWindow(), R.id.btn_claim);
        advance(5000);
        assertEquals(String.valueOf(coins - 10 + 50), ((TextView) main.findViewById(R.id.txt_coins)).getText().toString());
    }

    @Test
    public void failedPurchaseCanBeSentAgain() throws Exception {
        final OnBoardingActivity onBoarding = signUp();
        click(onBoarding.getWindow(), R.id.btn_got_it);
        page(onBoarding.getWindow(), "City bike");
        click(onBoarding.getWindow(), R.id.img_arrow_right);
        page(onBoarding.getWindow(), "City bike", true).findViewById(R.id.rlSweepstakeItemData).performClick();
        server.stop();
        click(onBoarding.getWindow(), R.id.bGetEntriesNext);
        waitUntil("the error", () -> onBoarding.findViewById(R.id.btnOk) != null && onBoarding.findViewById(R.id.btnOk).isShown());
        assertTrue(onBoarding.findViewById(R.id.bGetEntriesNext).isEnabled());
    }

    @Test
    public void userWhoLeftResumesAtPickingAndIsShortOfCoins() throws Exception {
        JsonObject seed = seedJson();
        seed.addProperty("newAccountCoins", 0);
        restart(seed);
        click(signUp().getWindow(), R.id.btn_got_it);
        // Back at the launcher, the stored step opens the pager rather than step 0.
        launch(new Intent());
        advance(2000);
        final OnBoardingActivity onBoarding = next(OnBoardingActivity.class);
        click(onBoarding.getWindow(), R.id.txt_click_one_of_the_prizes);
        assertNull(onBoarding.findViewById(R.id.btn_got_it));
        int coins = serverCoins();
        page(onBoarding.getWindow(), "55\" smart TV").findViewById(R.id.rlSweepstakeItemData).performClick();
        click(onBoarding.getWindow(), R.id.bGetEntriesNext);
        waitUntil("NotEnoughCoins", () -> onBoarding.getSupportFragmentManager().findFragmentByTag(NotEnoughCoins.TAG) != null);
        assertEquals(coins, serverCoins());

        // Turned while picking the entries, then Back: no crash, and the sweepstakes again.
        ActivityController<OnBoardingActivity> turned = Robolectric.buildActivity(OnBoardingActivity.class).setup();
        click(turned.get().getWindow(), R.id.txt_click_one_of_the_prizes);
        page(turned.get().getWindow(), "55\" smart TV").findViewById(R.id.rlSweepstakeItemData).performClick();
        waitUntil("the entries", () -> turned.get().findViewById(R.id.bGetEntriesNext) != null);
        turned.recreate();
        turned.get().onBackPressed();
        page(turned.get().getWindow(), "55\" smart TV");
    }
}
