/*
 * Sends the ad's register-click request and, later, a back-to-application request that carries the
 * time since the click. Each outcome goes to the shared AdEventListener and to an optional caller
 * callback. registerClick must come first, because it stamps lastClickTimestamp.
 * registerBackToApplication refuses to send anything while that stamp is zero. The logger,
 * listener and requester are taken from AdsServiceLocator at construction. saveState and
 * restoreState carry the ad, the URLs and the stamp, so a recreated screen can still report its
 * return.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.core.AdClickUrl;
import com.nornera.android.ads.core.AdErrorReporter;
import com.nornera.android.ads.core.AdsRequester;
import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.network.Callback;
import com.nornera.android.core.network.CommunicationException;
import com.nornera.android.core.network.WrappedException;

/**
 * Registers the ad clicks and tracks the back to application for
 * one Ad UI.
 */
public class AdClickTracker {

    private static final String TAG = LogTags.getTag(AdClickTracker.class);

    private AdClickUrl clickUrls;

    private BaseAd ad;

    /**
     * SystemClock.elapsedRealtime() in ms at the last registerClick attempt; 0 means no click has
     * been attempted yet.
     */
    @VisibleForTesting long lastClickTimestamp;

    private AdsRequester urlRequester;

    private AdEventListener clickReporter;

    private Logger logger;

    public AdClickTracker(BaseAd ad, AdClickUrl clickUrls) {
        this.ad = ad;
        this.clickUrls = clickUrls;
        this.logger = AdsServiceLocator.getLogger();
        this.clickReporter = AdsServiceLocator.getAdEventListener();
        this.urlRequester = AdsServiceLocator.getRequester();
    }

    /**
     * Send the request for register click provided by the ad response
     * with no success or error callback
     */
    public void registerClick(Context context) {
        // Fire-and-forget form; outcomes still reach the event listener.
        registerClick(context, null);
    }

    /**
     * Send the request for register click provided by the ad response
     */

    @VisibleForTesting
    public void registerClick(Context context,
            @Nullable final Callback<Void> callback) {

        // Anything thrown synchronously is logged and handed to the callback wrapped in a
        // WrappedException. In that case the listener's onClickError is not called.
        try {
            // Stamped before the request, so a click whose request fails or throws still enables
            // back-to-app tracking.
            lastClickTimestamp = SystemClock.elapsedRealtime();
            urlRequester.request(ad.getRegisterClickUrl(), new Callback<Void>() {
                @Override public void onSuccess(Void response) {
                    // The listener gets the time provider's current time, not the elapsedRealtime
                    // stamp.
                    clickReporter.onClick(ad, AdsServiceLocator.getTimeProvider().getCurrentTime());
                    if (callback != null) {
                        callback.onSuccess(null);
                    }

                }

                @Override public void onError(CommunicationException exception) {
                    // Only WrappedException errors are logged, but every error goes to the
                    // listener and the callback.
                    if (exception instanceof WrappedException) {
                        logger.logError(TAG, exception, AdErrorReporter.DEFAULT);
                    }
                    clickReporter.onClickError(ad, exception);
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
     * Send the request for register back to the application provided by the ad response
     * with no success or error callback
     */
    public void registerBackToApplication(Context context) {
        // Fire-and-forget form; with no callback, a call made before any click does nothing at
        // all.
        registerBackToApplication(context, null);
    }

    /**
     * Send the request for register back to the application provided by the ad response
     */
    @VisibleForTesting
    public void registerBackToApplication(Context context,
            @Nullable final Callback<Void> callback) {
        try {
            // Without a prior click, only the callback hears about it: no request is sent and the
            // listener is not told.
            if (lastClickTimestamp == 0) {
                if (callback != null) {
                    callback.onError(new CommunicationException(
                            "Register a click before attempting to register backToApplication"));
                }
            } else {
                // For example, a click stamped at 10000 ms and a return at 25500 ms give 15500 ms,
                // which is sent to the requester.
                final long elapsedMillis = SystemClock.elapsedRealtime() - lastClickTimestamp;
                urlRequester.requestWithElapsedTime(ad.getBackToApplicationUrl(), elapsedMillis,
                        new Callback<Void>() {
                            @Override public void onSuccess(Void response) {
                                // The listener receives the same elapsed value that was sent with
                                // the request.
                                clickReporter.onBackToApp(ad, elapsedMillis);
                                if (callback != null) {
                                    callback.onSuccess(null);
                                }
                            }

                            @Override public void onError(CommunicationException exception) {
                                // As in registerClick, only wrapped errors are logged; every error
                                // reaches the listener and the callback.
                                if (exception instanceof WrappedException) {
                                    logger.logError(TAG, exception, AdErrorReporter.DEFAULT);
                                }
                                clickReporter.onBackToAppError(ad, exception);
                                if (callback != null) {
                                    callback.onError(exception);
                                }
                            }
                        });
            }

        } catch (Throwable exception) {
            // Synchronous failures skip onBackToAppError and reach only the log and the callback.
            logger.logError(TAG, exception, AdErrorReporter.DEFAULT);
            if (callback != null) {
                callback.onError(new WrappedException(exception));
            }
        }
    }


    @VisibleForTesting public AdClickUrl getClickUrls() {
        return clickUrls;
    }

    public void saveState(@NonNull Bundle out) {
        // Uses the key "Advertisement", the same one PageViewTracker uses for its ad.
        out.putSerializable("ClickedUrls", clickUrls);
        out.putSerializable("Advertisement", ad);
        out.putLong("LastClickTimestamp", lastClickTimestamp);
    }

    /**
     * Unlike AdClickHandler.restoreState, a stored value that reads back as null is assigned as it
     * is.
     */
    public void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("Advertisement")) {
                ad = (BaseAd) savedInstanceState.getSerializable("Advertisement");
            }
            if (savedInstanceState.containsKey("ClickedUrls")) {
                clickUrls = (AdClickUrl) savedInstanceState.getSerializable("ClickedUrls");
            }
            if (savedInstanceState.containsKey("LastClickTimestamp")) {
                // Restoring the stamp lets back-to-app be reported after the screen is recreated.
                lastClickTimestamp = savedInstanceState.getLong("LastClickTimestamp");
            }
        }
    }

    /**
     * Equality uses only the ad and the click URLs; the timestamp and the collaborators are
     * ignored, and hashCode matches.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdClickTracker adClickTracker = (AdClickTracker) o;

        if (ad != null ? !ad.equals(adClickTracker.ad) : adClickTracker.ad != null) return false;
        if (clickUrls != null ? !clickUrls.equals(adClickTracker.clickUrls)
                : adClickTracker.clickUrls != null) return false;

        return true;
    }

    @Override public int hashCode() {
        int result = clickUrls != null ? clickUrls.hashCode() : 0;
        result = 31 * result + (ad != null ? ad.hashCode() : 0);
        return result;
    }

    @Override public String toString() {
        return "{ad: " + ad + ", adClickUrls: " + getClickUrls() + "}";
    }
}
