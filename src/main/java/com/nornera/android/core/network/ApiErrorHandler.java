package com.nornera.android.core.network;

/**
 * Turns an API error string of a response body (e.g. "auth.expired") into an exception.
 */
public interface ApiErrorHandler
{
    /**
     * @param errorCode the first part of the error key, e.g. "auth" for "auth.expired#detail".
     */
    boolean handles(String errorCode);

    /**
     * @param errorKey the error without its detail, e.g. "auth.expired".
     */
    void handle(String errorKey) throws CommunicationException;
}
