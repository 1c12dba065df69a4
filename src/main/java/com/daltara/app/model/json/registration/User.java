/*
 * Account profile with getters only, so its fields are filled from outside this class. save copies
 * the fields into Preferences under string-resource keys. It implements Serializable, so an
 * instance can be written whole with Java serialization.
 */
package com.daltara.app.model.json.registration;

import android.content.Context;

import com.daltara.app.R;
import com.daltara.app.utils.Preferences;

import java.io.Serializable;

public class User implements Serializable {
    private String firstName;
    private String lastName;
    private String panelistId;
    private String apiKey;
    private String accountId;
    private String email;
    private String createdOn;
    private Long birthDate;
    private String zipCode;
    private String gender;
    private String fullName;
    private Integer householdSize;
    private String installReferrer;
    private String inviteCode;

    public String getLastName() {
        return lastName;
    }

    public String getPanelistId() {
        return panelistId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getEmail() {
        return email;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    /**
     * Unboxes birthDate and throws NullPointerException when it is null. getHouseholdSize, by
     * contrast, returns the Integer and may give null.
     */
    public long getBirthDate() {
        return birthDate;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getGender() {
        return gender;
    }

    public String getFullName(){return fullName;}

    public Integer getHouseholdSize() { return householdSize; }

    public String getInviteCode() { return inviteCode; }

    public String getInstallReferrer() {
        return installReferrer;
    }

    /**
     * Writes ten fields unconditionally, passing nulls through to set. The three optional fields
     * are written only when non-null, so an earlier stored household size, referrer or invite code
     * survives when this user lacks one. createdOn is not stored.
     */
    public void save(Context context) {
        Preferences preferences = Preferences.getInstance(context);
        preferences.set(R.string.key_first_name, firstName);
        preferences.set(R.string.key_last_name, lastName);
        preferences.set(R.string.key_panelist_id, panelistId);
        preferences.set(R.string.key_email, email);
        preferences.set(R.string.key_account_id, accountId);
        preferences.set(R.string.key_api_key, apiKey);
        preferences.set(R.string.key_birthday, birthDate);
        preferences.set(R.string.key_zip_code, zipCode);
        preferences.set(R.string.key_gender, gender);
        preferences.set(R.string.key_full_name, fullName);
        if (householdSize != null) { preferences.set(R.string.key_household_size, householdSize); }
        if (installReferrer != null) { preferences.set(R.string.key_referrer, installReferrer); }
        if (inviteCode != null) { preferences.set(R.string.key_invite_code, inviteCode); }
    }
}
