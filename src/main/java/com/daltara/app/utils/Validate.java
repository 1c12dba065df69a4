/*
 * Static checks for user-entered form fields. Each returns normally when the input is acceptable
 * and otherwise throws InputValidationException carrying a string resource id for the message to
 * show. Most checks first go through notEmpty, which rejects an empty string, a false flag, or a
 * zero long or int; several then add a regex match, a numeric parse or a check digit. The panelist
 * check takes its country from the MyApplication singleton rather than from an argument.
 */
package com.daltara.app.utils;

import android.util.Patterns;

import com.daltara.app.MyApplication;
import com.daltara.app.R;
import com.daltara.app.enums.Country;
import com.daltara.app.exceptions.InputValidationException;

public class Validate {

    public static void email(String email) throws InputValidationException {
        notEmpty(email, R.string.please_enter_email_address);
        // matches() must cover the whole string, so an address with surrounding spaces fails here.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
            throw new InputValidationException(R.string.please_enter_valid_email_address);
    }

    /**
     * Only emptiness is checked; any non-empty text, even a single space, passes.
     */
    public static void phone(String phone) throws InputValidationException {
        notEmpty(phone, R.string.please_enter_phone);
    }

    public static void city(String city) throws InputValidationException {
        notEmpty(city, R.string.please_enter_city);
    }

    public static void apartment(String apartment) throws InputValidationException {
        notEmpty(apartment, R.string.please_enter_apartment);
    }

    /**
     * The primitive is boxed to Boolean for notEmpty, so false throws and true passes.
     */
    public static void state(boolean stateSelected) throws InputValidationException {
        notEmpty(stateSelected, R.string.please_select_state);
    }

    public static void address(String address) throws InputValidationException {
        notEmpty(address, R.string.please_enter_address);
    }

    public static void name(String fullName) throws InputValidationException {
        notEmpty(fullName, R.string.please_enter_full_name);
        // The name is split at the first space only. "Ann Lee" passes, and "Ann" with no space
        // throws.
        int idx = fullName.indexOf(' ');
        if (idx == -1)
            throw new InputValidationException(R.string.please_enter_full_name);
        String firstName = fullName.substring(0, idx).trim();
        // Everything after the first space becomes the last name, so "Ann Marie Lee" gives "Marie
        // Lee".
        String lastName = fullName.substring(idx + 1, fullName.length()).trim();
        // The trims catch a space at either end: " Ann" gives an empty first name and "Ann " an
        // empty last name, so both throw.
        notEmpty(firstName, R.string.please_enter_full_name);
        notEmpty(lastName, R.string.please_enter_full_name);
    }

    public static void password(String password) throws InputValidationException {
        // Length alone decides: "abc" throws and "abcd" passes, whatever the characters.
        if (password.isEmpty() || password.length() < 4)
            throw new InputValidationException(R.string.please_enter_valid_password);
    }

    public static void zip(String zip, Country country) throws InputValidationException {
        String regex;
        notEmpty(zip, R.string.please_enter_zip_code);
        // Every country other than Canada uses this pattern: five digits, optionally followed by a
        // separator and four more, e.g. "12345" or "12345-6789".
        regex = "^\\d{5}([ |\\-]?\\d{4})?$";
        // A letter from the listed set, a digit, a letter, any number of spaces, then digit,
        // letter, digit, e.g. "K1A 0B1". Only upper case matches.
        if (country == Country.CANADA)
            regex = "^[ABCEGHJKLMNPRSTVXY]\\d[A-Z] *\\d[A-Z]\\d$";
        // String.matches tests the whole string and is case-sensitive.
        if (!zip.matches(regex))
            throw new InputValidationException(R.string.please_enter_valid_zip_code);
    }

    public static void gender(String gender) throws InputValidationException {
        notEmpty(gender, R.string.please_select_gender);
        // The comparison ignores case, so "male", "Male" and "FEMALE" all pass.
        if (!gender.toUpperCase().equals("MALE") && !gender.toUpperCase().equals("FEMALE"))
            throw new InputValidationException(R.string.please_select_valid_gender);
    }

    public static void skillTest(String correctAnswer) throws InputValidationException {
        notEmpty(correctAnswer, R.string.incorrect_answer);
        try {
            // The answer is compared as a number, so "1000" and "01000" both pass. The exception
            // thrown here is not a NumberFormatException, so it leaves the catch below untouched.
            if (Long.parseLong(correctAnswer) != 1000)
                throw new InputValidationException(R.string.incorrect_answer);
        } catch (NumberFormatException ex) {
            throw new InputValidationException(R.string.incorrect_answer);
        }
    }

    public static void panelist(String panelistId) throws InputValidationException {

        // The country comes from the application, not from the caller.
        if (MyApplication.getInstance().getCountry() == Country.CANADA) {
            long panelistLong = 0;
            try {
                panelistLong = Long.parseLong(panelistId);
                // The accepted range is 1 to 68,999,999. This throw escapes the
                // NumberFormatException catch unchanged.
                if (panelistLong <= 0 || panelistLong >= 69000000)
                    throw new InputValidationException(R.string.panelist_id_invalid);
            } catch (NumberFormatException e) {
                throw new InputValidationException(R.string.panelist_id_invalid);
            }
        } else {
            int check_digit;
            int last_digit;

            // Exactly nine characters are required, and each of them must parse as a digit.
            if (panelistId.length() != 9)
                throw new InputValidationException(R.string.panelist_id_invalid);

            // Weighted check digit over the first eight digits, compared with the ninth
            try {
                check_digit = Integer.parseInt(String.valueOf(panelistId.charAt(0))) * 6;
                check_digit += Integer.parseInt(String.valueOf(panelistId.charAt(1))) * 1;
                check_digit += Integer.parseInt(String.valueOf(panelistId.charAt(2))) * 9;
                check_digit += Integer.parseInt(String.valueOf(panelistId.charAt(3))) * 8;
                check_digit += Integer.parseInt(String.valueOf(panelistId.charAt(4))) * 7;
                check_digit += Integer.parseInt(String.valueOf(panelistId.charAt(5))) * 4;
                check_digit += Integer.parseInt(String.valueOf(panelistId.charAt(6))) * 3;
                check_digit += Integer.parseInt(String.valueOf(panelistId.charAt(7))) * 2;
                // Worked example for "123456787": 1*6+2*1+3*9+4*8+5*7+6*4+7*3+8*2 = 163; 10 - 3 =
                // 7; 7 % 10 = 7, which equals the ninth digit, so it passes.
                check_digit = 10 - (check_digit % 10);
                // This maps a result of 10, from a sum ending in 0, to check digit 0.
                check_digit = check_digit % 10;
                last_digit = Integer.parseInt(String.valueOf(panelistId.charAt(8)));
            } catch (NumberFormatException e) {
                throw new InputValidationException(R.string.panelist_id_invalid);
            }

            if (check_digit != last_digit)
                throw new InputValidationException(R.string.panelist_id_invalid);
        }
    }

    public static void birthday(long birthday) throws InputValidationException {
        // The long is boxed, so a birthday value of 0 is treated as not given.
        notEmpty(birthday, R.string.please_indicate_birthday);
    }

    public static void terms(boolean hasAgree) throws InputValidationException {
        notEmpty(hasAgree, R.string.please_agree_to_terms_of_use);
    }

    public static void above18(boolean above18) throws InputValidationException {
        notEmpty(above18, R.string.please_state_above_18);
    }

    /**
     * Primitive arguments arrive boxed, so the instanceof tests pick the branch. A non-String
     * argument must be non-null, because object.getClass() is reached on every path except a throw
     * for an empty string. Types other than String, Boolean, Long and Integer always pass.
     */
    private static void notEmpty(Object object, int message) throws InputValidationException {
        if (object instanceof String && ((String) object).isEmpty())
            throw new InputValidationException(message);
        if ((object.getClass() == boolean.class || object instanceof Boolean) && !((Boolean) object))
            throw new InputValidationException(message);
        if ((object.getClass() == long.class || object instanceof Long) && ((Long) object) == 0)
            throw new InputValidationException(message);
        if ((object.getClass() == int.class || object instanceof Integer) && ((Integer) object) == 0)
            throw new InputValidationException(message);
    }

    public static void country(String country) throws InputValidationException {
        try {
            // The name must match a Country constant exactly, case included. Any exception,
            // including one for a null name, becomes the same validation error.
            Enum.valueOf(Country.class, country);
        } catch (Exception ex) {
            throw new InputValidationException(R.string.please_select_country_from_the_list);
        }
    }

    public static void postcode(String zip) throws InputValidationException {
        // The outward part starts with a letter other than Q, V or X and ends in a digit or a
        // permitted letter. After one space comes a digit and two letters outside CIKMOV. "GIR
        // 0AA" is allowed as a special case, e.g. "SW1A 1AA" passes.
        String reg = "^(GIR 0AA)|((([A-Z&&[^QVX]][0-9][0-9]?)|(([A-Z&&[^QVX]][A-Z&&[^IJZ]][0-9][0-9]?)|(([A-Z&&[^QVX]][0-9][A-HJKPSTUW])|([A-Z&&[^QVX]][A-Z&&[^IJZ]][0-9][ABEHMNPRVWXY])))) [0-9][A-Z&&[^CIKMOV]]{2})$";
        notEmpty(zip, R.string.please_enter_zip_code);
        if (!zip.matches(reg))
            throw new InputValidationException(R.string.please_enter_valid_zip_code);
    }
}
