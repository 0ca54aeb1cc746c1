package com.nornera.android.core.network;

/**
 * Callbacks of a request.
 */
@SuppressWarnings("unused")
public interface RequestCallback
{
    /** Stops the periodic config fetch and clears the stored config. */
    void reset();

    /**
     * Callback invoked when the request fails.
     *
     * @param e The response throwable.
     * @param callback The original callback.
     */
    void onFailure(Throwable e, Callback<byte[]> callback);

    /**
     * Starts the periodic config fetch; returns false if it is already running.
     *
     * @param callback The original callback.
     */
    boolean fetchConfig(Callback<byte[]> callback);
}
