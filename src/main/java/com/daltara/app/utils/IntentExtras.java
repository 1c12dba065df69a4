/*
 * Shared string keys for Intent extras, so the sending and receiving screens write and read the
 * same names. Each key begins with the app's package name, keeping it apart from extras set by the
 * platform or other apps.
 */
package com.daltara.app.utils;

public class IntentExtras {
    public static final String EXTRA_PREFERENCE_ID = "com.daltara.app.EXTRA_PREFERENCE_ID";
    public static final String EXTRA_IS_RETRY = "com.daltara.app.EXTRA_IS_RETRY";
    /**
     * The key string ends in EXTRA_RESOURCE_ID, not in the constant's name; extras are matched on
     * the string, so code that reads this extra must use the constant rather than a literal built
     * from its name.
     */
    public static final String EXTRA_LAYOUT_RESOURCE_ID = "com.daltara.app.EXTRA_RESOURCE_ID";
    public static final String EXTRA_STRING_RESOURCE_ID = "com.daltara.app.EXTRA_STRING_RESOURCE_ID";
    public static final String EXTRA_URL = "com.daltara.app.EXTRA_URL";
    public static final String EXTRA_LOCATION = "com.daltara.app.EXTRA_LOCATION";
    /**
     * The key string ends in EXTRA_SEQUENCE_NUMBER rather than matching the constant's name; only
     * the string value matters when the extra is read.
     */
    public static final String EXTRA_ACTIVE_POSITION = "com.daltara.app.EXTRA_SEQUENCE_NUMBER";
    public static final String EXTRA_IS_LAST = "com.daltara.app.EXTRA_IS_LAST";
    public static final String EXTRA_GROUP_ID = "com.daltara.app.EXTRA_GROUP_ID";
    public static final String EXTRA_IS_DRAWABLE = "com.daltara.app.EXTRA_IS_DRAWABLE";
    public static final String EXTRA_IMAGE_PATH = "com.daltara.app.EXTRA_IMAGE_PATH";
    public static final String EXTRA_ELAPSED_TIME = "com.daltara.app.EXTRA_ELAPSED_TIME";
    public static final String EXTRA_SWEEPSTAKE_ID = "com.daltara.app.EXTRA_SWEEPSTAKE_ID";
    public static final String EXTRA_SWEEPSTAKE_POSITION = "com.daltara.app.EXTRA_SWEEPSTAKE_POSITION";
    public static final String EXTRA_FIRST_NAME = "com.daltara.app.EXTRA_FIRST_NAME";
    public static final String EXTRA_LAST_NAME = "com.daltara.app.EXTRA_LAST_NAME";
    public static final String EXTRA_EMAIL = "com.daltara.app.EXTRA_EMAIL";
    public static final String EXTRA_PASS = "com.daltara.app.EXTRA_PASS";
    /**
     * This key and the other survey keys omit the EXTRA_ part after the package prefix that most
     * keys here carry.
     */
    public static final String EXTRA_SURVEY_ID = "com.daltara.app.SURVEY_ID";
    public static final String EXTRA_SURVEY_RESPONSE = "com.daltara.app.SURVEY_RESPONSE";
    public static final String EXTRA_PANELIST_ID = "com.daltara.app.EXTRA_PANELIST_ID";
    public static final String EXTRA_TUTORIAL_TYPE = "com.daltara.app.EXTRA_TUTORIAL_TYPE";
    public static final String EXTRA_WARNING_TYPE = "com.daltara.app.EXTRA_WARNING_TYPE";
    public static final String EXTRA_PHOTO_TYPE = "com.daltara.app.EXTRA_PHOTO_TYPE";
    public static final String EXTRA_TIME_STAMP = "com.daltara.app.EXTRA_TIME_STAMP";
    public static final String EXTRA_VERIFY_DIALOG_DISPLAYED = "com.daltara.app.EXTRA_VERIFY_DIALOG_DISPLAYED";
    public static final String EXTRA_SURVEY_QUESTION_NUM = "com.daltara.app.SURVEY_QUESTION_NUM";
    public static final String EXTRA_RETAKE_PRESSED = "com.daltara.app.EXTRA_RETAKE_PRESSED";
    public static final String EXTRA_HELP_PRESSED = "com.daltara.app.EXTRA_HELP_PRESSED";

}
