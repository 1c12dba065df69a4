/*
 * Receives network request outcomes. BaseRequest and GsonRequest call onResponse or onError, then
 * onComplete, using the request code.
 */
package il.co.taldatro.infrastructure.interfaces;

import com.android.volley.VolleyError;

import il.co.taldatro.infrastructure.acivities.NetworkActivity;

public interface NetworkHandler {
    <T> void onResponse(int requestCode, T response);
    <T> void onError(int requestCode, VolleyError volleyError, String[] params, T body);

    void onComplete(int requestCode, NetworkActivity.Status status);
}
