package com.daltara.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import il.co.taldatro.infrastructure.interfaces.IActivity;

/**
 * The lifecycle helper of the app's screens, which the infrastructure base activity calls. The
 * app has nothing to add per screen, so each call is left empty.
 */
public class BaseHelperActivity implements IActivity {

    private final Activity mActivity;

    public BaseHelperActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
