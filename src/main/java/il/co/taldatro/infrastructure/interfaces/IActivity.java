/*
 * Declares the Android activity lifecycle callbacks, plus the activity-result and
 * permission-result callbacks, as interface methods with the same signatures.
 */
package il.co.taldatro.infrastructure.interfaces;

import android.content.Intent;
import android.os.Bundle;

/**
 * Interface for all activities.
 */
public interface IActivity {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults);
}
