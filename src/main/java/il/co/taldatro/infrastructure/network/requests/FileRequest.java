/*
 * Requests a URL through Volley and passes the listener the response body as a string, with Volley
 * cache entries built from the response headers.
 */
package il.co.taldatro.infrastructure.network.requests;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Fetches a file, such as an HTML page, and delivers its body as text.
 */
public class FileRequest extends BaseRequest<String> {

    public FileRequest(Context context, int method, int requestCode, String url, Response.Listener<String> listener) {
        super(context, method, requestCode, url, false, listener);
    }

    public static FileRequest get(Context context, int requestCode, String url, Response.Listener<String> listener) {
        return new FileRequest(context, Request.Method.GET, requestCode, url, listener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            // The charset comes from the Content-Type header, or UTF-8 when the header names none;
            // a charset name the platform does not support falls back to its default charset
            // below.
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }
}
