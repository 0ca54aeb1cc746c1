/*
 * Narrows AdvertisementException to request errors: it always reports INVALID_REQUEST and keeps
 * the cause.
 */
package com.nornera.android.ads.exception;

import com.nornera.android.ads.AdError;

/**
 * An ad request that is not valid.
 */
public class AdvertisementRequestException extends AdvertisementException
{
    public AdvertisementRequestException(String message, Throwable cause)
    {
        super(AdError.INVALID_REQUEST, message, cause);
    }
}
