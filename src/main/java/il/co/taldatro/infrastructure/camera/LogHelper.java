package il.co.taldatro.infrastructure.camera;

import android.util.Log;

/**
 * Package-private static wrappers that pass straight to android.util.Log.
 */
public class LogHelper {

    static void i(String TAG, String s){
        Log.i(TAG, s);
    }

    static void v(String TAG, String s){
        Log.v(TAG, s);
    }
}
