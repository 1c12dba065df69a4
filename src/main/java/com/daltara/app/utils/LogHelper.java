package com.daltara.app.utils;

import android.util.Log;

public class LogHelper {

    /**
     * A null message, such as an exception's missing message, is logged as "null".
     */
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
