/*
 * Volley request that reads the response bytes as UTF-8 JSON into the given class with Gson, and
 * sends its body object's toString() as UTF-8 JSON. On failure it first tries to read the error
 * body as an ApiError, and it reports that case to the NetworkHandler as DONE rather than ERROR,
 * passing along the original params and body. Two static helpers find a request code among the
 * public fields of a Requests subclass and return that field's RequestMap or RequestMock
 * annotation.
 */
package il.co.taldatro.infrastructure.network.requests;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import il.co.taldatro.infrastructure.acivities.NetworkActivity;
import il.co.taldatro.infrastructure.models.ApiError;
import il.co.taldatro.infrastructure.network.RequestMap;
import il.co.taldatro.infrastructure.network.RequestMock;
import il.co.taldatro.infrastructure.network.Requests;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

public class GsonRequest<T> extends BaseRequest<T> {
    private final Gson mGson = new Gson();
    private final Class<T> mClass;
    /**
     * Sent through toString() in getBody, and handed back with mParams to onError.
     */
    protected final Object mRequestBody;
    private final String[] mParams;

    private static final String PROTOCOL_CHARSET = "utf-8";
    private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);
     protected GsonRequest(Context context, int method, int requestCode, String[] params, String url, Object body, Class<T> clazz, boolean inBackground, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(context, method, requestCode, url, inBackground, listener, errorListener);

        mClass = clazz;
        mRequestBody = body;
        mParams = params;
     }

    protected GsonRequest(Context context, int method, int requestCode, String[] params, String url, Object body, Class<T> clazz, boolean inBackground, Response.Listener<T> listener) {
        this(context, method, requestCode, params, url, body, clazz, inBackground, listener, null);
    }

    /**
     * Reads each public field statically as an Integer; the first whose value equals requestCode
     * wins. Its annotation may still be null if the field lacks one. A non-static field, or a null
     * value that fails to unbox, throws NullPointerException and is skipped.
     */
    protected static RequestMap getRequestMap(Class<? extends Requests> requests, int requestCode) {
        Field[] fields = requests.getFields();

        for (Field f : fields) {
            try {
                Integer code = (Integer)f.get(null);

                if (requestCode == code.intValue()) {
                    return f.getAnnotation(RequestMap.class);
                }
            }
            catch (NullPointerException | IllegalAccessException e) {
                // Do nothing
            }
        }

        return null;
    }

    /**
     * Same scan as getRequestMap, so a non-null result means the matching field carries the
     * RequestMock marker.
     */
    protected static RequestMock getMock(Class<? extends Requests> requests, int requestCode) {
        Field[] fields = requests.getFields();

        for (Field f : fields) {
            try {
                Integer code = (Integer) f.get(null);

                if (requestCode == code.intValue()) {
                    return f.getAnnotation(RequestMock.class);
                }
            } catch (NullPointerException | IllegalAccessException ignored) {
                // Do nothing
            }
         }

        return null;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        VolleyError error;

        try {
            String json = new String(volleyError.networkResponse.data);

            Gson gson = new Gson();
            error = gson.fromJson(json, ApiError.class);

            if (error == null) {
                error = super.parseNetworkError(volleyError);
            }
        } catch (Exception ignored) {
            error = super.parseNetworkError(volleyError);
        }

        return error;
    }

    @Override
     public void deliverError(VolleyError error) {
        if (mNetworkHandler != null) {
            mNetworkHandler.onError(mRequestCode, error, mParams, mRequestBody);
            // For example, a 400 reply with a JSON body decoded into ApiError gives DONE, while a
            // timeout with no body gives ERROR.
            mNetworkHandler.onComplete(mRequestCode, (error instanceof ApiError)?NetworkActivity.Status.DONE:NetworkActivity.Status.ERROR);
        }
        
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
     }
    
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> volleyResponse;

        try {
            String json = new String(response.data, "UTF-8");
            T object = mGson.fromJson(json, mClass);

            volleyResponse = Response.success(object, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            volleyResponse = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            volleyResponse = Response.error(new ParseError(e));
        }

        return volleyResponse;
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        byte[] ret = null;

        try {
            if (mRequestBody != null) {
                ret = mRequestBody.toString().getBytes(PROTOCOL_CHARSET);
            }
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, PROTOCOL_CHARSET);
        }

        return ret;
    }
}
