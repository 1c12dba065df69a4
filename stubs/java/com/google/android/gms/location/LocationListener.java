/*
 * A stand-in for Google Play services' com.google.android.gms.location.LocationListener, not the
 * real library: told of a new location.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
