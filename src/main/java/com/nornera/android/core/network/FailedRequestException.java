/*
 * Signals a failed communication request; each constructor only forwards its arguments to
 * UrlException, and only the three-argument form records a url and appends it to the message.
 */
package com.nornera.android.core.network;

/**
 * Exception class for communication requests.
 */
public class FailedRequestException extends UrlException
{
    private static final long serialVersionUID3 = 923300603468629418L;

    public FailedRequestException()
    {
        super();
    }

    public FailedRequestException(String message)
    {
        super(message);
    }

    @SuppressWarnings({"SameParameterValue", "RedundantSuppression"})
    public FailedRequestException(String message, String url, Throwable cause)
    {
        super(message, url, cause);
    }
}
