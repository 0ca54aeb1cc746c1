package com.nornera.android.mediation.google;

import com.nornera.android.ads.AdError;

import org.junit.Test;

import static com.google.android.gms.ads.AdRequest.ERROR_CODE_INTERNAL_ERROR;
import static com.google.android.gms.ads.AdRequest.ERROR_CODE_INVALID_REQUEST;
import static com.google.android.gms.ads.AdRequest.ERROR_CODE_NETWORK_ERROR;
import static com.google.android.gms.ads.AdRequest.ERROR_CODE_NO_FILL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The rules the adapters rest on: the host's error code for each SDK error, and the ad unit id
 * read from the server parameter.
 */
public class UtilsTest
{
    @Test
    public void eachAdErrorMapsToTheHostsErrorCode()
    {
        AdError[] errors = {AdError.NO_FILL, AdError.NETWORK_ERROR, AdError.TIMEOUT, AdError.INVALID_REQUEST,
                AdError.INVALID_RESOURCE, AdError.INVALID_SDK_VERSION, AdError.INTERNAL_ERROR};
        int[] codes = {ERROR_CODE_NO_FILL, ERROR_CODE_NETWORK_ERROR, ERROR_CODE_NETWORK_ERROR, ERROR_CODE_INVALID_REQUEST,
                ERROR_CODE_INTERNAL_ERROR, ERROR_CODE_INTERNAL_ERROR, ERROR_CODE_INTERNAL_ERROR};
        assertEquals("every AdError is listed", AdError.values().length, errors.length);
        for (int i = 0; i < errors.length; i++)
        {
            assertEquals(errors[i].name(), codes[i], Utils.adErrorToAdMobError(errors[i]));
        }
    }

    @Test
    public void theAdUnitIdFollowsTheAppIdInTheParameter()
    {
        assertEquals("unit-1", Utils.getAdUnitId("app-key:unit-1"));
        assertEquals("unit-1", Utils.getAdUnitId(" app-key : unit-1 "));
        assertNull(Utils.getAdUnitId("app-key"));
        assertNull(Utils.getAdUnitId("app-key:"));
        assertNull(Utils.getAdUnitId(null));
    }
}
