/*
 * Logs nothing: both methods ignore their tag and message.
 */
package com.daltara.app.utils;

public class Logger {

    public static void i(String tag, String message) {
    }

    public static void e(String tag, String message) {
    }
}
