/*
 * Defines the contract between an ad manager and the views that show its ads. A subclass says
 * which content types it can bind, binds one ad and reports back through a Listener, and is then
 * told when the bound ad was seen and when to let go.
 */
package com.nornera.android.ads.core;

import android.view.View;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.models.BaseAd;

/**
 * Binds the ads of an AdManager to a view: an AdView for display ads, the app's own views for
 * native ads.
 */
public abstract class AdViewManager
{
    public interface Listener
    {
        void onLeftApplication();

        boolean isAdViewable(BaseAd ad);

        void onAdViewReady(BaseAd ad, View view);

        void onAdError(AdError error);
    }

    /**
     * @param adContentType the content type of the next ad
     * @return whether this manager can bind it
     */
    public abstract boolean supports(String adContentType);

    /**
     * Binds the ad; the listener hears onAdViewReady once its view shows it, or onAdError.
     */
    public abstract void bind(BaseAd ad, Listener listener) throws Exception;

    /**
     * Called once the bound ad has been seen.
     */
    public abstract void notifyReady();

    /**
     * Ends the binding; the native implementation removes the click listeners that bind installed.
     */
    public abstract void release();
}
