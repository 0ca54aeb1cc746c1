/*
 * Produces the view manager for display ads. build wraps the AdView given at construction in a
 * manager that claims only the display content type, loads the ad into the view and relays the
 * view's events to the manager's listener. notifyReady resumes the view and release destroys it,
 * so the same AdView passes through load, resume and destroy under the manager's control.
 */
package com.nornera.android.ads;

import com.nornera.android.ads.core.AdContentLoader;
import com.nornera.android.ads.core.AdViewManager;
import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.core.annotations.ApiAccess;

/**
 * Builds the view manager of an AdManager for the ad it received. This one shows display ads in the
 * app's AdView; NativeAdBuilder binds native ads to the app's views.
 */
@ApiAccess
public class AdViewManagerBuilder
{
    private final AdView adView;
    protected BaseAd ad;

    public AdViewManagerBuilder(AdView adView)
    {
        this.adView = adView;
    }

    public AdViewManagerBuilder forAd(BaseAd ad)
    {
        this.ad = ad;
        return this;
    }

    public AdViewManager build()
    {
        return new DisplayAdViewManager(adView);
    }

    private static class DisplayAdViewManager extends AdViewManager
    {
        private final AdView adView;

        DisplayAdViewManager(AdView adView)
        {
            this.adView = adView;
        }

        @Override
        public boolean supports(String adContentType)
        {
            return "display".equals(adContentType);
        }

        @Override
        public void bind(BaseAd ad, final Listener listener)
        {
            // Each content event becomes the matching listener call; the loaded event also hands
            // over the AdView itself as the ready view.
            adView.loadFrom(ad, new AdContentLoader.AdContentCallbacks()
            {
                @Override
                public boolean canTrackViewability(BaseAd ad)
                {
                    // Viewability is tracked only when the listener says the ad is viewable.
                    return listener.isAdViewable(ad);
                }

                @Override
                public void onAdLoaded(BaseAd ad)
                {
                    listener.onAdViewReady(ad, adView);
                }

                @Override
                public void onLeftApplication()
                {
                    listener.onLeftApplication();
                }

                @Override
                public void onAdError(AdError error)
                {
                    listener.onAdError(error);
                }
            });
        }

        @Override
        public void notifyReady()
        {
            adView.resume();
        }

        @Override
        public void release()
        {
            // destroy drops the view's renderer and children, so the AdView shows nothing after
            // release.
            adView.destroy();
        }

    }
}
