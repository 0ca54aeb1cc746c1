/*
 * Full-screen ad view on a translucent black background with closing enabled. loadAd hands the ad
 * to the inherited loadFrom with callbacks that forward each content event to the current
 * FullscreenAdListener. Once the ad loads, the view is registered with its viewability monitor,
 * and destroy releases that monitor before the base teardown.
 */
package com.nornera.android.ads.fullscreen;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdContentLoader;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.ads.private_.AdViewabilityMonitor;

public class FullscreenAdView extends AdContentView
{
    /**
     * Starts as an anonymous listener with no overrides, so events that arrive before
     * setAdListener reach the base methods rather than a null reference.
     */
    private FullscreenAdListener adListener = new FullscreenAdListener()
    {
    };
    @VisibleForTesting
    protected AdViewabilityMonitor viewabilityTracker;

    public FullscreenAdView(Context context)
    {
        super(context);
        setBackgroundResource(R.color.ilm_black_translucent);
        setCloseEnabled(true);
        viewabilityTracker = new AdViewabilityMonitor();
    }

    public void loadAd(BaseAd baseAd)
    {
        // The callbacks read adListener when each event fires, so a listener swapped in later, as
        // FullscreenAdFragment does, receives the events that follow.
        loadFrom(baseAd, new AdContentLoader.AdContentCallbacks()
        {
            @Override
            public boolean canTrackViewability(BaseAd ad)
            {
                // Viewability checks are delegated to the monitor for the given ad.
                return viewabilityTracker.isAdViewable(ad);
            }

            @Override
            public void onAdClicked()
            {
                adListener.onAdViewClicked(FullscreenAdView.this);
            }

            @Override
            public void onAdLoaded(BaseAd baseAd)
            {
                // Tracking is registered before the listener hears of the load.
                viewabilityTracker.trackAd(baseAd, FullscreenAdView.this);
                adListener.onAdViewLoaded(FullscreenAdView.this);
            }

            @Override
            public void onLeftApplication()
            {
                adListener.onAdViewLeftApplication();
            }

            @Override
            public void onAdClosed()
            {
                adListener.onAdViewClosed(FullscreenAdView.this);
            }

            @Override
            public void onAdCompleted()
            {
                adListener.onAdViewCompleted(FullscreenAdView.this);
            }

            @Override
            public void onAdError(AdError error)
            {
                adListener.onAdViewError(FullscreenAdView.this, error);
            }
        });
    }

    public void setAdListener(FullscreenAdListener adViewListener)
    {
        adListener = adViewListener;
    }

    @VisibleForTesting
    protected FullscreenAdListener getInterstitialAdViewListener()
    {
        return adListener;
    }

    @VisibleForTesting
    protected AdViewabilityMonitor getViewabilityTracker()
    {
        return viewabilityTracker;
    }

    @VisibleForTesting
    protected void setViewabilityTracker(AdViewabilityMonitor viewabilityTracker)
    {
        this.viewabilityTracker = viewabilityTracker;
    }

    @Override
    public void destroy()
    {
        // Released first so the monitor stops before the view is torn down.
        viewabilityTracker.release();
        super.destroy();
    }
}
