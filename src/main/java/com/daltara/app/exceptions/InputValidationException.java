package com.daltara.app.exceptions;

/**
 * Carries an int that callers read back through getStringId.
 */
public class InputValidationException extends Throwable {

    private final int mString;

    public InputValidationException(int string) {
        mString = string;
    }

    public int getStringId() {
        return mString;
    }
}
