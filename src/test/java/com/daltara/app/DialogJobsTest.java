/*
 * Drives the dialogs that MainActivity's queue opens, end to end under Robolectric against a test
 * server. Each test seeds account state, signs in and finds the shown dialog by its fragment tag.
 * It then presses the dialog's buttons and checks both the coins badge on screen and the server's
 * account state through call(). waitFor moves the scheduler 100 ms per poll, so network answers
 * and delayed UI steps are delivered between checks. Server time and wheel contents are changed by
 * reflection through field() and dayPasses(), and cashOut and fillAddress hold the multi-step
 * flows that several tests share.
 */
package com.daltara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.style.ClickableSpan;
import android.text.Spanned;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltara.app.activities.MainActivity;
import com.daltara.app.dialogs.CashOutPrizeFragment;
import com.daltara.app.dialogs.CoinsDialog;
import com.daltara.app.dialogs.levels.LevelUpDialog;
import com.daltara.app.dialogs.levels.PopupExperience;
import com.daltara.app.fragments.DashboardFragment;
import com.daltara.app.ui.dialog.RateUsDialog;
import com.daltara.app.ui.sweepstakes.LosingSweepstakeWinBackDialog;
import com.daltara.app.utils.Preferences;
import com.daltara.app.utils.Prefs;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/** Jobs 10-16: the dialogs that MainActivity's pending queue opens from the server's account state. */
public class DialogJobsTest extends AppTest {
    /**
     * API keys of the two accounts, used to read or change their server state directly through
     * call().
     */
    private static final String SAM = "key-sam-0003", DEMO = "key-demo-0001";

    @Test
    public void cashOutSendsTheGiftCardAndLowersTheCoins() throws Exception {
        // Seeded with 1500 coins, the badge shows 1505 once the account state arrives. After the
        // gift card it shows 505, so the card costs 1505 − 505 = 1000 coins.
        seed("acc-3", "coins", 1500);
        MainActivity main = signIn("sam@daltara.test", "sam12345");
        waitFor("the balance", () -> coins(main).equals("1505"));
        cashOut(main, "You have 1505 coins", "Snap a receipt: 50 coins", "Snap a product: 20 coins");
        // The got-it box is a plain Dialog, not a DialogFragment, so it is found as the latest
        // shown dialog rather than by tag.
        waitFor("the got-it box", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog gotIt = ShadowDialog.getLatestDialog();
        assertTrue(screenText(gotIt.getWindow().getDecorView()).contains("Your gift card is on its way"));
        gotIt.findViewById(R.id.b_gotit).performClick();
        // Five seconds give the badge time to update after the box closes.
        advance(5000);
        assertEquals("505", coins(main));
        // The server balance must agree with the badge, not only the local display.
        assertEquals(505, serverCoins(SAM));
    }

    @Test
    public void cashOutRejectedOpensTheGiftCardWarning() throws Exception {
        // With a fraud count of 1 the coins dialog still opens, but the claim is rejected. Compare
        // the count of 3 in frauderSeesTheAlertOnceThenCashOutShowsTheWarning, which raises an
        // alert at sign-in.
        seed("acc-3", "coins", 1500, "fraudCount", 1);
        MainActivity main = signIn("sam@daltara.test", "sam12345");
        waitFor("the balance", () -> coins(main).equals("1505"));
        cashOut(main, "You have 1505 coins", "Claim");
        GeneralFragmentContainerActivity warning = next(GeneralFragmentContainerActivity.class);
        assertEquals("GIFT_CARD_WARNING", warning.getIntent().getStringExtra("com.daltara.app.EXTRA_WARNING_TYPE"));
        // The "contact us" link writes to support; OK closes the screen.
        TextView message = (TextView) warning.findViewById(R.id.tvfWarningMessage);
        ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class)[0].onClick(message);
        // The link starts a chooser, so the mail intent is the one wrapped in its EXTRA_INTENT.
        // The scheme-specific part of a mailto URI is the bare address.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
        ok(warning);
        assertTrue(warning.isFinishing());
    }

    @Test
    public void wonPrizeIsClaimedWithTheAddressThenRateUs() throws Exception {
        // The demo account starts with a won prize and a compensation pending, so the prize dialog
        // is the first to open.
        MainActivity main = signIn("demo@daltara.test", "demo1234");
        DialogFragment won = shown(main.getSupportFragmentManager(), "prize");
        assertTrue(text(won).contains("Instant camera"));
        press(won, R.id.btn_claim);
        // An empty street with a valid zip must stop at the address check, which shows the toast.
        fillAddress(won, "", "10001");
        press(won, R.id.btn_next);
        assertEquals("Please enter your address", ShadowToast.getTextOfLatestToast());
        ((EditText) won.getDialog().findViewById(R.id.edt_address)).setText("12 Main St");
        press(won, R.id.btn_next);
        // The confirmation joins the street and the house number "4" from fillAddress with a
        // comma.
        waitFor("the confirmation", () -> text(won).contains("12 Main St,4"));
        press(won, R.id.btn_finish);
        // Finishing the claim queues the rate-us dialog in the same fragment manager.
        DialogFragment rate = shown(main.getSupportFragmentManager(), RateUsDialog.TAG);
        waitFor("the thank-you toast", () -> "Thank you! Your prize will be shipped shortly.".equals(ShadowToast.getTextOfLatestToast()));
        // Once claimed, the prize is gone from the server's won list.
        assertEquals(0, call("GET", "/accounts/state", DEMO, null).getAsJsonObject("sweepstakes").getAsJsonArray("wonSweepstakes").size());
        press(rate, R.id.tvRateUsRate);
        waitFor("the store", () -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            return intent != null && intent.getData() != null && intent.getData().toString().startsWith("market://details");
        });
    }

    @Test
    public void queueOpensAtMostTwoDialogsARoundInTheCodesOrder() throws Exception {
        MainActivity main = signIn("demo@daltara.test", "demo1234");
        FragmentManager manager = main.getSupportFragmentManager();
        // The compensation dialog is awaited only after the prize dialog is closed, so the two
        // open one at a time and in this order.
        press(shown(manager, "prize"), R.id.btn_close);
        press(shown(manager, "compensation"), R.id.btn_close);
        // Three more seconds give the queue time to open anything further. None of the later tags
        // may be present, which holds the round to two dialogs.
        advance(3000);
        for (String later : new String[]{"daily", "selectedBSDialog", "inviteReward0", "losing"})
            assertTrue(later, manager.findFragmentByTag(later) == null);
    }

    /**
     * The mcc302 qualifier runs this test under Canada's mobile country code, which brings up the
     * Canadian country list and the skill question checked below.
     */
    @Test
    @Config(qualifiers = "mcc302")
    public void canadianWinnerPassesTheSkillTest() throws Exception {
        MainActivity main = signIn("demo@daltara.test", "demo1234");
        // A US state saved by an earlier claim is no choice in Canada's list.
        Prefs.setIntProperty(app, R.string.key_winner_state_position, 5);
        DialogFragment won = shown(main.getSupportFragmentManager(), "prize");
        press(won, R.id.btn_claim);
        fillAddress(won, "12 Main St", "K1A 0B1");
        ((Spinner) won.getDialog().findViewById(R.id.spn_country)).setSelection(1);
        // Lets the country change refill the province list.
        advance(100);
        Spinner province = (Spinner) won.getDialog().findViewById(R.id.spn_state);
        // The stored position is dropped: the spinner sits at a position equal to its count, one
        // past every real entry, so no province is chosen.
        assertEquals(province.getCount(), province.getSelectedItemPosition());
        ((Spinner) won.getDialog().findViewById(R.id.spn_state)).setSelection(1);
        press(won, R.id.btn_next);
        // The skill question is a plain AlertDialog shown when the form is submitted.
        AlertDialog skill = ShadowAlertDialog.getLatestAlertDialog();
        EditText answer = (EditText) skill.findViewById(R.id.edt_result);
        answer.setText("7");
        skill.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A wrong answer only shows a toast; the dialog stays open for another try.
        assertEquals("Incorrect answer", ShadowToast.getTextOfLatestToast());
        assertTrue(skill.isShowing());
        answer.setText("1000");
        skill.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The right answer closes the dialog and lets the claim go on to its confirmation.
        assertFalse(skill.isShowing());
        waitFor("the confirmation", () -> text(won).contains("K1A 0B1"));
    }

    @Test
    public void compensationIsClaimedByEmail() throws Exception {
        // Sets a compensation of 5 coins for acc-3, which the queue turns into the compensation
        // dialog.
        seed("acc-3", "compensationValue", 5);
        MainActivity main = signIn("sam@daltara.test", "sam12345");
        DialogFragment compensation = shown(main.getSupportFragmentManager(), "compensation");
        assertTrue(text(compensation).contains("We would like to reward you with 5 coins."));
        press(compensation, R.id.btn_claim);
        // The compensation goes to the account's own e-mail, which the confirmation page shows.
        waitFor("the confirmation", () -> text(compensation).contains("sam@daltara.test"));
        press(compensation, R.id.btn_finish);
        waitFor("the thank-you toast", () -> "Thank you! Your prize will be shipped shortly.".equals(ShadowToast.getTextOfLatestToast()));
        // The server sets the value back to zero once claimed, so the dialog is not offered again.
        assertEquals(0, call("GET", "/accounts/state", SAM, null).getAsJsonObject("bonuses").get("compensationValue").getAsInt());
    }

    @Test
    public void dailyBonusNextDayThenLevelUpAndExperiencePopup() throws Exception {
        // Seeds the experience behind the level-5 dialog checked later in this test.
        seed("acc-3", "xp", 390);
        MainActivity first = signIn("sam@daltara.test", "sam12345");
        waitFor("the balance", () -> coins(first).equals("805"));
        // Moves the server's last daily-bonus day back by one, so the next launch finds the bonus
        // due.
        dayPasses("acc-3");
        // A new launch goes through the launcher to a new MainActivity, whose queue opens the
        // daily dialog.
        launch(new Intent());
        advance(2000);
        MainActivity main = next(MainActivity.class);
        DialogFragment daily = shown(main.getSupportFragmentManager(), "daily");
        assertTrue(text(daily).contains("10 coins"));
        press(daily, R.id.btn_claim);
        advance(4500);
        // 805 + 10 = 815 once the bonus is claimed.
        assertEquals("815", coins(main));
        // The level-up and experience dialogs live in the dashboard fragment's child manager, not
        // in the activity's manager.
        FragmentManager dashboard = main.getSupportFragmentManager().findFragmentByTag(DashboardFragment.TAG).getChildFragmentManager();
        DialogFragment levelUp = shown(dashboard, LevelUpDialog.TAG);
        assertTrue(text(levelUp).contains("You reached level 5 and earned\n50 coins"));
        press(levelUp, R.id.btn_claim);
        advance(4500);
        // 815 + 50 = 865 after the level-up reward.
        assertEquals("865", coins(main));
        // Tapping the experience bar opens the popup.
        main.findViewById(R.id.lyt_experience).performClick();
        DialogFragment popup = shown(dashboard, PopupExperience.TAG);
        assertTrue(text(popup).contains("Your current level is 5\n500 experience points left"));
    }

    @Test
    public void rotationShowsTheDailyBonusAgainUnclaimed() throws Exception {
        MainActivity first = signIn("sam@daltara.test", "sam12345");
        waitFor("the balance", () -> coins(first).equals("805"));
        dayPasses("acc-3");
        // A controller is needed here, rather than next(), so that the activity can be recreated
        // as on a rotation.
        ActivityController<MainActivity> controller = relaunchMain();
        shown(controller.get().getSupportFragmentManager(), "daily");
        // recreate() tears the activity down and rebuilds it like a configuration change; the
        // restored state must show the dialog again.
        controller.recreate();
        DialogFragment daily = shown(controller.get().getSupportFragmentManager(), "daily");
        // Shown once again (beside the dashboard), and claimed only by its button.
        assertEquals(2, controller.get().getSupportFragmentManager().getFragments().size());
        // Recreating did not claim the bonus: the balance is still 805.
        assertEquals("805", coins(controller.get()));
        press(daily, R.id.btn_claim);
        advance(4500);
        // The default true would fail this check, so false proves the claim stored the flag.
        assertFalse(Preferences.getInstance(app).get(R.string.pref_daily_bonus_changed, true));
        // 805 + 10 after the claim on the recreated activity.
        assertEquals("815", coins(controller.get()));
    }

    @Test
    public void rotationShowsTheBarcodeInviteAgainUnanswered() throws Exception {
        // Sets bsSelected, which makes the queue open the selectedBSDialog invite.
        seed("acc-3", "bsSelected", true);
        signIn("sam@daltara.test", "sam12345");
        ActivityController<MainActivity> controller = relaunchMain();
        shown(controller.get().getSupportFragmentManager(), "selectedBSDialog");
        controller.recreate();
        // The count-me-in button of the recreated dialog still answers.
        press(shown(controller.get().getSupportFragmentManager(), "selectedBSDialog"), R.id.btn_selected_bs_count_me_in);
        // The default true would fail this check, so false proves the answer was stored.
        assertFalse(controller.get().getPreferences().get(R.string.key_bs_selected_not_interested, true));
    }

    /** Starts the app again from its launcher, with the MainActivity that it opens under the test's control. */
    private ActivityController<MainActivity> relaunchMain() throws Exception {
        // Starts again from the launcher; two seconds let it hand over to MainActivity.
        launch(new Intent());
        advance(2000);
        // A one-element array lets the lambda pass the found intent out, since captured locals
        // must be effectively final.
        Intent[] intent = new Intent[1];
        // Each poll pops the next started intent and stops at the one for MainActivity; any others
        // are dropped.
        waitUntil("MainActivity", () -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null
                && intent[0].getComponent().getClassName().equals(MainActivity.class.getName()));
        // setup() runs create, start, postCreate, resume and visible, so the returned controller
        // holds an activity already on screen.
        return Robolectric.buildActivity(MainActivity.class, intent[0]).setup();
    }

    @Test
    public void spinTheWheelWinsTheServersCoins() throws Exception {
        // A single spin is enough to turn the losing dialog's wheel once.
        seed("acc-3", "spins", 1);
        MainActivity main = signIn("sam@daltara.test", "sam12345");
        DialogFragment losing = shown(main.getSupportFragmentManager(), "losing");
        tapAndAwaitAnswer(losing.getDialog().findViewById(R.id.bdLosingSweepstakeSpin), "/sweepstakes/spin");
        // The won amount is read out of the win-back dialog inside the poll and carried out of the
        // lambda by this array.
        final String[] won = new String[1];
        waitFor("the win-back dialog", () -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(LosingSweepstakeWinBackDialog.TAG);
            // The fragment exists before its dialog is built, so both are checked before reading
            // the value.
            if (f != null && ((DialogFragment) f).getDialog() != null)
                won[0] = ((TextView) ((DialogFragment) f).getDialog().findViewById(R.id.tvdLosingWinBackValue)).getText().toString();
            return won[0] != null;
        });
        // The server adds exactly the shown amount to the 805 starting coins.
        assertEquals(805 + Integer.parseInt(won[0]), serverCoins(SAM));
        // The losing dialog also shows the amount won.
        assertTrue(text(losing).contains(won[0]));
    }

    @Test
    public void spinOfNoCoinsStopsTheWheel() throws Exception {
        seed("acc-3", "spins", 1);
        ((JsonObject) field(field(server, "state"), "seed")).add("wheel", new Gson().toJsonTree(new int[]{0}));
        MainActivity main = signIn("sam@daltara.test", "sam12345");
        DialogFragment losing = shown(main.getSupportFragmentManager(), "losing");
        tapAndAwaitAnswer(losing.getDialog().findViewById(R.id.bdLosingSweepstakeSpin), "/sweepstakes/spin");
        waitFor("the win-back dialog", () -> main.getSupportFragmentManager().findFragmentByTag(LosingSweepstakeWinBackDialog.TAG) != null);
        // With nothing won, the dialog turns to its "Get your coins" state.
        assertTrue(text(losing).contains("Get your coins"));
    }

    @Test
    public void noSpinsLeftClearsTheWheel() throws Exception {
        seed("acc-3", "spins", 1);
        MainActivity main = signIn("sam@daltara.test", "sam12345");
        DialogFragment losing = shown(main.getSupportFragmentManager(), "losing");
        // Uses up the only spin through the API, so the tap in the dialog gets a no-spins answer.
        call("POST", "/sweepstakes/spin", SAM, null);
        tapAndAwaitAnswer(losing.getDialog().findViewById(R.id.bdLosingSweepstakeSpin), "/sweepstakes/spin");
        waitFor("the cleared wheel", () -> text(losing).contains("Get your coins"));
        // In that cleared state, the same button closes the dialog.
        press(losing, R.id.bdLosingSweepstakeSpin);
        assertFalse(losing.isAdded());
    }

    @Test
    public void friendJoinedClaimsTheInviteCoins() throws Exception {
        // Marks acc-2 as referred by acc-3, which gives acc-3 a friend-joined invite dialog.
        seed("acc-2", "referredBy", "acc-3");
        MainActivity main = signIn("sam@daltara.test", "sam12345");
        DialogFragment friend = shown(main.getSupportFragmentManager(), "inviteReward0");
        assertTrue(text(friend).contains("Lee joined with your invite\n100 coins"));
        press(friend, R.id.btn_claim);
        // The claim's answer and the badge update need extra time, so each poll moves another 500
        // ms; 805 + 100 = 905.
        waitFor("the invite coins", () -> { advance(500); return coins(main).equals("905"); });
        // The claimed invite is removed from the server's list.
        assertEquals(0, call("GET", "/accounts/state", SAM, null).getAsJsonArray("invites").size());
    }

    @Test
    public void frauderSeesTheAlertOnceThenCashOutShowsTheWarning() throws Exception {
        // A fraud count of 3 makes sign-in show the flagged-account alert.
        seed("acc-3", "coins", 1500, "fraudCount", 3);
        MainActivity main = signIn("sam@daltara.test", "sam12345");
        waitFor("the fraud alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(screenText(alert.getWindow().getDecorView()).contains("Your account is flagged"));
        // The neutral button opens the see-why screen and finishes the main screen behind it.
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        GeneralFragmentContainerActivity seeWhy = next(GeneralFragmentContainerActivity.class);
        assertEquals("FRAUD_LEVEL_WARNING", seeWhy.getIntent().getStringExtra("com.daltara.app.EXTRA_WARNING_TYPE"));
        assertShows(seeWhy, "Hi Sam,");
        assertTrue(main.isFinishing());
        // OK goes back to the main screen.
        ok(seeWhy);
        // OK starts a new MainActivity.
        MainActivity again = next(MainActivity.class);
        // Waits until the account state has loaded, so the fraud flag is known before the checks
        // below.
        waitFor("the account state", () -> again.getSweepstakesState().isFrauder());
        // The same alert is still the latest, so the new main screen did not show it a second
        // time.
        assertTrue(alert == ShadowAlertDialog.getLatestAlertDialog());
        again.findViewById(R.id.action_coins).performClick();
        DialogFragment coins = shown(again.getSupportFragmentManager(), CoinsDialog.TAG);
        press(coins, R.id.bd_coins_gotit);
        // With the flag set, the coins dialog's got-it button leads to the fraud warning instead
        // of the prize.
        assertEquals("FRAUD_LEVEL_WARNING", warning());
    }

    /** The coins dialog, its claim (401), the prize's e-mail page and its confirmation (400). */
    private void cashOut(MainActivity main, String... shown) throws Exception {
        // The coins action in the toolbar opens the coins dialog.
        main.findViewById(R.id.action_coins).performClick();
        DialogFragment coins = shown(main.getSupportFragmentManager(), CoinsDialog.TAG);
        for (String s : shown)
            assertTrue(text(coins).contains(s));
        press(coins, R.id.bd_coins_gotit);
        DialogFragment prize = shown(main.getSupportFragmentManager(), CashOutPrizeFragment.TAG);
        assertTrue(text(prize).contains("$10 gift card\nsam@daltara.test"));
        press(prize, R.id.btn_convert);
        // The finish button exists only once the e-mail page has moved on to its confirmation.
        waitFor("the confirmation", () -> prize.getDialog().findViewById(R.id.btn_finish) != null);
        press(prize, R.id.btn_finish);
    }

    private static void fillAddress(DialogFragment won, String address, String zip) throws Exception {
        // Waits until the form's views exist inside the dialog, since they appear only after the
        // claim is pressed.
        waitFor("the address form", () -> won.getDialog().findViewById(R.id.edt_full_name) != null);
        Dialog d = won.getDialog();
        ((EditText) d.findViewById(R.id.edt_full_name)).setText("Dana Demo");
        ((EditText) d.findViewById(R.id.edt_address)).setText(address);
        ((EditText) d.findViewById(R.id.edt_house)).setText("4");
        ((EditText) d.findViewById(R.id.edt_city)).setText("Springfield");
        ((Spinner) d.findViewById(R.id.spn_state)).setSelection(1);
        ((EditText) d.findViewById(R.id.edt_zip)).setText(zip);
        ((EditText) d.findViewById(R.id.edt_phone)).setText("5550100");
    }

    /** Midnight passes for the server: the account's last daily bonus was yesterday. */
    private void dayPasses(String accountId) throws Exception {
        // The server's private state keeps its accounts in a map keyed by account id.
        Object account = ((Map<?, ?>) field(field(server, "state"), "accounts")).get(accountId);
        Field day = account.getClass().getDeclaredField("lastDailyDay");
        day.setAccessible(true);
        // lastDailyDay is a long, so one less reads as the day before.
        day.setLong(account, day.getLong(account) - 1);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones, and a missing name throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private String warning() throws Exception {
        // Takes the next started warning screen and returns its warning type.
        return next(GeneralFragmentContainerActivity.class).getIntent().getStringExtra("com.daltara.app.EXTRA_WARNING_TYPE");
    }

    private static String coins(MainActivity main) {
        // The count is the text view nested inside the coins action view.
        return ((TextView) main.findViewById(R.id.action_coins).findViewById(R.id.txt_coins)).getText().toString();
    }

    private static void waitFor(String what, final Callable<Boolean> condition) throws Exception {
        waitUntil(what, () -> {
            // Each poll first moves the scheduler 100 ms, so queued UI work and network answers
            // run between checks.
            advance(100);
            return condition.call();
        });
    }

    private static String text(DialogFragment dialog) {
        // getDialog() is null until the dialog is created, so this is only called once the
        // fragment is shown.
        return screenText(dialog.getDialog().getWindow().getDecorView());
    }
}
