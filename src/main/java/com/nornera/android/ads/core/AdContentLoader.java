/*
 * Groups the callback type through which content views report ad events; the class itself is never
 * instantiated.
 */
package com.nornera.android.ads.core;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.models.BaseAd;

/**
 * Loads an ad's content into an AdContentView and reports what happens to it.
 */
public final class AdContentLoader
{
    private AdContentLoader()
    {
    }

    /**
     * All callbacks are no-ops, so a listener overrides only the events it needs.
     */
    public static class AdContentCallbacks
    {
        /**
         * By default the ad is not tracked for viewability; a listener must override this to allow
         * it.
         */
        public boolean canTrackViewability(BaseAd ad)
        {
            return false;
        }

        public void onAdLoaded(BaseAd ad)
        {
        }

        public void onAdError(AdError error)
        {
        }

        public void onAdClicked()
        {
        }

        public void onLeftApplication()
        {
        }

        public void onAdClosed()
        {
        }

        /** A video ad played to its end. */
        public void onAdCompleted()
        {
        }
    }
}
