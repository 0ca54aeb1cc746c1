/*
 * Base for renderers: loadAd passes the ad to the subclass's renderAd together with the hosting
 * view, and the notify and click methods report back through that view's current callbacks.
 * onDestroy drops the view reference, and after that those reports are skipped.
 */
package com.nornera.android.ads.core;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.ads.private_.AdLauncher;
import com.nornera.android.ads.private_.FullscreenAdFragment;

/**
 * Renders one kind of ad inside an AdContentView and reports load, error and click to the view's
 * callbacks.
 */
public abstract class AdViewController<T extends BaseAd>
{
    private AdContentView adContentView;

    public AdViewController(AdContentView adContentView)
    {
        this.adContentView = adContentView;
    }

    public AdContentView getAdContentView()
    {
        return adContentView;
    }

    public void loadAd(T ad)
    {
        renderAd(adContentView, ad);
    }

    protected abstract void renderAd(@NonNull AdContentView adContentView, @NonNull T ad);

    public void notifyAdLoaded(BaseAd ad)
    {
        // The check is needed because the view is dropped on destroy; a late load event from a
        // released renderer goes nowhere.
        if (adContentView != null)
        {
            adContentView.getCallbacks().onAdLoaded(ad);
        }
    }

    public void notifyAdError(AdError error)
    {
        if (adContentView != null)
        {
            adContentView.getCallbacks().onAdError(error);
        }
    }

    /**
     * The click is handled in the AdActivity, which registers it and opens its destination; the
     * app is left for it.
     */
    public void performAdClick(BaseAd ad, AdClickUrl clickUrl)
    {
        if (adContentView == null)
        {
            return;
        }
        AdContentLoader.AdContentCallbacks callbacks = adContentView.getCallbacks();
        // The click is reported before the launch check, so it counts even when nothing can be
        // opened.
        callbacks.onAdClicked();
        Context context = adContentView.getContext();
        AdLauncher launcher = FullscreenAdFragment.createLauncher(ad, clickUrl);
        if (launcher.canLaunch(context))
        {
            AdActivity.startActivity(context, launcher.createLaunchParams());
            // Leaving the app is reported only after startActivity returns; if it throws, the
            // exception propagates and this call is skipped.
            callbacks.onLeftApplication();
        }
    }

    /** The hosting screen resumed; a video starts or goes on playing. */
    public void onResume()
    {
    }

    /** The hosting screen paused; a video pauses. */
    public void onPause()
    {
    }

    public void onDestroy()
    {
        adContentView = null;
    }
}
