/*
 * An exception type for the network layer that can also carry the server's JSON error body and
 * builds readable text for logs. getErrorMessage and getDetails both build on describe, which
 * yields "SimpleName: message". The static helpers accept any Exception or Throwable, so callers
 * need not check the type first. isReportable separates expected failures from the ones worth an
 * error report.
 */
package com.nornera.android.core.network;

import org.json.JSONObject;

/**
 * Base exception for communication requests and background work. A plain CommunicationException
 * is an expected failure (network, server error); unexpected errors travel as
 * {@link WrappedException} and are reportable.
 */
public class CommunicationException extends Exception
{
    private static final long serialVersionUID = 4302198236547741186L;

    /**
     * The JSON error body the server answered with, attached by {@link RequestConfig}.
     */
    private transient JSONObject response;

    public CommunicationException()
    {
        super();
    }

    public CommunicationException(String message)
    {
        super(message);
    }

    public CommunicationException(Throwable cause)
    {
        super(cause);
    }

    public CommunicationException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public void setResponse(JSONObject response)
    {
        this.response = response;
    }

    /**
     * The message, or the description of the cause when there is no message.
     */
    public String getErrorMessage()
    {
        if (getMessage() != null)
        {
            return getMessage();
        }
        // Example: with no message and a cause of new IOException("reset"), the result is
        // "IOException: reset". With neither a message nor a cause, it is this class's simple
        // name.
        return getCause() != null ? describe(getCause()) : getClass().getSimpleName();
    }

    /**
     * This exception and its chain of causes, for logs. Example: "UrlException: 500 Error caused
     * by IOException: reset".
     */
    public String getDetails()
    {
        StringBuilder details = new StringBuilder(describe(this));
        Throwable cause = getCause();
        while (cause != null && cause != cause.getCause())
        {
            details.append(" caused by ").append(describe(cause));
            cause = cause.getCause();
        }
        return details.toString();
    }

    /**
     * The class name and message of a throwable, e.g. "SocketTimeoutException: timeout".
     */
    public static String describe(Throwable throwable)
    {
        if (throwable == null)
        {
            return "null";
        }
        String message = throwable.getMessage();
        return throwable.getClass().getSimpleName() + (message != null ? ": " + message : "");
    }

    public static String getErrorMessage(Exception e)
    {
        if (e instanceof CommunicationException)
        {
            return ((CommunicationException) e).getErrorMessage();
        }
        // Any other exception gives its class name and message through describe.
        return describe(e);
    }

    /**
     * True for errors that are not expected communication failures: any throwable that is not a
     * CommunicationException, or a {@link WrappedException} carrying one.
     */
    public static boolean isReportable(Throwable throwable)
    {
        // Examples: null gives false, an IOException gives true, a plain CommunicationException
        // gives false, and a WrappedException gives true.
        return throwable != null
                && (!(throwable instanceof CommunicationException) || throwable instanceof WrappedException);
    }
}
