/*
 * Defines the SDK's ad exception, a CommunicationException that carries the AdError to report. It
 * also provides a shared ApiErrorHandler that converts ad server errors into this exception.
 * Constructors without an explicit AdError fall back to INVALID_RESOURCE.
 */
package com.nornera.android.ads.exception;

import com.nornera.android.ads.AdError;
import com.nornera.android.core.network.ApiErrorHandler;
import com.nornera.android.core.network.CommunicationException;

/**
 * An ad or an ad request that is not valid, or an error the ad server answered. It carries the
 * AdError the app is told.
 */
public class AdvertisementException extends CommunicationException
{
    /**
     * Turns the ad server's "ads.*" errors into an AdvertisementException: "ads.no_fill" is
     * NO_FILL, "ads.invalid_request" INVALID_REQUEST, any other INTERNAL_ERROR.
     */
    public static final ApiErrorHandler ERROR_HANDLER = new ApiErrorHandler()
    {
        @Override
        public boolean handles(String errorCode)
        {
            // Claims only the exact error code "ads"; any other code returns false.
            return "ads".equals(errorCode);
        }

        @Override
        public void handle(String errorKey) throws CommunicationException
        {
            AdError error;
            // The method never returns normally: known and unknown keys alike end in a throw, and
            // an unrecognised key such as "ads.timeout" becomes INTERNAL_ERROR.
            switch (errorKey)
            {
                case "ads.no_fill":
                    error = AdError.NO_FILL;
                    break;
                case "ads.invalid_request":
                    error = AdError.INVALID_REQUEST;
                    break;
                default:
                    error = AdError.INTERNAL_ERROR;
                    break;
            }
            throw new AdvertisementException(error, "Ad server error: " + errorKey);
        }
    };

    private final AdError error;

    /**
     * The constructors that take only a message default the error to INVALID_RESOURCE.
     */
    public AdvertisementException(String message)
    {
        this(AdError.INVALID_RESOURCE, message);
    }

    public AdvertisementException(String message, Throwable cause)
    {
        this(AdError.INVALID_RESOURCE, message, cause);
    }

    public AdvertisementException(AdError error, String message)
    {
        super(message);
        this.error = error;
    }

    public AdvertisementException(AdError error, String message, Throwable cause)
    {
        super(message, cause);
        this.error = error;
    }

    public AdError getError()
    {
        return error;
    }
}
