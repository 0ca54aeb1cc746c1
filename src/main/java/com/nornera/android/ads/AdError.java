/*
 * Maps a failure to the ad error the app is told. fromThrowable unwraps one WrappedException
 * layer, then tests types in order: an AdvertisementException keeps its own error, then come
 * timeout, network and parse failures, and anything else is an internal error.
 */
package com.nornera.android.ads;

import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.network.NetworkUnavailableException;
import com.nornera.android.core.network.SerializationException;
import com.nornera.android.core.network.WrappedException;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Why an ad could not be loaded or shown.
 */
@ApiAccess
public enum AdError
{
    /** The server has no ad for the request. */
    NO_FILL,
    /** The server could not be reached. */
    NETWORK_ERROR,
    /** No answer came within the request timeout. */
    TIMEOUT,
    /** The request or the call is not valid. */
    INVALID_REQUEST,
    /** The ad received is not valid. */
    INVALID_RESOURCE,
    /** The Android version is not supported. */
    INVALID_SDK_VERSION,
    /** The SDK failed. */
    INTERNAL_ERROR;

    public static AdError fromThrowable(Throwable throwable)
    {
        // Only one layer is unwrapped, and only when a cause exists.
        if (throwable instanceof WrappedException && throwable.getCause() != null)
        {
            throwable = throwable.getCause();
        }
        if (throwable instanceof AdvertisementException)
        {
            return ((AdvertisementException) throwable).getError();
        }
        if (throwable instanceof TimeoutException)
        {
            return TIMEOUT;
        }
        // A java.net.SocketTimeoutException is an IOException, not a concurrent TimeoutException,
        // so it maps to NETWORK_ERROR rather than TIMEOUT.
        if (throwable instanceof NetworkUnavailableException || throwable instanceof IOException)
        {
            return NETWORK_ERROR;
        }
        // JSON and serialization failures mean the received ad could not be read.
        if (throwable instanceof org.json.JSONException || throwable instanceof SerializationException)
        {
            return INVALID_RESOURCE;
        }
        return INTERNAL_ERROR;
    }
}
