/*
 * A stand-in for Fabric (io.fabric.sdk.android.Fabric), not the real library: it starts no kits,
 * and logs which ones it was given.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {

    public static void with(Context context, Object... kits) {
        Log.i("Fabric", "kits: " + Arrays.toString(kits));
    }
}
