/*
 * Supplies the device's last known position to its host activity and, when no fix is available,
 * asks the user to turn location on. A Google API client built in onCreate is connected in onStart
 * and disconnected in onStop. onConnected and onLocationChanged store the fix in mLocation;
 * getLocation returns it and asks the fused provider only while it is still null.
 * tryShowLocationDialog uses getLocation and a stored preference to decide whether to show
 * TurnOnLocationDialog, whose clicks go to the host activity. Play services problems are reported
 * through the platform error dialog or its resolution activity.
 */
package com.daltara.app.ui.photo.location;

import android.app.Dialog;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.daltara.app.R;
import com.daltara.app.ui.dialog.MyDialogFragment;
import com.daltara.app.utils.LogHelper;
import com.daltara.app.utils.Prefs;

/**
 * The host activity must implement TurnOnLocationDialog.OnDialogClickListener, because
 * tryShowLocationDialog casts it to that type.
 */
public class CurrentLocationFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public static final String TAG = CurrentLocationFragment.class.getSimpleName();
    private GoogleApiClient mLocationClient;
    /**
     * Cached fix. Once it is set, getLocation returns it without asking the provider again, and
     * only onConnected and onLocationChanged replace it.
     */
    private Location mLocation;
    private LocationRequest mLocationRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create the Google API client for location services
        mLocationClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Create the LocationRequest object
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(5 * 60 * 1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Set the fastest update interval to 1 second
        mLocationRequest.setFastestInterval(1000);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting is asynchronous: onConnected or onConnectionFailed follows later, and
        // mLocation is filled only then or by a later getLocation.
        mLocationClient.connect();
    }

    @Override
    public void onStop() {
        mLocationClient.disconnect();
        super.onStop();
    }

    public Location getLocation() {
        // servicesConnected runs first and can show an error dialog as a side effect. The provider
        // is asked only when no fix is cached, and getLastLocation can still give null, which
        // callers treat as no location.
        if (servicesConnected() && mLocation == null) {
            mLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
        }
        LogHelper.d(TAG, mLocation != null ? mLocation.toString() : "Fail current location");
        return mLocation;
    }

    public boolean tryShowLocationDialog() {
        final TurnOnLocationDialog.OnDialogClickListener onDialogClickListener = (TurnOnLocationDialog.OnDialogClickListener) getActivity();
        // The dialog opens only when the preference (default true) is still set and there is no
        // fix. For example, a true preference and a null getLocation give true, and the caller
        // learns from the return value that a dialog was shown.
        final boolean needOpenDialog = Prefs.getBooleanProperty(getActivity(), R.string.key_need_location_dialog, true) && getLocation() == null;
        if (needOpenDialog) {
            TurnOnLocationDialog turnOnLocationDialog = new TurnOnLocationDialog();
            turnOnLocationDialog.setPositiveClickListener(onDialogClickListener);
            turnOnLocationDialog.show(getFragmentManager(), TurnOnLocationDialog.TAG);
            LogHelper.d(TAG, "Open dialog. Fail current location");
        }
        return needOpenDialog;
    }

    private boolean servicesConnected() {
        // Check that Google Play services is available
        boolean result = true;
        // Any code other than SUCCESS counts as unavailable, including codes that the user could
        // fix by updating Play services.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        // If Google Play services is not available
        if (ConnectionResult.SUCCESS != resultCode) {
            result = false;
            showErrorDialog(resultCode);
        }
        return result;
    }

    private void showErrorDialog(int resultCode) {
        // getErrorDialog gives null for codes it has no dialog for, and in that case nothing is
        // shown.
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 0);
        if (dialog != null) {
            // Wrapping the platform dialog in a fragment lets the fragment manager show it under
            // TAG.
            MyDialogFragment errorFragment = new MyDialogFragment();
            errorFragment.setDialog(dialog);
            errorFragment.show(getFragmentManager(), TAG);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A resolvable failure launches the system's resolution activity with request code 0; any
        // other failure shows the error dialog.
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(getActivity(), 0);
            } catch (IntentSender.SendIntentException e) {
                // Log the error
                LogHelper.d(TAG, e.getMessage());
            }
        } else {
            showErrorDialog(connectionResult.getErrorCode());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
    }
}
