/*
 * Holds one token set by the constructor. @Expose keeps the token when Gson is configured to
 * exclude unexposed fields.
 */
package com.daltara.app.model.json;

import com.google.gson.annotations.Expose;

public class PushToken {

    @Expose
    private String pushToken;

    public PushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getPushToken() {
        return pushToken;
    }

}
