/*
 * The handlers in FissionResponseTest turn each of these two calls into a FissionCallback result.
 */
package com.sysadex.sdk.http;

/**
 * Receives a fission server reply: its body text, or a network error code.
 */
public interface HttpResponseHandler {
    void onResponse(String response);

    void onNetworkError(int errorCode);
}
