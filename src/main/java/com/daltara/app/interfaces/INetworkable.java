package com.daltara.app.interfaces;

import com.android.volley.Request;

/**
 * Interface for classes that provide a network request to be sent to the server
 *
 */
public interface INetworkable {

    /**
     * Returns a Volley request built from the proxy id and the given data.
     */
    public Request getRequest(int proxyId, String[] data, Object reqDataJSON);

}
