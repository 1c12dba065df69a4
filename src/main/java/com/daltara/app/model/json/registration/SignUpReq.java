/*
 * Sign-up request filled field by field through setters: names, panelist id, email, two birth
 * dates, household size, zip code, gender, password and install referrer. The numeric fields are
 * boxed, so they stay null until set. Their getters and setters use primitives, so a value set
 * once can never be null again. Gender is uppercased as it is stored.
 */
package com.daltara.app.model.json.registration;

public class SignUpReq {

    private String firstName;
    private String lastName;
    private String panelistId;
    private String email;
    private Long birthDate;
    private Long fakeBirthDate;
    private Integer householdSize;
    private String zipCode;
    private String gender;
    private String fullName;
    private String password;
    private String installReferrer;


    public String getLastName() { return lastName; }
    public String getPanelistId() {
        return panelistId;
    }
    public String getFirstName() {
        return firstName;
    }
    public String getEmail() {
        return email;
    }
    /**
     * Unboxes birthDate, so this throws NullPointerException if setBirthDate was never called.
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
    /**
     * Unboxes householdSize and throws NullPointerException if it was never set.
     */
    public int getHouseholdSize() {
        return householdSize;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
    public void setHouseholdSize(int householdSize) {
        this.householdSize = householdSize;
    }
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
    public void setFullName(String fullName) { this.fullName = fullName; }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public void setPanelistId(String panelistId) {
        this.panelistId = panelistId;
    }
    public void setBirthDate(long birthDate) {
        this.birthDate = birthDate;
    }
    /**
     * Same unboxing rule: call only after setFakeBirthDate.
     */
    public long getFakeBirthDate() {
        return fakeBirthDate;
    }
    public void setFakeBirthDate(long fakeBirthDate) {
        this.fakeBirthDate = fakeBirthDate;
    }
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
    /**
     * Stores an uppercased copy, so "female" becomes "FEMALE". A null argument is ignored, which
     * keeps any earlier gender instead of clearing it.
     */
    public void setGender(String gender) {
        if (gender != null) {
            this.gender = gender.toUpperCase();
        }
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public void setInstallReferrer(String installReferrer) {
        this.installReferrer = installReferrer;
    }
}
