/*
 * A checked throwable that carries one int id, which is set at construction and read back through
 * getStringId.
 */
package com.daltara.app.exceptions;

public class InputValidationException extends Throwable {

    private final int mStringId;

    public InputValidationException(int stringId) {
        mStringId = stringId;
    }

    public int getStringId() {
        return mStringId;
    }
}
