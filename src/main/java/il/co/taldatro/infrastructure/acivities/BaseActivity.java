/*
 * Subclasses supply the helper through getHelper, which is called once in each onCreate; from then
 * on every lifecycle, activity-result and permission-result call also reaches that helper.
 */
package il.co.taldatro.infrastructure.acivities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import il.co.taldatro.infrastructure.interfaces.IActivity;

/**
 * Base of every activity: each lifecycle call is forwarded to the helper that the subclass
 * supplies, after the activity's own handling.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private IActivity mHelper;

    protected abstract IActivity getHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is null until here, so it is fetched right after super.onCreate and before
        // any other forwarded call; a null from getHelper fails on the next line.
        mHelper = getHelper();
        mHelper.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mHelper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // As in every method here, the helper runs after super, so the activity has already done
        // its own destroy step.
        mHelper.onDestroy();
    }

    /**
     * super hands the result on to the fragment that started the request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super hands permission results on to the fragments that asked for them, before the
        // helper sees them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
