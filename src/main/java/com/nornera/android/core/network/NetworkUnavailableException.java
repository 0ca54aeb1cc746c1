/*
 * Signals that the network could not be reached, always with the fixed text "Network unavailable",
 * optionally wrapping the exception that caused it.
 */
package com.nornera.android.core.network;

/**
 * Exception class for communication requests.
 */
public class NetworkUnavailableException extends UrlException
{
    private static final long serialVersionUID2 = -2297605162404293021L;

    public NetworkUnavailableException(Exception e)
    {
        super("Network unavailable", e);
    }

    public NetworkUnavailableException()
    {
        super("Network unavailable");
    }
}
