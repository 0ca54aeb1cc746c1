/*
 * Receives a full-screen ad view's lifecycle events as overridable methods. Every event except
 * leaving the application passes the view it concerns, so one listener can serve several views.
 */
package com.nornera.android.ads.fullscreen;

import com.nornera.android.ads.AdError;

/**
 * What a FullscreenAdView reports. All callbacks are no-ops, so a listener overrides only the
 * events it needs.
 */
public class FullscreenAdListener
{
    public void onAdViewLoaded(FullscreenAdView adView)
    {
    }

    public void onAdViewError(FullscreenAdView adView, AdError error)
    {
    }

    public void onAdViewClosed(FullscreenAdView adView)
    {
    }

    public void onAdViewClicked(FullscreenAdView adView)
    {
    }

    public void onAdViewLeftApplication()
    {
    }

    public void onAdViewCompleted(FullscreenAdView adView)
    {
    }
}
