/*
 * Wraps one string and has an explicit no-argument constructor. The message reads as null until it
 * is assigned.
 */
package com.daltara.app.model.json;

public class Message {

    String message;

    public Message() {
    }

    public String getMessage() {
        return message;
    }
}
