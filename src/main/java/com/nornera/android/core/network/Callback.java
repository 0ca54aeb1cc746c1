package com.nornera.android.core.network;

/**
 * Result hooks for an asynchronous request; a request reports through either onSuccess or onError.
 */
public interface Callback<G>
{
    /**
     * Hook called when the request succeeds
     *
     * @param value Value returned from successful request
     */
    void onSuccess(G value);

    /**
     * Hook called when the result is error exception
     *
     * @param error Error triggered by the request
     */
    void onError(CommunicationException error);
}
