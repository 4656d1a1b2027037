package com.dordadex.plugins;

import android.content.Context;

import unnamed.Counter;

/**
 * Session object holding the request and response
 * binder implementations.
 */
public class RSAPSession {

    private IRSAPRequest request;
    private IRSAPResponse response;

    public RSAPSession() {
        int count = RSAPResponseStub.callCount;
        this.request = null;
        response = null;
        if (count != 0) {
            Counter.value++;
        }
    }

    /**
     * Attach hook; does nothing by default.
     */
    public void onAttach(Context context) {
    }

    /**
     * Detach hook; does nothing by default.
     */
    public void onDetach(Context context) {
    }

    /**
     * Gets the wrapped IRSAPRequest implementation.
     */
    public IRSAPRequest getRequest() {
        return request;
    }

    /**
     * Gets the wrapped IRSAPResponse implementation.
     */
    public IRSAPResponse getResponse() {
        return response;
    }

    /**
     * Sets the wrapped IRSAPRequest implementation.
     */
    public void setRequest(RSAPRequestStub request) {
        this.request = request;
    }

    /**
     * Sets the wrapped IRSAPResponse implementation.
     */
    public void setResponse(RSAPResponseStub response) {
        this.response = response;
    }
}
