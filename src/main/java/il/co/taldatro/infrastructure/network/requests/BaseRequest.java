/*
 * Volley request base that sends each outcome to two optional receivers: the context, when it
 * implements NetworkHandler, and a plain listener. On success the handler gets onResponse and then
 * onComplete with DONE, before the listener runs. On failure the handler gets onError with null
 * params and body, then onComplete with ERROR, before the error listener runs. Every request gets
 * a 5000 ms timeout with no retries.
 */
package il.co.taldatro.infrastructure.network.requests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import il.co.taldatro.infrastructure.acivities.NetworkActivity;
import il.co.taldatro.infrastructure.interfaces.NetworkHandler;

public abstract class BaseRequest<T> extends Request<T> {

    protected final Context mContext;
    protected int mRequestCode;
    private Response.Listener<T> mListener;
    protected Response.ErrorListener mErrorListener;
    protected final boolean mInBackground;

    /**
     * These stay false and null unless a subclass sets them; isMock and getMockResponse only read
     * them.
     */
    protected boolean mIsMock = false;
    protected T mMockResponse;

    protected NetworkHandler mNetworkHandler;

    public BaseRequest(Context context, int method, int requestCode, String url, boolean inBackground, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Volley's own error listener is null because errors reach the receivers through the
        // deliverError override below.
        super(method, url, null);

        // Any other context still works, but it gets no handler callbacks.
        if (context instanceof NetworkHandler) {
            mNetworkHandler = (NetworkHandler)context;
        }

        mContext = context;
        mRequestCode = requestCode;
        mInBackground = inBackground;
        mListener = listener;
        mErrorListener = errorListener;

        // Volley's DefaultRetryPolicy: 5000 ms initial timeout, 0 retries, backoff multiplier 1.
        setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
    }

    public BaseRequest(Context context, int method, int requestCode, String url, boolean inBackground, Response.Listener<T> listener) {
        this(context, method, requestCode, url, inBackground, listener, null);
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public boolean inBackground() {
        return mInBackground;
    }

    @Override
    protected void deliverResponse(T response) {
        if (mNetworkHandler != null) {
            mNetworkHandler.onResponse(mRequestCode, response);
            mNetworkHandler.onComplete(mRequestCode, NetworkActivity.Status.DONE);
        }

        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    public void deliverError(VolleyError error) {
        if (mNetworkHandler != null) {
            mNetworkHandler.onError(mRequestCode, error, null, null);
            mNetworkHandler.onComplete(mRequestCode, NetworkActivity.Status.ERROR);
        }

        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }

    public boolean isMock() {
        return mIsMock;
    }

    public T getMockResponse() {
        return mMockResponse;
    }
}
