/*
 * Holds the event names sent to the Localytics SDK and wraps its calls. tagEvent turns a flat list
 * of strings into an attribute map, sends it with the event, and passes a summary line to Logger.
 * updateCustomDimension sets dimension 0 (user state) from two stored values read through
 * Preferences, and dimension 1 from the country that MyApplication reports. setCity sets dimension
 * 2. Event names are sent exactly as written, so editing a constant's text changes the name under
 * which the event is reported.
 */
package com.daltara.app.utils;

import android.content.Context;

import com.localytics.android.Localytics;
import com.daltara.app.MyApplication;
import com.daltara.app.R;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsUtils {
    /**
     * Each constant is the literal event name passed to tagEvent, spacing and case included, so
     * two constants that differ only in spacing are reported as different events.
     */
    public static final String NAVIGATION_MENU_INVITE_BUTTON_CLICKED = "navigation menu invite friend button clicked";
    public static final String COINS_MENU_INVITE_BUTTON_CLICKED = "coins menu invite friend button clicked";
    public static final String SW_SHARE_BUTTON_DISPLAYED = "sw share button displayed";
    public static final String SW_SHARE_BUTTON_CLICKED = "sw share button clicked";
    public static final String SW_SHARE_POST_SUCCEED = "sw share post succeed";
    public static final String SW_SHARE_POST_CANCELLED = "sw share post cancelled";
    public static final String SW_SHARE_TICKETS_CLAIMED = "sw share tickets claimed";
    public static final String TWEET_BUTTON_DISPLAYED = "tweet_button displayed";
    public static final String TWEET_BUTTON_CLICKED = "tweet button clicked";
    public static final String TWEET_POST_SUCCEED = "tweet post succeed";
    public static final String TWEET_POST_CANCELLED = "tweet post cancelled";
    public static final String TWEET_TICKETS_CLAIMED = "tweet tickets claimed";
    public static final String SIGNUP_SUCCESS_FROM_INVITE = "signup success from invite";

    public static final String EVENT_ENTER_FIRST_SWEEPSTAKES = "entered first sweepstakes";
    public static final String EVENT_WON_SWEEPSTAKES = "won sweepstakes";
    public static final String EVENT_LOST_SWEEPSTAKES = "lost  sweepstakes";

    public static final String EVENT_FINISHED_TOUR = "finished tour";

    public static final String EVENT_SWEEPSTAKES_SCREEN = "Sweepstakes screen";

    public static final String EVENT_BOUGHT_AN_ENTRY = "Bought an entry";
    public static final String EVENT_ENTERED_SWEEPSTAKES = "Entered sweepstakes";
    public static final String EVENT_CAPTURE_PRODUCT_CLICKED = "Capture product clicked";
    public static final String EVENT_SNAP_PRODUCT_CLICKED = "Snap product clicked";
    public static final String EVENT_GET_COINS_PRODUCT = "Get coins (product)";
    public static final String EVENT_ANSWER_PRODUCT_QUESTION_1 = "Answer product question 1";
    public static final String EVENT_ANSWER_PRODUCT_QUESTION_2 = "Answer product question 2";
    public static final String EVENT_ANSWER_PRODUCT_QUESTION_3 = "Answer product question 3";
    public static final String EVENT_CAPTURE_RECEIPT_CLICKED = "Capture receipt clicked";
    public static final String EVENT_SNAP_RECEIPT_CLICKED = "Snap receipt clicked";
    public static final String EVENT_SNAP_PURCHASE_CLICKED = "Snap purchase clicked";
    public static final String EVENT_ANSWER_RECEIPT_QUESTION = "Answer receipt question";
    public static final String EVENT_CAPTURE_RECEIPT_FINISHED = "Capture receipt finished";
    public static final String EVENT_GET_COINS_RECEIPT = "Get coins (receipt)";
    public static final String CASH_OUT_CLAIM = "Cash out claim";
    public static final String WON_A_PRIZE = "Won a prize";
    public static final String WON_A_COMPENSATION_PRIZE = "Won a compensation prize";
    public static final String WON_A_SWEEPSTAKES_PRIZE = "Won a sweepstakes prize";

    public static final String BS_STARTED = "barcode scan started";
    public static final String BS_CLOSED = "barcode scan closed";
    public static final String BS_ITEM_SCANNED = "barcode scan - item scanned";
    public static final String BS_START_SCAN_DIALOG_OPENED = "barcode scan - start scan dialog opened";
    public static final String BS_START_SCAN_DIALOG_CLOSED = "barcode scan - start scan dialog closed";
    public static final String BS_RESUME_SCAN_DIALOG_OPENED = "barcode scan - resume scan dialog opened";
    public static final String BS_RESUME_SCAN_DIALOG_CLOSED = "barcode scan - resume scan dialog closed";
    public static final String BS_SELECTED_DIALOG_OPENED = "barcode scan - invite  dialog opened";
    public static final String BS_SELECTED_DIALOG_CLOSED = "barcode scan - invite  dialog closed";
    public static final String EVENT_DOWNLOADED = "downloaded";
    public static final String EVENT_SIGNUP = "signup";
    public static final String EVENT_APPROVED_TERMS = "approved terms";
    public static final String BS_RECEIPT_SCAN_DONE = "barcode scan - receipt scan done successfully";
    public static final String EVENT_SNAPPED = "snapped";
    public static final String EVENT_SNAPPED_RECEIPT = "snapped receipt";
    public static final String EVENT_SNAPPED_NON_RECEIPT = "snapped nonreceipt";

    public static void updateCustomDimension(Context context) {
        // A missing API key reads as the default "", so a user with no stored key counts as not
        // logged in.
        boolean isLogged = !Preferences.getInstance(context).get(R.string.key_api_key, "").isEmpty();
        // The panelist check matters only when the user is logged in. A stored key with an empty
        // panelist id gives "Non panelist", and an empty key gives "Unknown" whatever the panelist
        // id holds.
        boolean isPanelist = !Preferences.getInstance(context).get(R.string.key_panelist_id, "").isEmpty();
        // Custom dimensions: 0 - user state, 1 - country
        Localytics.setCustomDimension(0, isLogged ? (isPanelist ? "Panelist" : "Non panelist") : "Unknown");
        // The country value is sent through its toString(), so dimension 1 carries whatever text
        // that method returns.
        Localytics.setCustomDimension(1, MyApplication.getInstance().getCountry().toString());
    }

    // attributes are passed as key/value pairs
    public static void tagEvent(String event, String... attributes) {
        // attrMap stays null only if a caller passes an explicit null array. A call with no extra
        // arguments gets an empty varargs array, so it sends an empty map instead.
        Map<String, String> attrMap = null;
        if (attributes != null) {
            attrMap = new HashMap<>();
            // Strings are read in pairs, key then value. For example, ("screen", "home", "source",
            // "menu") becomes {screen=home, source=menu}. An odd count makes attributes[i + 1]
            // throw ArrayIndexOutOfBoundsException, and when a key repeats, the later value
            // replaces the earlier one.
            for (int i = 0; i < attributes.length; i += 2) {
                attrMap.put(attributes[i], attributes[i + 1]);
            }
        }

        Localytics.tagEvent(event, attrMap);
        // The log line gets the map's toString(), e.g. "event: x, attributes: {a=b}". Logger.i has
        // an empty body, so nothing is printed.
        Logger.i("LocalyticsTracker", "event: " + event
                + (attrMap != null ? ", attributes: " + attrMap.toString() : ""));
    }

    // Custom dimension 2 - city
    public static void setCity(String city) {
        // The city is stored in dimension 2 as given, with no trimming or empty check.
        Localytics.setCustomDimension(2, city);
    }

}
