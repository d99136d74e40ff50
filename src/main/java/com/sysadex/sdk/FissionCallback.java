/*
 * Handlers call onFailed with code -1 when a reply can't be parsed, as FissionResponseTest shows.
 */
package com.sysadex.sdk;

/**
 * The result of a fission server request: the parsed bean, or an error code and message.
 */
public interface FissionCallback {
    void onSuccess(Object data);

    void onFailed(int code, String msg);
}
