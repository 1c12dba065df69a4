/*
 * Base activity for screens that load data over Volley. It wraps each subclass layout in a frame
 * that also holds a loading overlay and an error panel, unless the layout already has views with
 * those ids. requestData shows the loading view, hides the error panel and asks the visible
 * NetworkFragment to reload; subclasses extend it to queue their own requests with this activity
 * as both listeners. onResponse hides the loading view, while onErrorResponse hides it and shows
 * the server's message as an inline panel or a toast, depending on mErrorType. When the activity
 * stops, onStop cancels queued requests tagged with it.
 */
package com.daltara.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.daltara.app.fragments.NetworkFragment;

import java.util.List;

import org.json.JSONObject;

public abstract class NetworkActivity extends BaseActivity
        implements Response.ErrorListener, Response.Listener {

    /**
     * One queue per activity, created before super.onCreate so any setup run from there can
     * already enqueue requests.
     */
    protected RequestQueue mRequestQueue;
    /**
     * DIALOG unless a subclass switches it to TOAST or NONE; NONE shows nothing on error.
     */
    protected ErrorType mErrorType = ErrorType.DIALOG;

    /**
     * Holds either a ViewStub or a view from the layout; the first dialog-type error swaps a stub
     * for its inflated view.
     */
    private View mError;

    private ViewStub mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mRequestQueue = Volley.newRequestQueue(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelled requests deliver neither a response nor an error, so no callbacks reach a
        // stopped screen.
        mRequestQueue.cancelAll(this);
    }

    @Override
    public void setContentView(int layoutResId) {
        // Inflated without a parent, so the root's XML layout params are not applied; the frame
        // adds the root last, which places it above the stubs.
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View vRoot = inflater.inflate(layoutResId, null);


        final FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.lyt_content);



        {
            // A layout that declares its own lyt_loading must make it a ViewStub, or this cast
            // throws.
            mLoading = (ViewStub) vRoot.findViewById(R.id.lyt_loading);
            if (mLoading == null) {
                mLoading = new ViewStub(this);
                mLoading.setId(R.id.lyt_loading);
                mLoading.setLayoutResource(R.layout.frame_loading);
                mLoading.setOnInflateListener(new ViewStub.OnInflateListener() {

                    @Override
                    public void onInflate(ViewStub stub, View inflated) {
                        // The overlay is raised above the content, which the frame added after it.
                        inflated.bringToFront();
                    }
                });
                frame.addView(mLoading);
            }
        }

        {
            mError = vRoot.findViewById(R.id.lyt_error);
            if (mError == null) {
                mError = new ViewStub(this);
                mError.setId(R.id.lyt_error);
                ((ViewStub) mError).setLayoutResource(R.layout.frame_old_error);
                ((ViewStub) mError).setOnInflateListener(new ViewStub.OnInflateListener() {

                    @Override
                    public void onInflate(ViewStub stub, View inflated) {
                        inflated.bringToFront();
                        ((TextView) inflated.findViewById(R.id.tvDlgOkTitle)).setText(R.string.error);
                        ((TextView) inflated.findViewById(R.id.tvDlgOkMsg)).setText(R.string.an_error_occurred_please_try_again);
                        ((Button) inflated.findViewById(R.id.btnOk)).setText(R.string.retry);
                        inflated.findViewById(R.id.btnOk)
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Retry goes through the same reload path as a normal
                                        // request.
                                        requestData();
                                    }
                                });
                    }
                });
                frame.addView(mError);
            }
        }

        //expand and set content of current network activity to current activity
        frame.addView(vRoot);
        // This calls the framework's setContentView(View) overload rather than this override, so
        // there is no recursion.
        setContentView(frame);
    }

    public void onResponse(Object object) {
        if (mLoading != null) {
            mLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (mLoading != null) {
            mLoading.setVisibility(View.GONE);
        }
        String message = getString(R.string.an_error_occurred_please_try_again);

        try {
            // Reads a JSON body with a message field. If there is no network response or the body
            // is not JSON, the exception is swallowed and the default text stays. Example:
            // {"message":"Expired"} shows Expired, and {} keeps the default.
            JSONObject json = new JSONObject(new String(error.networkResponse.data));
            message = json.optString("message", message);
        } catch (Exception e) {
        }


        if (mErrorType == ErrorType.DIALOG) {
            if (mError != null) {
                if (mError instanceof ViewStub) {
                    // The stub is inflated once; the field then points to the real view, so later
                    // errors reuse it.
                    mError = ((ViewStub) mError).inflate();
                }
                ((TextView) mError.findViewById(R.id.tvDlgOkMsg)).setText(message);
                mError.setVisibility(View.VISIBLE);
            }
        } else if (mErrorType == ErrorType.TOAST) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Subclasses call super first to reset the overlays before queuing their own request.
     */
    protected void requestData() {
        if (mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
            mLoading.bringToFront();
        }
        if (mError != null) {
            mError.setVisibility(View.GONE);
        }

        Fragment fragment = getVisibleFragment();
        if (fragment instanceof NetworkFragment) {
            ((NetworkFragment) fragment).requestData();
        }
    }

    public ViewStub getLoadingFrame() {
        return mLoading;
    }

    public View getErrorFrame() {
        return mError;
    }

    public enum ErrorType {
        DIALOG, TOAST, NONE
    }

    /**
     * Returns the first non-null visible fragment in manager order, or null when the list is null
     * or no fragment is visible.
     */
    private Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();

        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }
}
