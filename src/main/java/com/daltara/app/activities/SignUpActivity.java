/*
 * Collects sign-up details for either a regular user or a panelist, validates them, and sends them
 * as JSON with the SIGN_UP request. Which fields are shown, checked and sent depends on mUserType,
 * which starts at 0 and becomes 1 when the panelist row is tapped. The birthday comes from a modal
 * date picker whose Done button checks the age against NtpTrustedTime. It either stores the date
 * or shows an under-18 dialog. After sign-up succeeds, onResponse saves the user, counts down the
 * follow-up settings and survey responses, and opens onboarding when all have arrived.
 */
package com.daltara.app.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.daltara.app.MyApplication;
import com.daltara.app.OnBoardingActivity;
import com.daltara.app.R;
import com.daltara.app.exceptions.InputValidationException;
import com.daltara.app.model.json.UserActivity;
import com.daltara.app.model.json.registration.SignUpReq;
import com.daltara.app.model.json.registration.User;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.LocalyticsUtils;
import com.daltara.app.utils.NtpTrustedTime;
import com.daltara.app.utils.UserEmailFetcher;
import com.daltara.app.utils.Validate;
import com.daltara.app.utils.network.BaseRequestCode;
import com.daltara.app.widgets.HintSpinnerAdapter;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class SignUpActivity extends DaltaraActivity implements View.OnClickListener {

    private final ViewHolder mHolder = new ViewHolder();
    /**
     * 0 means a regular user (birthday, gender, zip) and 1 means a panelist (panelist id). Only
     * the panelist row's click changes it, and only to 1.
     */
    private int mUserType = 0;
    /**
     * Becomes true once a birthday at least 18 years old has been accepted. After that, Done
     * accepts the picker even if its date was not touched.
     */
    private boolean mIsDateSelected = false;
    /**
     * Keeps a second picker dialog from being stacked on the first; the dialog's dismiss listener
     * clears it.
     */
    private boolean mIsDatePickerOpen;
    private AlertDialog mDialog;
    /**
     * Accepted birthday as midnight GMT in millis. It stays 0 until a date passes the age check,
     * and it is validated and sent only in mode 0.
     */
    private long mBirthDate;
    /**
     * Set by the date-change listener and reset each time the picker opens, so on a first use Done
     * refuses a picker whose date was never moved.
     */
    private boolean mIsDatePickerChanged;
    /**
     * The first picked date that failed the age check. Later under-18 picks do not overwrite it,
     * and createUserJson sends it whenever it is nonzero.
     */
    private long mFakeBirthDate = 0;
    /**
     * Last accepted birthday, used to reopen the picker on that date; 0 means no date has been
     * accepted yet.
     */
    private long mLastPickerDateInMillis;
    /**
     * Number of follow-up responses still awaited after the UPGRADE response; onboarding starts
     * when it drops to 0.
     */
    private int mPendingRequests;
    /**
     * Runs on every change in the picker. It reads the date from the picker's calendar view, not
     * from the year, month and day arguments, shows it as the dialog title and marks the picker as
     * changed.
     */
    private final DatePicker.OnDateChangedListener mOnDateChangeListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
            String date = dateFormat.format(view.getCalendarView().getDate());

            // workaround to track if date changed
            mIsDatePickerChanged = true;

            mDialog.setTitle(date);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acivity_signup);

        mHolder.name = (EditText) findViewById(R.id.edt_full_name);
        // Each input gets its own watcher instance, so each field's analytics event is logged
        // independently of the others.
        mHolder.name.addTextChangedListener(new AnalyticsWatcher(AnalyticsWatcher.Events.NAME));

        mHolder.email = (EditText) findViewById(R.id.edt_email);
        mHolder.email.addTextChangedListener(new AnalyticsWatcher(AnalyticsWatcher.Events.EMAIL));

        mHolder.password = (EditText) findViewById(R.id.edt_password);
        mHolder.password.addTextChangedListener(new AnalyticsWatcher(AnalyticsWatcher.Events.PASSWORD));

        mHolder.panelist = (EditText) findViewById(R.id.edt_panelist);
        mHolder.panelist.addTextChangedListener(new AnalyticsWatcher(AnalyticsWatcher.Events.PANELIST));

        mHolder.zip = (EditText) findViewById(R.id.edt_zip);
        mHolder.zip.addTextChangedListener(new AnalyticsWatcher(AnalyticsWatcher.Events.ZIP));
        // AllCaps upper-cases the zip as it is typed, so the watcher and validate see upper-case
        // text.
        mHolder.zip.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        mHolder.lyt_panelist = findViewById(R.id.lyt_panelist);

        mHolder.gender = (Spinner) findViewById(R.id.spn_gender);

        mHolder.terms = (CheckBox) findViewById(R.id.chk_terms);
        mHolder.above18 = (CheckBox) findViewById(R.id.cbAbove18);

        // The email watcher is already attached, so this prefill can log the email event straight
        // away if the fetched value passes validation.
        mHolder.email.setText(UserEmailFetcher.getEmail(this));

        ArrayAdapter<String> adapter = new HintSpinnerAdapter(this, R.layout.spinner_item, getResources().getStringArray(R.array.genders));
        adapter.setDropDownViewResource(R.layout.spinner_drop_down_view);
        mHolder.gender.setAdapter(adapter);

        mHolder.gender.setSelection(adapter.getCount()); //display hint
        mHolder.gender.setOnItemSelectedListener(new AnalyticsWatcher(AnalyticsWatcher.Events.GENDER));
        mHolder.lyt_panelist.setOnClickListener(this);

        mHolder.birthday = (TextView) findViewById(R.id.txt_birthday);
        mHolder.birthday.setOnClickListener(this);
        mHolder.birthday.addTextChangedListener(new AnalyticsWatcher(AnalyticsWatcher.Events.BIRTHDAY));

        String termsText = getString(R.string.read_and_agree_to_the_terms_of_use);
        SpannableStringBuilder spannable = new SpannableStringBuilder(termsText);
        // Only the text from offset 29 to the end of the string resource is clickable. The click
        // logs an event with the current mode and opens TermsOfUseActivity.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AnalyticsUtils.createEvent(R.string.category_misc, "sign_up", "terms_of_use", mUserType == 1 ? "panelist" : "non_panelist");
                startActivity(new Intent(SignUpActivity.this, TermsOfUseActivity.class));
            }
        }, 29, termsText.length(), 0);

        mHolder.terms.setText(spannable);
        // LinkMovementMethod is what passes taps inside the checkbox text to the ClickableSpan.
        mHolder.terms.setMovementMethod(LinkMovementMethod.getInstance());

        View signUpButton = findViewById(R.id.btn_sign_up);
        signUpButton.setOnClickListener(this);

        // Applies the field visibility for the starting mode 0.
        replaceRegistration();
    }

    /**
     * Runs the checks in order and stops at the first one that throws. An InputValidationException
     * shows its own message; any other exception shows a general error. Mode 0 checks birthday,
     * gender and zip for the app's country, mode 1 checks the panelist id, and both modes check
     * the terms and above-18 boxes. Returns true only if every check passed.
     */
    private boolean validate() {
        boolean isValidated = false;
        try {
            Validate.name(mHolder.name.getText().toString().trim());
            Validate.email(mHolder.email.getText().toString().trim());
            Validate.password(mHolder.password.getText().toString().trim());
            if (mUserType == 0) {
                Validate.birthday(mBirthDate);
                Validate.gender(mHolder.gender.getSelectedItem().toString().trim());
                Validate.zip(mHolder.zip.getText().toString().trim(), MyApplication.getInstance().getCountry());
            } else {
                Validate.panelist(mHolder.panelist.getText().toString());
            }
            Validate.terms(mHolder.terms.isChecked());
            Validate.above18(mHolder.above18.isChecked());
            isValidated = true;
        } catch (InputValidationException e) {
            Toast.makeText(this, e.getStringId(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.general_error_has_occurred), Toast.LENGTH_LONG).show();
        }

        return isValidated;
    }

    /**
     * Builds a new non-cancelable dialog around a spinner-style DatePicker on each open. Only the
     * Done handler below can close it.
     */
    private void openDatePickerDialog() {
        if (!mIsDatePickerOpen) {
            mIsDatePickerOpen = true;
            // reset the flag
            mIsDatePickerChanged = false;

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.birthday)
                    .setPositiveButton(R.string.done, null);

            final DatePicker picker = new DatePicker(this, null, android.R.style.Widget_Holo_DatePicker);
            picker.setCalendarViewShown(false);

            // This GMT calendar first sets the picker's maximum date. The Done handler later
            // reuses it to hold the picked day.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            calendar.set(Calendar.YEAR, 2005);
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            picker.setMaxDate(calendar.getTimeInMillis());

            // reopen at the last accepted date
            if (mLastPickerDateInMillis != 0) {
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                cal.setTimeInMillis(mLastPickerDateInMillis);
                picker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), mOnDateChangeListener);
            } else { // init view to '1998-01-01'
                picker.init(1998, Calendar.JANUARY, 1, mOnDateChangeListener);
            }

            builder.setPositiveButton(R.string.done, null);
            builder.setCancelable(false);
            mDialog = builder.create();
            // The Done button's listener is replaced once the dialog is shown, because
            // AlertDialog's own button handling would dismiss the dialog on any click. With this
            // listener the dialog stays open until a date is accepted.
            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button button = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // a small hack to know if date has been changed in the view
                            if (mIsDateSelected || mIsDatePickerChanged) {
                                // Midnight GMT of the picked day with milliseconds cleared, so
                                // stored values always fall on a day boundary.
                                calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), 0, 0, 0);
                                calendar.set(Calendar.MILLISECOND, 0);
                                NtpTrustedTime time = NtpTrustedTime.getInstance(SignUpActivity.this);
                                // Milliseconds elapsed from the picked midnight to
                                // NtpTrustedTime's current time.
                                long diff = time.currentTimeMillis() - calendar.getTimeInMillis();
                                // younger than 18 years (18 * 365.25 days)
                                if (diff < 568036800000L) {
                                    if (mFakeBirthDate == 0) {
                                        mFakeBirthDate = calendar.getTimeInMillis();
                                    }
                                    // The picker stays open behind the under-18 dialog, so the
                                    // user can try another date.
                                    showUnder18Dialog();
                                } else {
                                    mIsDateSelected = true;
                                    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
                                    mLastPickerDateInMillis = calendar.getTimeInMillis();
                                    // The timestamp is midnight GMT. Subtracting the default
                                    // zone's raw offset turns it into local midnight of the same
                                    // day before formatting. In GMT+2, 00:00 GMT is 02:00 local,
                                    // and subtracting 2 hours gives 00:00. In GMT-5 it is 19:00
                                    // the previous day, and adding 5 hours gives 00:00 on the
                                    // picked day.
                                    String date = dateFormat.format(mLastPickerDateInMillis - TimeZone.getDefault().getRawOffset());
                                    // Setting this text also fires the birthday analytics watcher.
                                    mHolder.birthday.setText(date);
                                    mBirthDate = calendar.getTimeInMillis();
                                    mDialog.dismiss();
                                }
                            } else {
                                Toast.makeText(SignUpActivity.this, R.string.please_indicate_birthday, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Lets the birthday row open a new picker.
                    mIsDatePickerOpen = false;
                }
            });
            mDialog.setView(picker);
            mDialog.show();
        }
    }

    /**
     * The regular-user fields show in mode 0 and the panelist id shows in mode 1. Hidden views use
     * INVISIBLE, so they keep their space in the layout. The panelist row hides itself once mode 1
     * is set.
     */
    private void replaceRegistration() {
        mHolder.panelist.setVisibility(mUserType == 0 ? View.INVISIBLE : View.VISIBLE);
        mHolder.gender.setVisibility(mUserType == 1 ? View.INVISIBLE : View.VISIBLE);
        mHolder.birthday.setVisibility(mUserType == 1 ? View.INVISIBLE : View.VISIBLE);
        mHolder.zip.setVisibility(mUserType == 1 ? View.INVISIBLE : View.VISIBLE);
        mHolder.lyt_panelist.setVisibility(mUserType == 1 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Not cancelable, so only its got-it button closes it. It logs a screen event when shown and
     * an event when that button is tapped.
     */
    private void showUnder18Dialog() {
        AnalyticsUtils.createScreenEvent("under_18_dialog");

        final Dialog dialog = new Dialog(this, R.style.Dialog_Floating);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.box_under_18);

        View gotItBtn = dialog.findViewById(R.id.b_gotit);
        gotItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.createEvent(R.string.category_misc, "under_18_dialog", "got_it");
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Handles the responses that follow a sign-up. SIGN_UP saves the user, resets the first-run
     * and push-registration preferences, stores the registration time in the saved UserActivity,
     * logs the sign-up to several analytics services and calls upgrade(). UPGRADE sends SETTINGS,
     * plus two GET_SURVEY requests when surveys are enabled.
     */
    @Override
    public <T> void onResponse(int requestCode, T response) {
        // The survey flag is sent as the SETTINGS parameter and also decides how many follow-up
        // responses are counted.
        Boolean isSurveyEnabled = getResources().getBoolean(R.bool.survey_enabled);
        switch (requestCode) {
            case BaseRequestCode.SIGN_UP: {
                User user = (User) response;
                user.save(SignUpActivity.this);
                mPreferences.set(R.string.key_first_time_tutorial, true);
                mPreferences.set(R.string.key_is_gcm_registered, false);
                mPreferences.set(R.string.key_gcm_registered_id, "");
                long registrationTimeInMillis = Calendar.getInstance().getTimeInMillis();
                UserActivity userActivity = mPreferences.get(R.string.pref_user_activity, UserActivity.class);
                userActivity.setRegisterTime(registrationTimeInMillis);
                mPreferences.set(R.string.pref_user_activity, userActivity);
                AnalyticsUtils.createEvent(R.string.category_misc, "sign_up", "sign_up_succeed");
                LocalyticsUtils.updateCustomDimension(this);
                tagEvent("signup");
                AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "registered", "");
                AppEventsLogger.newLogger(this).logEvent("Registered");
                upgrade();
            }
            break;
            case BaseRequestCode.UPGRADE: {
                doRequest(BaseRequestCode.SETTINGS, new String[]{isSurveyEnabled.toString()}, null);
                // The count becomes 3 when surveys are enabled, otherwise 1.
                mPendingRequests = 1;
                if (isSurveyEnabled) {
                    doRequest(BaseRequestCode.GET_SURVEY, new String[]{"receipt"}, null);
                    doRequest(BaseRequestCode.GET_SURVEY, new String[]{"product"}, null);
                    mPendingRequests += 2;
                }
            }
            break;
            case BaseRequestCode.GET_SURVEY:
            case BaseRequestCode.SETTINGS: {
                // Each SETTINGS or GET_SURVEY response lowers the count. With surveys enabled,
                // onboarding waits for the third response.
                mPendingRequests--;
                if (mPendingRequests == 0) {
                    Intent intent = new Intent(this, OnBoardingActivity.class);
                    // These flags clear the task's back stack, so pressing back in onboarding does
                    // not return to sign-up.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public String getPageName() {
        return "sign_up";
    }

    /**
     * Builds a SignUpReq from the trimmed inputs (the panelist id is not trimmed) and serializes
     * it with Gson. Mode 0 sends birthday, gender and zip, plus the first under-18 date if one was
     * picked. Mode 1 sends only the panelist id. A stored install referrer is added when present.
     */
    private String createUserJson() {
        SignUpReq user = new SignUpReq();
        user.setEmail(mHolder.email.getText().toString().trim());
        user.setPassword(mHolder.password.getText().toString().trim());
        user.setFullName(mHolder.name.getText().toString().trim());
        if (mUserType == 0) {
            user.setBirthDate(mBirthDate);
            if (mFakeBirthDate != 0) {
                user.setFakeBirthDate(mFakeBirthDate);
            }
            user.setGender(mHolder.gender.getSelectedItem().toString());
            user.setZipCode(mHolder.zip.getText().toString().trim());
        } else {
            user.setPanelistId(mHolder.panelist.getText().toString());
        }
        String referrer = mPreferences.get(R.string.key_referrer, (String) null);
        if (referrer != null) {
            user.setInstallReferrer(referrer);
        }
        return new Gson().toJson(user, SignUpReq.class);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_birthday:
                openDatePickerDialog();
                break;
            case R.id.btn_sign_up:
                // The request is sent only when validate passes, but the sign_up analytics event
                // below is logged on every tap.
                if (validate())
                    doRequest(BaseRequestCode.SIGN_UP, null, createUserJson());
                AnalyticsUtils.createEvent(R.string.category_misc, "sign_up", "sign_up");
                break;
            case R.id.lyt_panelist:
                mUserType = 1;
                replaceRegistration();
                AnalyticsUtils.createEvent(R.string.category_misc, "sign_up", "are_you_a_panelist");
                break;
        }
    }

    /**
     * Holds the view references looked up in onCreate.
     */
    private static class ViewHolder {//NOSONAR
        public EditText name;
        public EditText email;
        public EditText password;
        public CheckBox terms;
        public CheckBox above18;
        public EditText panelist;
        public TextView birthday;
        public Spinner gender;
        public EditText zip;
        public View lyt_panelist;
    }

    /**
     * Each instance watches one field and logs that field's sign_up event at most once, the first
     * time its value passes the matching check. A failed check throws and is ignored, so the event
     * stays pending.
     */
    private static class AnalyticsWatcher implements TextWatcher, AdapterView.OnItemSelectedListener {

        public enum Events {
            NAME,
            EMAIL,
            PASSWORD,
            PANELIST,
            ZIP,
            GENDER,
            BIRTHDAY
        }

        private final Events mEvent;
        private boolean mIsTriggered = false;

        public AnalyticsWatcher(Events event) {
            mEvent = event;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        /**
         * Birthday has no check, so any change to its text logs the event. The gender event comes
         * from onItemSelected instead.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            String field = editable.toString();
            try {

                switch (mEvent) {
                    case NAME:
                        Validate.name(field);
                        break;
                    case EMAIL:
                        Validate.email(field);
                        break;
                    case PASSWORD:
                        Validate.password(field);
                        break;
                    case PANELIST:
                        Validate.panelist(field);
                        break;
                    case ZIP:
                        Validate.zip(field, MyApplication.getInstance().getCountry());
                        break;
                    case GENDER:
                        break;
                    case BIRTHDAY:
                        break;
                }
                triggerEvent();
            } catch (InputValidationException ignore) {
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Only the gender case checks the selected label before logging.
            String field = adapterView.getItemAtPosition(position).toString();
            try {
                switch (mEvent) {
                    case NAME:
                        break;
                    case EMAIL:
                        break;
                    case PASSWORD:
                        break;
                    case PANELIST:
                        break;
                    case ZIP:
                        break;
                    case GENDER:
                        Validate.gender(field);
                        break;
                    case BIRTHDAY:
                        break;
                }
                triggerEvent();
            } catch (InputValidationException ignore) {
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }

        /**
         * mIsTriggered makes this fire only once per watcher. The event label is chosen from the
         * field type.
         */
        private void triggerEvent() {
            if (!mIsTriggered) {
                String eventName = "";
                switch (mEvent) {
                    case NAME:
                        eventName = "full_name";
                        break;
                    case EMAIL:
                        eventName = "email";
                        break;
                    case PASSWORD:
                        eventName = "password";
                        break;
                    case PANELIST:
                        eventName = "panelist_id";
                        break;
                    case ZIP:
                        eventName = "zip_code";
                        break;
                    case GENDER:
                        eventName = "gender";
                        break;
                    case BIRTHDAY:
                        eventName = "birthday";
                        break;
                }
                AnalyticsUtils.createEvent(R.string.category_misc, "sign_up", eventName);
                mIsTriggered = true;
            }
        }
    }
}
