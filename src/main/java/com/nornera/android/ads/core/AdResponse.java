/*
 * Pairs the parsed ad with the directions for the next request; both are fixed once built.
 */
package com.nornera.android.ads.core;

import com.nornera.android.ads.models.BaseAd;

/**
 * The answer to an ad request: the ad, and the server's directions for the next request, each of
 * which may be missing.
 */
public class AdResponse
{
    /**
     * Null when the answer had no ad object.
     */
    private final BaseAd ad;
    /**
     * Null when the answer had no activity object.
     */
    private final ActivityReading activity;

    public AdResponse(BaseAd ad, ActivityReading activity)
    {
        this.ad = ad;
        this.activity = activity;
    }

    public BaseAd getAd()
    {
        return ad;
    }

    public ActivityReading getActivity()
    {
        return activity;
    }
}
