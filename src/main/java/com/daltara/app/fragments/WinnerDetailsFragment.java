/*
 * Form where a sweepstake winner enters name, email, address, country, state or province, zip,
 * phone and notes. onCreateView binds the widgets into a ViewHolder, and setUpView pre-fills them
 * from values saved on an earlier visit; the country spinner rebuilds the state spinner whenever a
 * known country is picked. The next button runs validateAndSave, which checks every field before
 * writing any of them. Only then does the form move on, through a skill-test dialog when the
 * application's country is Canada, otherwise straight to WinnerConfirmationFragment, which reads
 * the saved values back.
 */
package com.daltara.app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.daltara.app.MyApplication;
import com.daltara.app.R;
import com.daltara.app.dialogs.WonPrizeDialogFragment;
import com.daltara.app.enums.Country;
import com.daltara.app.exceptions.InputValidationException;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.Preferences;
import com.daltara.app.utils.Prefs;
import com.daltara.app.utils.Validate;
import com.daltara.app.widgets.HintSpinnerAdapter;

public class WinnerDetailsFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = WinnerDetailsFragment.class.getSimpleName();

    /**
     * Filled once in onCreateView; every later method reaches the widgets through it.
     */
    private final ViewHolder mHolder = new ViewHolder();

    private Context mContext;

    private Preferences mPreferences;

    public static BaseFragment newInstance(String sweepstakeId) {
        WinnerDetailsFragment fragment = new WinnerDetailsFragment();

        Bundle args = new Bundle();
        args.putString("com.daltara.app.EXTRA_SWEEPSTAKE_ID", sweepstakeId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_winner_details, container, false);

        mHolder.name = (EditText) view.findViewById(R.id.edt_full_name);
        mHolder.email = (EditText) view.findViewById(R.id.edt_email);
        mHolder.address = (EditText) view.findViewById(R.id.edt_address);
        mHolder.apartment = (EditText) view.findViewById(R.id.edt_house);
        mHolder.city = (EditText) view.findViewById(R.id.edt_city);
        mHolder.country = (Spinner) view.findViewById(R.id.spn_country);
        mHolder.state = (Spinner) view.findViewById(R.id.spn_state);
        mHolder.zip = (EditText) view.findViewById(R.id.edt_zip);
        // InputFilter.AllCaps upper-cases letters as they are typed, so "k1a 0b1" is entered as
        // "K1A 0B1" before validation and saving.
        mHolder.zip.setFilters(new InputFilter[]{ new InputFilter.AllCaps(), });
        mHolder.phone = (EditText) view.findViewById(R.id.edt_phone);
        mHolder.notes = (EditText) view.findViewById(R.id.edt_notes);

        // Both helpers must be set before setUpView, which reads saved values through them.
        mContext = getActivity();
        mPreferences = Preferences.getInstance(mContext);

        setUpView(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsUtils.createScreenEvent("won_sweepstake_details");
    }

    /**
     * Fill the form with saved values and hook up the next button
     *
     * @param view the fragment's root view
     */
    private void setUpView(View view) {
        setUpEmailET();
        // The state list starts as the US list. initiateCountries may then select Canada, which
        // fires the country listener and swaps in the provinces.
        setStateSP(Country.USA);
        initiateCountries();

        updateView(mHolder.name, R.string.key_winner_full_name);
        updateView(mHolder.address, R.string.key_winner_address);
        updateView(mHolder.apartment, R.string.key_winner_house_type);
        updateView(mHolder.city, R.string.key_winner_city);
        updateView(mHolder.zip, R.string.key_winner_zip);
        updateView(mHolder.phone, R.string.key_winner_phone);
        updateView(mHolder.notes, R.string.key_winner_notes);

        View btnClaim = view.findViewById(R.id.btn_next);
        btnClaim.setOnClickListener(this);
    }

    /**
     * Update a {@link EditText}'s content if we have its value from before
     *
     * @param view The {@link EditText} we update its content
     * @param key  The key in which its content saved
     */
    private void updateView(EditText view, int key) {
        String value = Prefs.getStringProperty(mContext, key);

        // An empty saved string counts as nothing saved, so the field keeps whatever the layout
        // gave it.
        if (!value.isEmpty()) {
            view.setText(value);
        }
    }

    /**
     * Update a Spinner to contain the states of a country
     *
     * @param country Determines which states to insert by the country
     */
    private void setStateSP(Country country) {
        // Any country other than CANADA gets the US state list.
        int states = R.array.usa_states;

        if (country == Country.CANADA) {
            states = R.array.canadian_provinces;
        }

        String[] values = getResources().getStringArray(states);

        HintSpinnerAdapter adapter = new HintSpinnerAdapter(getActivity(),
                R.layout.spinner_item, values);
        adapter.setDropDownViewResource(R.layout.spinner_drop_down_view);

        mHolder.state.setAdapter(adapter);
        // Selecting position getCount() marks "no state chosen"; validateAndSave tests for this
        // same position.
        mHolder.state.setSelection(adapter.getCount());

        int position = Prefs.getIntProperty(mContext, R.string.key_winner_state_position);
        // A saved position of 0 reads as nothing saved, so the no-choice position set above stays;
        // so does a position saved in the other country's list.
        if (position != 0 && country.name().equals(mPreferences.get(R.string.key_winner_country, Country.USA.name()))) {
            mHolder.state.setSelection(position);
        }

    }

    /**
     * Set up the country spinner
     */
    private void initiateCountries() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
            R.layout.spinner_item, getResources().getStringArray(R.array.countries));
        adapter.setDropDownViewResource(R.layout.spinner_drop_down_view);

        mHolder.country.setAdapter(adapter);
        // Each selection is upper-cased to match a Country constant, so "Canada" becomes CANADA
        // and setStateSP swaps in the provinces. An entry with no matching constant leaves the
        // current state list in place.
        mHolder.country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    String countryToUpperCase = parent.getItemAtPosition(position)
                        .toString()
                        .toUpperCase();
                    Country country = Country.valueOf(countryToUpperCase);
                    // Rebuilding the adapter drops the current state choice. Only a position saved
                    // for this same country comes back: with CANADA and position 5 saved, picking
                    // Canada restores 5, while picking the US leaves no state chosen.
                    setStateSP(country);
                } catch (IllegalArgumentException e) {
                    // do nothing if we can't find such a country
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        // Select Canada if it was saved before, otherwise keep the default selection
        String country = mPreferences.get(R.string.key_winner_country, Country.USA.name());

        // validateAndSave stores an enum name, so valueOf matches the saved value. Selecting index
        // 1 makes the listener rebuild the states for Canada.
        if (Country.valueOf(country) == Country.CANADA) {
            mHolder.country.setSelection(1);
        }
    }

    private void setUpEmailET() {
        // A saved winner email takes priority; otherwise the form starts with the email stored
        // under key_email.
        String email = Prefs.getStringProperty(mContext, R.string.key_winner_email);

        if (email.isEmpty()) {
            email = Prefs.getStringProperty(mContext, R.string.key_email);
        }

        mHolder.email.setText(email);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                AnalyticsUtils.createEvent(R.string.category_sweepstakes, "won_sweepstake_details",
                        "next");

                // On a failed validation nothing moves on, because validateAndSave has already
                // shown the error toast. The skill test is chosen by the application's country,
                // not by the country picked in this form.
                if (validateAndSave()) {

                    // --- skill test for canadians ---
                    if (MyApplication.getInstance().getCountry() == Country.CANADA){
                        openSkillTest();
                    } else {
                        openConfirmationFragment();
                    }
                }
                break;
        }
    }

    private void openSkillTest() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_skill_test, null);

        final EditText result = (EditText) view.findViewById(R.id.edt_result);

        // The positive button is created with no listener and given its real one in onShow below.
        // An AlertDialog button's own listener closes the dialog on every click; this way a wrong
        // answer keeps the dialog open and shows an error toast.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.skill_test)
            .setView(view)
            .setPositiveButton(R.string.done, null)
            .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton returns the button only once the dialog is shown, which is why this
                // runs from the show listener.
                Button positive = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);

                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Validate.skillTest throws InputValidationException for a rejected
                            // answer; only an accepted answer dismisses the dialog and opens the
                            // confirmation screen.
                            Validate.skillTest(result.getText().toString());

                            dialog.dismiss();

                            openConfirmationFragment();

                        } catch (InputValidationException e) {
                            Toast.makeText(getActivity(), e.getStringId(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        dialog.show();
    }

    private void openConfirmationFragment() {
        // Outside a WonPrizeDialogFragment the tap goes no further, although the details are
        // already saved.
        if (getParent() instanceof WonPrizeDialogFragment) {
            // hide soft keyboard
            InputMethodManager imm =
                    (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

            // The id received in newInstance is passed on unchanged, so the confirmation screen
            // claims the same sweepstake.
            String sweepstakeId = getArguments().getString("com.daltara.app.EXTRA_SWEEPSTAKE_ID");

            ((WonPrizeDialogFragment) getParent()).replace(WinnerConfirmationFragment
                    .newInstance(sweepstakeId), true);
        }
    }

    /**
     * A method returns a boolean based on validation of all the winner details. Also, this method
     * saves the data of the details to the preferences
     *
     * @return True if validation succeed
     */
    private boolean validateAndSave() {
        // Stays false unless every check and every save below completes.
        boolean isValidated = false;

        try {
            String name = mHolder.name.getText().toString().trim();
            String email = mHolder.email.getText().toString().trim();
            String address = mHolder.address.getText().toString().trim();
            String apartment = mHolder.apartment.getText().toString().trim();
            String city = mHolder.city.getText().toString().trim();
            // The state is taken as a position because position getCount() means no choice; its
            // text is read only after validation passes.
            int state = mHolder.state.getSelectedItemPosition();
            String zip = mHolder.zip.getText().toString().trim();
            String phone = mHolder.phone.getText().toString().trim();
            String notes = mHolder.notes.getText().toString().trim();
            // Upper-cased to match Country constant names.
            String country = mHolder.country.getSelectedItem().toString().toUpperCase().trim();

            // The checks run in this order and stop at the first failure, so the user sees one
            // error at a time, starting with the name. No preference is written unless all of them
            // pass.
            Validate.name(name);
            Validate.email(email);
            Validate.address(address);
            Validate.apartment(apartment);
            Validate.country(country);
            Validate.city(city);
            // Passes only when a real state is selected rather than the no-choice position.
            Validate.state(state != mHolder.state.getCount());
            // Country.valueOf throws IllegalArgumentException for a name with no constant.
            Validate.zip(zip, Country.valueOf(country));
            Validate.phone(phone);

            Preferences preferences = Preferences.getInstance(getActivity());
            preferences.set(R.string.key_winner_full_name, name);
            preferences.set(R.string.key_winner_email, email);
            preferences.set(R.string.key_winner_address, address);
            // The apartment is saved under key_winner_house_type; the confirmation screen shows it
            // as the second address line and sends it as "apt".
            preferences.set(R.string.key_winner_house_type, apartment);
            preferences.set(R.string.key_winner_city, city);
            // The position restores the spinner on a later visit, and the text saved next is what
            // WinnerConfirmationFragment displays.
            preferences.set(R.string.key_winner_state_position, state);
            preferences.set(R.string.key_winner_state_value, mHolder.state.getSelectedItem().toString());
            // Stored as the enum name, e.g. CANADA, which is the form that setStateSP and
            // initiateCountries compare and parse.
            preferences.set(R.string.key_winner_country, Country.valueOf(country).name());
            preferences.set(R.string.key_winner_zip, zip);
            preferences.set(R.string.key_winner_phone, phone);
            preferences.set(R.string.key_winner_notes, notes);

            isValidated = true;
        } catch (InputValidationException e) {
            Toast.makeText(getActivity(), e.getStringId(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Any other exception, such as an unknown country name from valueOf, shows a generic
            // error instead of the validator's message.
            Toast.makeText(getActivity(), getString(R.string.general_error_has_occurred),
                Toast.LENGTH_LONG).show();
        }

        return isValidated;
    }


    /**
     * Groups the form widgets so that they are looked up only once.
     */
    private class ViewHolder {

        EditText name;
        EditText email;
        EditText address;
        EditText apartment;
        EditText city;
        public Spinner country;
        Spinner state;
        EditText zip;
        EditText notes;
        EditText phone;

    }

}
