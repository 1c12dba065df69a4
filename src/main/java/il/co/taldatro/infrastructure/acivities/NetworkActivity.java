/*
 * Base activity that runs Volley requests by integer request code and wraps them with a loading
 * overlay and error UI. Subclasses build each request in getRequest; doRequest records that code's
 * url, data and status in mRequestsStatuses, shows the loading view, then either answers at once
 * with the request's mock response or queues it on the VolleySingleton. Responses hide the loading
 * view, errors become a snackbar or an error panel, and onComplete records the status it is given.
 * Codes left in ERROR are re-sent by retryRequests, run from the Retry action or from a
 * connectivity broadcast received between onResume and onPause. setContentView must run before the
 * loading and error views exist, and onStop cancels queued requests tagged with the activity's
 * class name.
 */
package il.co.taldatro.infrastructure.acivities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import il.co.taldatro.infrastructure.BaseTaldatroApplication;
import il.co.taldatro.infrastructure.R;
import il.co.taldatro.infrastructure.interfaces.NetworkHandler;
import il.co.taldatro.infrastructure.managers.StateManager;
import il.co.taldatro.infrastructure.models.ApiError;
import il.co.taldatro.infrastructure.network.VolleySingleton;
import il.co.taldatro.infrastructure.network.requests.BaseRequest;

public abstract class NetworkActivity extends BaseActivity implements NetworkHandler {

    /**
     * A code is START from doRequest until onComplete records DONE or ERROR; only ERROR codes are
     * re-sent by retryRequests.
     */
    public enum Status {
        START,
        DONE,
        ERROR
    }

    /**
     * How showError presents a failure: DIALOG uses the error panel, SNACKBAR a short snackbar,
     * NONE shows nothing but still hides the loading view.
     */
    public enum ErrorType {
        DIALOG, SNACKBAR, NONE
    }

    /**
     * Null until setContentView runs, so showLoading and hideLoading do nothing before then.
     */
    private ViewStub mLoading;
    private StateManager mStateManager;
    /**
     * Starts as a ViewStub, or as the layout's own lyt_error view, and is replaced by the inflated
     * panel the first time a DIALOG error is shown; hence it is typed as View.
     */
    private View mError;
    private VolleySingleton mVolleySingleton;
    /**
     * One filter for connectivity-change broadcasts, shared by all instances.
     */
    private static final IntentFilter sConnectivityChangeAction =
            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    private final BroadcastReceiver mNetworkConnectivityReceiver =
            new BroadcastReceiver() {
                @Override public void onReceive(Context context, Intent intent) {
                    final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                            Context.CONNECTIVITY_SERVICE);
                    NetworkInfo ni = manager.getActiveNetworkInfo();
                    // Only an active network in the CONNECTED state triggers a retry; losing the
                    // connection does nothing here.
                    if ((ni != null) && (ni.getState() == NetworkInfo.State.CONNECTED)) {
                    /* Connected */
                        retryRequests();
                        hideError();
                    }
                }
            };
    /**
     * One entry per request code. The url and data sent last are the ones used for retries.
     */
    private final SparseArray<CacheRequest> mRequestsStatuses =
            new SparseArray<CacheRequest>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the application class to be a BaseTaldatroApplication.
        mVolleySingleton = VolleySingleton.getInstance(this);
        mStateManager = ((BaseTaldatroApplication) getApplication()).getStateManager();
    }

    @Override protected void onStop() {
        super.onStop();

        // Stopping the activity cancels its tagged requests, so responses do not arrive while it
        // is not visible.
        cancelRequests();
    }

    @Override protected void onResume() {
        // Registered here and unregistered in onPause, so connectivity retries happen only while
        // the activity is resumed.
        registerReceiver(mNetworkConnectivityReceiver, sConnectivityChangeAction);
        super.onResume();
    }

    @Override protected void onPause() {
        unregisterReceiver(mNetworkConnectivityReceiver);
        super.onPause();
    }

    @Override public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        final ViewGroup contentParent =
                (ViewGroup) findViewById(android.R.id.content);

        // A layout may supply its own lyt_loading; otherwise a stub is appended to the content
        // view so it sits after, and above, the layout.
        mLoading = (ViewStub) contentParent.findViewById(R.id.lyt_loading);
        if (mLoading == null) {
            mLoading = new ViewStub(this);
            mLoading.setId(R.id.lyt_loading);
            mLoading.setLayoutResource(R.layout.frame_loading);
            mLoading.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override public void onInflate(ViewStub stub, View inflated) {
                    // Brings the inflated overlay in front of the layout's views.
                    inflated.bringToFront();
                }
            });
            contentParent.addView(mLoading);
        }

        // Same lookup for the error panel; a layout-supplied lyt_error that is not a stub is used
        // by showError as it is.
        mError = contentParent.findViewById(R.id.lyt_error);
        if (mError == null) {

            mError = new ViewStub(this);
            mError.setId(R.id.lyt_error);
            ((ViewStub) mError).setLayoutResource(R.layout.frame_error);

            ((ViewStub) mError).setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override public void onInflate(ViewStub stub, View inflated) {
                    inflated.bringToFront();
                }
            });
            contentParent.addView(mError);
        }
    }

    /**
     * Overload used by doRequest for mock responses; url and data are dropped when forwarding.
     */
    public <Z, T> void onResponse(int requestCode, String[] url, Z data,
            T response) {
        onResponse(requestCode, response);
    }

    @Override public <T> void onResponse(int requestCode, T response) {
        // The default only hides the loading view; subclasses override it to use the response.
        hideLoading();
    }

    @Override public <T> void onError(int requestCode, VolleyError error, String[] url,
            T data) {
        // Defaults give a snackbar reading "Unknown error" with a Retry action.
        ErrorType errorType = ErrorType.SNACKBAR;
        String errorTitle = "Unknown error", errorMessage = "Unknown error";
        String errorPositive = "Retry";
        // Retry re-sends every request code in ERROR, not only the one that failed here.
        View.OnClickListener errorPositiveListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                retryRequests();
                hideError();
            }
        };
        // NoConnectionError is a subclass of Volley's NetworkError, so it must be tested before
        // NetworkError to get its own message.
        if (error instanceof TimeoutError) {
            errorTitle = errorMessage = "Time out";
        } else if (error instanceof NoConnectionError) {
            errorTitle = errorMessage = "You appear to be offline";
        } else if (error instanceof NetworkError) {
            errorTitle = errorMessage = "Network error";
        } else if (error instanceof ServerError) {
            errorTitle = errorMessage = "Server error";
        } else if (error instanceof AuthFailureError) {
            errorTitle = errorMessage = "Auth failure error";
        } else if (error instanceof ParseError) {
            errorTitle = errorMessage = "Parse error";
        } else if (error instanceof ApiError) {
            // ApiError alone uses the error panel; its message is rendered with Html.fromHtml, and
            // a null message falls back to "Server error".
            errorType = ErrorType.DIALOG;
            errorTitle = "Server error";
            errorMessage = (null == error.getMessage())
                    ? "Server error"
                    : error.getMessage();
        }
        showError(errorType, errorTitle, errorMessage, errorPositive,
                errorPositiveListener);
    }

    @Override public void onComplete(int requestCode, Status status) {
        finishRequest(requestCode, status);
    }

    public void onRequest(int requestCode) {
        showLoading();
    }

    public boolean isErrorMessageVisible() {
        // Also false before setContentView; a stub that has not been inflated counts as hidden
        // because ViewStub starts out GONE.
        return mError != null && (mError.getVisibility() == View.VISIBLE);
    }

    public void showLoading() {
        if (mLoading != null) {
            // Making the ViewStub visible inflates frame_loading on the first call, and the
            // inflate listener then brings the inflated layout to the front.
            mLoading.setVisibility(View.VISIBLE);
            mLoading.bringToFront();
        }
        // Hide the error view
        hideError();
    }

    public void hideLoading() {
        if (mLoading != null) {
            mLoading.setVisibility(View.GONE);
        }
    }

    public void showError(ErrorType type, String title, String message,
            String positiveText,
            final View.OnClickListener positiveListener) {
        // Convenience overload with no negative button.
        showError(type, title, message, positiveText, positiveListener,
                null,
                null);
    }

    public void showError(ErrorType type, String title, String message,
            String positiveText,
            final View.OnClickListener positiveListener, final String negativeText,
            final View.OnClickListener negativeListener) {
        // The loading view is hidden first for every error type, NONE included.
        hideLoading();

        if (type == ErrorType.DIALOG) {
            if (mError != null) {
                if (mError instanceof ViewStub) {
                    // The first DIALOG error inflates frame_error and replaces the stub in mError,
                    // so later calls, hideError and isErrorMessageVisible all act on the inflated
                    // panel.
                    mError = ((ViewStub) mError).inflate();
                }
                ((TextView) mError.findViewById(R.id.txt_title)).setText(title);
                ((TextView) mError.findViewById(R.id.txt_message)).setText(
                        Html.fromHtml(message));
                ((TextView) mError.findViewById(R.id.btn_retry)).setText(positiveText);
                mError.findViewById(R.id.btn_retry)
                        .setOnClickListener(positiveListener);
                final View buttonClose = mError.findViewById(R.id.btn_close);
                // By default the close button only hides the panel; a negativeListener replaces
                // this below.
                buttonClose.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        hideError();
                    }
                });
                // Close is hidden only when both negative text and listener are null; text
                // "Cancel" with a null listener shows it with the default hide action.
                buttonClose.setVisibility(
                        (null == negativeText && negativeListener == null)
                                ? View.GONE
                                : View.VISIBLE);
                if (negativeText != null && buttonClose instanceof TextView) {
                    ((TextView) buttonClose).setText(negativeText);
                }
                if (negativeListener != null) {
                    buttonClose.setOnClickListener(negativeListener);
                }
                mError.setVisibility(View.VISIBLE);
            }
        } else if (type == ErrorType.SNACKBAR) {
            // Only the message appears in a snackbar; the title is not shown.
            final Snackbar snackbar =
                    Snackbar.make(findViewById(android.R.id.content), message,
                            Snackbar.LENGTH_SHORT);

            // Setup positive action
            if (positiveText != null && positiveListener != null) {
                // The action button is added only when both its text and listener are given.
                snackbar.setAction(positiveText, positiveListener);
            }
            snackbar.show();
        }
    }

    /**
     * Subclasses build the request for a code; doRequest casts the result to BaseRequest, and a
     * null result makes doRequest do nothing.
     */
    public abstract Request getRequest(int requestCode, String[] url,
            Object data);

    public void hideError() {
        if (mError != null) {
            mError.setVisibility(View.GONE);
        }
    }

    public String getTag() {
        // All requests from this activity class share this tag, which cancelRequests uses to find
        // them; two instances of the same class share it too.
        return this.getClass().getSimpleName();
    }

    public void doRequest(int requestCode) {
        // Sends the code with null url and data.
        doRequest(requestCode, null, null);
    }

    public void doRequest(int requestCode, String[] url, Object data) {
        BaseRequest request =
                (BaseRequest) getRequest(requestCode, url,
                        data);
        // A null request records nothing and shows no loading view.
        if (request != null) {
            String tag = getTag();
            // Save this request status
            CacheRequest cacheRequest = mRequestsStatuses.get(requestCode);
            // A DONE or START entry keeps its status. Only ERROR is reset to START; url and data
            // are always the ones sent last.
            if (cacheRequest == null) {
                cacheRequest = new CacheRequest();
                cacheRequest.status = Status.START;
                cacheRequest.code = requestCode;
                mRequestsStatuses.put(requestCode, cacheRequest);
            } else if (cacheRequest.status == Status.ERROR) {
                // If this request comes from a "retry"
                cacheRequest.status = Status.START;
            }
            // url and data are overwritten on every call, so a retry reuses the last ones sent.
            cacheRequest.url = url;
            cacheRequest.data = data;
            // Set request params
            request.setTag(tag);
            // Notify request start
            onRequest(requestCode);
            // Check if should mock
            if (request.isMock()) {
                // Mock responses are delivered synchronously, before doRequest returns, and never
                // reach the request queue.
                onResponse(requestCode, url, data, request.getMockResponse());
            } else {
                mVolleySingleton.addToRequestQueue(request);
            }
        }
    }

    public void retryRequests() {
        // doRequest on an existing code adds no entry, so the size stays fixed during the loop;
        // with code 1 DONE and code 2 ERROR, only code 2 is re-sent and set back to START.
        for (int i = 0; i < mRequestsStatuses.size(); i++) {
            int requestCode = mRequestsStatuses.keyAt(i);
            CacheRequest cacheRequest = mRequestsStatuses.get(requestCode);
            if (cacheRequest.status == Status.ERROR) {
                doRequest(requestCode, cacheRequest.url,
                        cacheRequest.data);
            }
        }
    }

    public void finishRequest(int requestCode, Status status) {
        CacheRequest cacheRequest = mRequestsStatuses.get(requestCode);
        // Codes never sent through doRequest are ignored.
        if (cacheRequest != null) {
            cacheRequest.status = status;
            mRequestsStatuses.put(requestCode, cacheRequest);
        }
    }

    private void cancelRequests() {
        // The filter matches requests tagged with this class's tag; each matching BaseRequest is
        // reported to onCancel with its code before it is cancelled.
        mVolleySingleton.getRequestQueue().cancelAll(
                new RequestQueue.RequestFilter() {
                    @Override public boolean apply(Request<?> request) {
                        boolean isSameTag = getTag().equals(request.getTag());
                        if (isSameTag && request instanceof BaseRequest)
                            onCancel(((BaseRequest) request).getRequestCode());
                        return isSameTag;
                    }

                });
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void onCancel(int requestCode) {

    }

    public boolean isFinished(int requestCode) {
        boolean result;
        try {
            // A code never requested gives null from the SparseArray; the resulting exception is
            // caught and reported as not finished.
            Status status = mRequestsStatuses.get(requestCode).status;
            result = (status == Status.DONE || status == Status.ERROR);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Last url, data and status recorded for one request code.
     */
    private static class CacheRequest {
        Status status;
        String[] url;
        Object data;
        int code;
    }
}
