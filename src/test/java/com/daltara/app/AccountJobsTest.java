/*
 * Robolectric tests that drive the app from its launcher through the AppTest helpers, against the
 * local server. Most tests launch, advance two seconds past the splash, and then take each started
 * activity with next(). They check that the splash routes by the stored API key and tutorial step,
 * and they cover the intro pager, sign-up validation and its age gate, sign-in storing settings,
 * served HTML pages, offline retry, sign-out on an unknown key and the forced-update dialog.
 * Preferences persist within a test, so a later launch sees what an earlier step stored.
 */
package com.daltara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.daltara.app.activities.AboutActivity;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.activities.PrivacyPolicyActivity;
import com.daltara.app.activities.RegistrationActivity;
import com.daltara.app.activities.SignInActivity;
import com.daltara.app.activities.SignUpActivity;
import com.daltara.app.activities.TermsOfUseActivity;
import com.daltara.app.adapters.NavigationDrawerAdapter;
import com.daltara.app.utils.Preferences;
import com.daltara.server.Server;
import com.google.gson.JsonObject;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.function.Predicate;

/** Jobs 1-6: start routing, intro pager, sign up, sign in, static pages, background calls and errors. */
public class AccountJobsTest extends AppTest {

    private Preferences prefs() {
        return Preferences.getInstance(app);
    }

    /** The first shown view under root that passes the test, or null. */
    private static View find(View root, Predicate<View> test) {
        // A view that is not VISIBLE hides its whole subtree, so the search prunes it without
        // looking at its children.
        if (root.getVisibility() != View.VISIBLE)
            return null;
        if (test.test(root))
            return root;
        // Depth-first and pre-order: a parent that matches wins over its children, and earlier
        // children win over later ones.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null)
                return found;
        }
        return null;
    }

    static View findText(Activity activity, String text) {
        // contentEquals compares characters, so styled text (a Spanned) matches its plain string;
        // a partial match does not count.
        return find(activity.getWindow().getDecorView(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    private static Callable<Boolean> showing(Activity activity, String text) {
        // Returned as a Callable so that waitUntil re-reads the screen on each poll instead of
        // checking a single snapshot.
        return () -> screenText(activity.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void startRoutesByStoredAccount() throws Exception {
        // The manifest's launcher must carry noHistory, so that pressing back from the next screen
        // skips the splash.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        assertTrue("back must not return to the splash", (launcher.activityInfo.flags & ActivityInfo.FLAG_NO_HISTORY) != 0);
        // A splash that is turned or left within its two seconds routes nowhere.
        Robolectric.buildActivity(SplashScreenActivity.class).setup().pause().stop().destroy();
        advance(2000);
        assertNull(shadowOf(app).getNextStartedActivity());

        // A stored key with tutorial step 1 must route to onboarding; step 3 below must route to
        // the main screen.
        prefs().set(R.string.key_api_key, "key-demo-0001");
        prefs().set(R.string.key_tutorial_step, 1);
        launch(new Intent());
        advance(2000);
        next(OnBoardingActivity.class);

        prefs().set(R.string.key_tutorial_step, 3);
        launch(new Intent());
        advance(2000);
        next(MainActivity.class);
        // The main screen can open before the splash's settings call answers, so the test waits
        // for the stored flag instead of asserting it at once.
        waitUntil("the splash's settings", () -> prefs().get(R.string.key_settings_eula_is_available, false));
    }

    @Test
    public void introPagerOpensSignUp() throws Exception {
        // With no stored key, the splash routes to the intro pager.
        launch(new Intent());
        advance(2000);
        RegistrationActivity registration = next(RegistrationActivity.class);
        ViewPager pager = (ViewPager) registration.findViewById(R.id.vp_registration);
        assertEquals(5, pager.getAdapter().getCount());
        assertTrue(registration.findViewById(R.id.cp_indicators) instanceof CirclePageIndicator);
        // Index 4 is the last of the five pages; the second of advance time lets the page change
        // settle before the check.
        pager.setCurrentItem(4);
        advance(1000);
        assertEquals(4, pager.getCurrentItem());
        registration.findViewById(R.id.btn_sign_up).performClick();
        next(SignUpActivity.class);
    }

    private SignUpActivity openSignUp() throws Exception {
        launch(new Intent());
        advance(2000);
        next(RegistrationActivity.class).findViewById(R.id.btn_sign_up).performClick();
        return next(SignUpActivity.class);
    }

    /** Opens the birthday picker, turns it to the date and presses Done. */
    private static void pickBirthday(SignUpActivity signUp, int year, int month, int day) {
        signUp.findViewById(R.id.txt_birthday).performClick();
        // The 100 ms lets the picker dialog show before the latest alert dialog is read.
        advance(100);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(picker).getView()).updateDate(year, month, day);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance(100);
    }

    private static void fillSignUp(SignUpActivity signUp, String email, String password) {
        ((EditText) signUp.findViewById(R.id.edt_full_name)).setText("Robin Reed");
        ((EditText) signUp.findViewById(R.id.edt_email)).setText(email);
        ((EditText) signUp.findViewById(R.id.edt_password)).setText(password);
        ((Spinner) signUp.findViewById(R.id.spn_gender)).setSelection(1);
        ((EditText) signUp.findViewById(R.id.edt_zip)).setText("10001");
        ((CheckBox) signUp.findViewById(R.id.chk_terms)).setChecked(true);
        ((CheckBox) signUp.findViewById(R.id.cbAbove18)).setChecked(true);
    }

    @Test
    public void signUpStoresKeyAndOpensOnBoarding() throws Exception {
        SignUpActivity signUp = openSignUp();
        assertEquals("Gender", ((Spinner) signUp.findViewById(R.id.spn_gender)).getSelectedItem());
        // The picker ends at 2005-01-01, so the gate shows while the trusted (NTP) clock says 2015.
        trustedClockOffset(1433116800000L - System.currentTimeMillis());
        // With the trusted clock ten years on from this date, the user is under 18 and the gate
        // dialog opens.
        pickBirthday(signUp, 2005, 0, 1);
        Dialog under18 = ShadowDialog.getLatestDialog();
        assertTrue(under18.isShowing());
        assertTrue(screenText(under18.getWindow().getDecorView()).contains("18 or older"));
        under18.findViewById(R.id.b_gotit).performClick();
        // Dismissing the gate clears the birthday, so the form cannot be sent with the rejected
        // date.
        assertEquals(0, ((TextView) signUp.findViewById(R.id.txt_birthday)).length());
        pickBirthday(signUp, 1990, 4, 20);
        assertTrue(((TextView) signUp.findViewById(R.id.txt_birthday)).length() > 0);
        // The password ends in a space; the sign-in at the end checks the same typed text.
        fillSignUp(signUp, "robin@daltara.test", "robin123 ");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        next(OnBoardingActivity.class);
        assertFalse(prefs().get(R.string.key_api_key, "").isEmpty());
        assertEquals(server.getUrl(), prefs().get(R.string.key_settings_host, ""));
        assertNotNull(prefs().get(R.string.key_product_survey, (String) null));

        // The trimmed password was stored, so the same typing signs in.
        prefs().clear();
        signIn("robin@daltara.test", "robin123 ");
    }

    @Test
    public void signUpShowsValidationAndServerErrors() throws Exception {
        SignUpActivity signUp = openSignUp();
        // Each toast is asserted right after the click with no wait, so these checks run before
        // any request; an empty form fails on the name first.
        signUp.findViewById(R.id.btn_sign_up).performClick();
        assertEquals("Please enter your first and last name", ShadowToast.getTextOfLatestToast());
        // The form is now complete except for the email and birthday, so the next two clicks show
        // validation order: email, then birthday.
        fillSignUp(signUp, "robin@", "robin123");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        ((EditText) signUp.findViewById(R.id.edt_email)).setText("demo@daltara.test");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        assertEquals("Please indicate your birthday", ShadowToast.getTextOfLatestToast());
        pickBirthday(signUp, 1990, 4, 20);
        signUp.findViewById(R.id.btn_sign_up).performClick();
        // The address is valid but the seed already holds it, so the error comes back from the
        // server and is waited for.
        waitUntil("the server's error", showing(signUp, "This e-mail is already registered"));
        assertTrue(signUp.isErrorMessageVisible());

        // Opening the panelist panel swaps the gender spinner for the panelist ID field, keeping
        // the spinner's space with INVISIBLE.
        signUp.findViewById(R.id.lyt_panelist).performClick();
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.edt_panelist).getVisibility());
        assertEquals(View.INVISIBLE, signUp.findViewById(R.id.spn_gender).getVisibility());
        ((EditText) signUp.findViewById(R.id.edt_panelist)).setText("123456788");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        // The rejected ID is toasted at once, without a server round trip.
        assertEquals("The panelist ID is not valid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInStoresSettingsSurveysAndPushToken() throws Exception {
        signIn("demo@daltara.test", "demo1234");
        // The version, host and coin values are what the server sent at sign-in, stored in
        // preferences.
        assertEquals("1.19.2", prefs().get(R.string.pref_current_application_version, ""));
        assertEquals(server.getUrl(), prefs().get(R.string.key_settings_host, ""));
        assertEquals(50, prefs().get(R.string.key_settings_receipt_coins, 0));
        assertEquals(1000, prefs().get(R.string.key_settings_cash_out_value, 0));
        assertTrue(prefs().get(R.string.key_receipt_survey, "").contains("sv-receipt-1"));
        // Registering the push token happens after the main screen opens, so the flag is polled.
        waitUntil("push token sent", () -> prefs().get(R.string.key_is_gcm_registered, false));
    }

    @Test
    public void signInShowsServerErrorAndForgotPasswordToasts() throws Exception {
        SignInActivity signIn = openSignIn("demo@daltara.test", "wrong-one");
        signIn.findViewById(R.id.btn_sign_in).performClick();
        // The wrong password is rejected by the server, and the message appears in the form's
        // error view.
        waitUntil("the server's error", showing(signIn, "Wrong password"));
        assertTrue(signIn.isErrorMessageVisible());
        signIn.findViewById(R.id.txt_forgot_password).performClick();
        // The reset message is the server's text with the address filled in, shown as a toast once
        // the request answers.
        waitUntil("the server's message", () -> "We sent a link to reset your password to demo@daltara.test".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void staticPagesShowServedHtml() throws Exception {
        SignUpActivity signUp = openSignUp();
        CheckBox terms = (CheckBox) signUp.findViewById(R.id.chk_terms);
        Spanned text = (Spanned) terms.getText();
        // The terms text carries a clickable span, and its first span opens the terms of use.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(terms);
        TermsOfUseActivity termsOfUse = next(TermsOfUseActivity.class);
        waitUntil("the EULA", showing(termsOfUse, "One account per person"));
        termsOfUse.findViewById(R.id.btn_close).performClick();
        // The close button finishes the activity.
        assertTrue(termsOfUse.isFinishing());

        MainActivity main = signIn("demo@daltara.test", "demo1234");
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Drawer rows are clicked by their Navigation position constant, not by a view, so no view
        // is passed.
        drawer.performItemClick(null, NavigationDrawerAdapter.Navigation.FAQ, 0);
        waitUntil("the FAQ", showing(next(AboutActivity.class), "How are winners picked?"));
        drawer.performItemClick(null, NavigationDrawerAdapter.Navigation.PRIVACY_POLICY, 0);
        // The privacy policy page shows the same served text as the terms of use.
        waitUntil("the EULA", showing(next(PrivacyPolicyActivity.class), "One account per person"));
    }

    @Test
    public void retryResendsTheFailedRequest() throws Exception {
        SignInActivity signIn = openSignIn("demo@daltara.test", "demo1234");
        // The port is kept so that the restarted server answers at the URL the failed request
        // used.
        int port = server.getPort();
        server.stop();
        signIn.findViewById(R.id.btn_sign_in).performClick();
        // The loading overlay is shown as soon as sign-in is clicked, before the failure arrives.
        assertNotNull("loading overlay", find(signIn.getWindow().getDecorView(), v -> v instanceof ProgressBar));
        waitUntil("the offline error", () -> findText(signIn, "Retry") != null);
        assertShows(signIn, "You appear to be offline");
        // The overlay must be gone once the offline error shows, or it would cover the Retry
        // button.
        assertNull(find(signIn.getWindow().getDecorView(), v -> v instanceof ProgressBar));
        server = Server.start(port);
        // Retry resends the same sign-in, which now succeeds and opens the main screen.
        findText(signIn, "Retry").performClick();
        next(MainActivity.class);
    }

    @Test
    public void unknownKeySignsOut() throws Exception {
        prefs().set(R.string.key_api_key, "key-unknown");
        prefs().set(R.string.key_tutorial_step, 3);
        launch(new Intent());
        advance(2000);
        next(MainActivity.class);
        // The server does not know the stored key, so the main screen hands over to sign-in.
        next(SignInActivity.class);
        // Clearing runs after the screen change, so the test polls until the tutorial step resets
        // to zero.
        waitUntil("preferences cleared", () -> prefs().get(R.string.key_tutorial_step, 0) == 0);
        assertEquals("", prefs().get(R.string.key_api_key, ""));
    }

    @Test
    public void oldVersionShowsUpdateDialog() throws Exception {
        JsonObject seed = seedJson();
        // A minimum version name of 9.0 in the seed makes sign-in show the forced-update dialog
        // instead of the main screen.
        seed.addProperty("minVersionName", "9.0");
        restart(seed);
        SignInActivity signIn = openSignIn("demo@daltara.test", "demo1234");
        signIn.findViewById(R.id.btn_sign_in).performClick();
        // The latest dialog may be some other dialog at first, so the wait also checks that it
        // holds the update button.
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.bdNewVersionUpdate) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        update.findViewById(R.id.bdNewVersionUpdate).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The update button opens the store page for the app's own package.
        assertEquals("market://details?id=com.daltara.app", store.getDataString());
    }
}
