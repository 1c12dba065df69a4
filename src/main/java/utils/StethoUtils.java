package utils;

import android.content.Context;

import com.facebook.stetho.Stetho;

/**
 * Lets Chrome's developer tools inspect the app (databases, preferences, views).
 */
public class StethoUtils {

    public static void initializeStetho(Context context) {
        Stetho.initializeWithDefaults(context);
    }
}
