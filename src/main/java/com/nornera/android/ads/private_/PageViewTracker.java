/*
 * Sends all of an ad's page-view registration URLs in one requestAll call. On success it reports
 * the view duration to the shared AdEventListener; otherwise it reports a page-view error.
 * reportViewDuration only tells the listener about a page load and sends no request. Collaborators
 * come from AdsServiceLocator at construction. Only the ad is saved to and restored from a Bundle,
 * and only the ad takes part in equality.
 */
package com.nornera.android.ads.private_;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.ads.core.AdErrorReporter;
import com.nornera.android.ads.core.AdsRequester;
import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.network.Callback;
import com.nornera.android.core.network.CommunicationException;
import com.nornera.android.core.network.WrappedException;

/**
 * Registers the ad page visualization and its duration.
 */
public class PageViewTracker {

    /**
     * The only per-instance state: it is saved, restored, compared and hashed.
     */
    private BaseAd ad;

    private AdsRequester urlRequester;

    private AdEventListener pageViewReporter;

    private Logger logger;

    private static final String TAG = LogTags.getTag(PageViewTracker.class);

    public PageViewTracker(BaseAd ad) {
        this.ad = ad;
        this.logger = AdsServiceLocator.getLogger();
        this.pageViewReporter = AdsServiceLocator.getAdEventListener();
        this.urlRequester = AdsServiceLocator.getRequester();
    }

    /**
     * Send the request for register pageView registered by the ad response
     * with no success or error callback
     */
    public void registerPageView(long viewDuration) {
        // Fire-and-forget form; outcomes still reach the event listener.
        registerPageView(viewDuration, null);
    }

    /**
     * Send the request for register pageView provided by the ad response
     */
    public void registerPageView(final long viewDuration,
            @Nullable final Callback<Void> callback) {
        // Anything thrown synchronously, including by the listener, is logged and passed to the
        // callback wrapped in a WrappedException.
        try {
            // An ad without page-view URLs is reported as a page view error, and nothing is sent.
            if (ad.getRegisterPageViewUrls() == null) {
                CommunicationException exception =
                        new CommunicationException("Ad has no registration URLs");
                pageViewReporter.onPageViewError(ad, exception);
                if (callback != null) {
                    callback.onError(exception);
                }
                return;
            }

            // Sends all URLs together; success reports a page view with the view duration.
            urlRequester.requestAll(ad.getRegisterPageViewUrls(),
                    new Callback<Void>() {
                        @Override public void onSuccess(Void response) {
                            // viewDuration is handed over unchanged from the caller.
                            pageViewReporter.onPageView(ad, viewDuration);
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        }

                        @Override public void onError(CommunicationException exception) {
                            // Only WrappedException errors are logged; every error reaches the
                            // listener and the callback.
                            if (exception instanceof WrappedException) {
                                logger.logError(TAG, exception, AdErrorReporter.DEFAULT);
                            }
                            pageViewReporter.onPageViewError(ad, exception);
                            if (callback != null) {
                                callback.onError(exception);
                            }
                        }
                    });
        } catch (Throwable exception) {
            logger.logError(TAG, exception, AdErrorReporter.DEFAULT);
            if (callback != null) {
                callback.onError(new WrappedException(exception));
            }
        }
    }

    /**
     * Reports the duration as a page load; no request is sent.
     */
    public void reportViewDuration(long viewDuration) {
        pageViewReporter.onPageLoad(ad, viewDuration);
    }

    public void saveState(@NonNull Bundle out) {
        // Uses the "Advertisement" key, the same one AdClickTracker uses.
        out.putSerializable("Advertisement", ad);
    }

    public void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("Advertisement")) {
                // A stored value that reads back as null is assigned as it is.
                ad = (BaseAd) savedInstanceState.getSerializable("Advertisement");
            }
        }
    }

    /**
     * Two trackers are equal when their ads are equal or both null.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PageViewTracker that = (PageViewTracker) o;

        if (ad != null ? !ad.equals(that.ad) : that.ad != null) return false;

        return true;
    }

    @Override public int hashCode() {
        return ad != null ? ad.hashCode() : 0;
    }

    @Override public String toString() {
        return "{ad: " + ad + "}";
    }
}
