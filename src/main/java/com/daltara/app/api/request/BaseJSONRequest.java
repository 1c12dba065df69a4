/*
 * Volley JSON request used for every API call. It sets a fixed retry policy and the API headers
 * when it is built, and it parses response bodies as JSON objects. An empty body counts as a
 * success with a null JSONObject, while a body that cannot be decoded or parsed becomes a
 * ParseError result.
 */
package com.daltara.app.api.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.daltara.app.MyApplication;
import com.daltara.app.R;
import com.daltara.app.utils.Prefs;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJSONRequest extends JsonRequest<JSONObject> {
    private static final String TAG = BaseJSONRequest.class.getSimpleName();
    private final Map<String, String> headers;

    public BaseJSONRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
        // 15-second timeout, one retry and a backoff multiplier of 1, so the retry keeps the same
        // 15 s timeout, giving at most two attempts.
        this.setRetryPolicy(new DefaultRetryPolicy(
                15000, 1, 1f));

        headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("X-Api-Ver", "1");
        // Header values are read once, at construction, so a changed key or country only applies
        // to requests built afterward.
        headers.put("X-Api-Key", Prefs.getStringProperty(MyApplication.getInstance().getApplicationContext(), R.string.key_api_key));
        headers.put("X-Country", MyApplication.getInstance().getCountry().name());

    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result;
        try {
            String jsonString =
                    new String(response.data, "UTF-8");
            JSONObject jsonObject = null;
            // An empty body, as with a 204 response, would fail JSONObject parsing, so it is
            // passed on as null, and success listeners must accept null.
            if (!jsonString.isEmpty()){
                jsonObject = new JSONObject(jsonString);
            }
            result = Response.success(jsonObject,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }

        return result;
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    /**
     * Only takes effect if called before the queue sends the request, since getHeaders returns
     * this same map.
     */
    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }
}
