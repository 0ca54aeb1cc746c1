package com.nornera.android.core.network;

/**
 * Callbacks of a request.
 */
@SuppressWarnings("unused")
public interface RequestCallback
{
    /** Callback invoked when the request has started. */
    void onStart();

    /**
     * Callback invoked when the request fails.
     *
     * @param e The response throwable.
     * @param callback The original callback.
     */
    void onFailure(Throwable e, Callback<byte[]> callback);

    /**
     * Callback invoked after the request's response is received.
     *
     * @param callback The original callback.
     */
    boolean handleResponse(Callback<byte[]> callback);
}
