package com.daltara.app.model.json;

/**
 * A server error body: the numeric code is read as text.
 */
public class ErrorPOJO {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
