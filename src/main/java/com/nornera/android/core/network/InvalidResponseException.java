/*
 * Signals an invalid response; both constructors forward to UrlException, and the two-argument
 * form keeps the url of a wrapped UrlException cause.
 */
package com.nornera.android.core.network;

/**
 * Exception class for communication requests.
 */
public class InvalidResponseException extends UrlException
{
    private static final long serialVersionUID4 = 915567341777724937L;

    public InvalidResponseException(String message)
    {
        super(message);
    }

    public InvalidResponseException(String message, Throwable throwable)
    {
        super(message, throwable);
    }
}
