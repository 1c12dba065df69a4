/*
 * Error listener whose callback does nothing, so every Volley error it receives is ignored.
 */
package com.daltara.app.api.response;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ZServerErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
