/*
 * Package-private static wrappers that pass info and verbose messages straight to
 * android.util.Log.
 */
package il.co.taldatro.infrastructure.camera;

import android.util.Log;

public class LogHelper {

    static void i(String tag, String message){
        Log.i(tag, message);
    }

    static void v(String tag, String message){
        Log.v(tag, message);
    }
}
