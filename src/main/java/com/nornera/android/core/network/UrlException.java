/*
 * Communication error that can record the url a request went to, building its message from plain
 * text, an HTTP status or a caught exception. Constructors given a url store it in the field and
 * add it to the message. The message-and-cause constructor copies the url from a wrapped
 * UrlException. The two private formatters append " from url ..." only when the path is non-empty
 * and parses as a URI; a path that fails to parse is left out of the message but still stored in
 * the field.
 */
package com.nornera.android.core.network;

import android.util.Log;

import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.util.Validator;

import java.net.URI;

public class UrlException extends CommunicationException
{
    private static final String TAG = "v";

    private static final long serialVersionUID = -610463004549476026L;

    private String url;

    UrlException()
    {
        super();
    }

    public UrlException(String message)
    {
        super(message);
    }

    @SuppressWarnings("SameParameterValue")
    UrlException(String message, String url, Throwable throwable)
    {
        super(message + " at url " + url, throwable); // NON-NLS
        this.url = url;
    }

    public UrlException(String message, String url)
    {
        super(message + " at url " + url);
        this.url = url;
    }

    public UrlException(String message, Throwable e)
    {
        super(message, e);

        // Carries the url up from a nested UrlException so a wrapper still reports where the
        // request went.
        if (e instanceof UrlException)
        {
            this.url = ((UrlException) e).getUrl();
        }
    }

    public UrlException(Exception e, String url)
    {
        super(formatExceptionMessage(e, url), e);
        this.url = url;
    }

    public UrlException(String status, int responseCode, String url)
    {
        super(formatStatusMessage(status, responseCode, url));

        this.url = url;
    }

    private static String formatStatusMessage(String status, int responseCode, String path)
    {
        String message;

        // Example: status "Not Found", code 404 and path "/a" give "404 Not Found from url /a"; an
        // empty path gives just "404 Not Found".
        message = responseCode + " " + status;

        if (!Validator.isNullOrEmpty(path))
        {
            URI uri;

            try
            {
                uri = new URI(path);
                message += " from url " + uri;
            }
            catch (Exception ignored)
            {
                // An invalid url is left out of the message
            }
        }
        return message;
    }

    private static String formatExceptionMessage(Exception e, String path)
    {
        String message;
        URI uri;
        message = CommunicationException.getErrorMessage(e);

        if (!Validator.isNullOrEmpty(path))
        {
            try
            {
                uri = new URI(path);
                message += " from url " + uri;
            }
            catch (Exception ex)
            {
                // An unparseable path is only logged, and only when SDK logging is on; the message
                // keeps just the error text.
                if (SdkConfig.isLoggingEnabled()) {
                    Log.w(TAG, ex);
                }
            }
        }

        return message;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String path)
    {
        this.url = path;
    }
}
