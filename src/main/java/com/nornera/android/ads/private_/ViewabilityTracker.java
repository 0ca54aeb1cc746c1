/*
 * Registers the ad's main viewability URL and its extra viewability URLs, each once. A per-URL
 * state map keeps repeated calls from resending. The map is seeded UNREGISTERED at construction.
 * registerUrl marks a URL REGISTERING before sending it, and the callbacks move it to REGISTERED
 * or FAILURE. As a result, a failed or unsent URL is retried on the next call, while a registered
 * or in-flight one is skipped. Only the main URL's outcome reaches the AdEventListener; extra URLs
 * only update the map.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.core.AdErrorReporter;
import com.nornera.android.ads.core.AdsRequester;
import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.network.Callback;
import com.nornera.android.core.network.CommunicationException;
import com.nornera.android.core.network.WrappedException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Registers the ad visualization and verifies its viewability for
 * one-time events.
 */
public class ViewabilityTracker {

    private static final String TAG = LogTags.getTag(ViewabilityTracker.class);

    private BaseAd ad;

    private AdsRequester urlRequester;

    private AdEventListener reporter;

    private Logger logger;

    /**
     * Keyed by URL; the value is that URL's registration state, and a key not in the map reads as
     * null.
     */
    @VisibleForTesting Map<String, RegistrationState> viewabilityStates;

    public ViewabilityTracker(@NonNull BaseAd ad) {
        this.ad = ad;
        this.logger = AdsServiceLocator.getLogger();
        this.reporter = AdsServiceLocator.getAdEventListener();
        this.urlRequester = AdsServiceLocator.getRequester();
        this.viewabilityStates = new HashMap<>();
        initStates();
    }

    private void initStates() {

        // The main URL goes in first; if the extra set repeats it, the same key is simply re-put
        // and tracked once.
        viewabilityStates.put(ad.getRegisterViewabilityUrl(),
                RegistrationState.UNREGISTERED);

        Set<String> urls = ad.getRegisterViewabilityUrls();
        // A null or empty extra set adds nothing, and null entries are skipped.
        if (urls != null && !urls.isEmpty()) {
            for (String url : urls) {
                if (url != null) {
                    viewabilityStates.put(url, RegistrationState.UNREGISTERED);
                }
            }
        }
    }

    /**
     * Send the request for register viewability provided by the ad response
     */
    public boolean registerViewability(Context context) {

        // Stays false unless the main URL's request is actually sent on this call.
        boolean success = false;

        try {
            final String url = ad.getRegisterViewabilityUrl();
            // registerUrl returns false when the main URL is already registered or in flight, so
            // the return value says whether its request was sent now.
            success = registerUrl(context, url, new Callback<Void>() {
                @Override public void onSuccess(Void response) {
                    viewabilityStates.put(url, RegistrationState.REGISTERED);
                    reporter
                            .onAdShown(ad, AdsServiceLocator.getTimeProvider().getCurrentTime());
                }

                @Override public void onError(CommunicationException exception) {
                    if (exception instanceof WrappedException) {
                        logger.logError(TAG, exception, AdErrorReporter.DEFAULT);
                    }
                    viewabilityStates.put(url, RegistrationState.FAILURE);
                    reporter.onAdFailed(ad, exception);
                }
            });

            // Every other tracked URL is tried too. The main URL is skipped by equals so it isn't
            // sent twice in one call, and null keys are skipped.
            for (final String otherUrl : viewabilityStates.keySet()) {
                if (otherUrl != null && !otherUrl.equals(ad.getRegisterViewabilityUrl())) {
                    registerUrl(context, otherUrl, new Callback<Void>() {
                        @Override public void onSuccess(Void response) {
                            viewabilityStates.put(otherUrl, RegistrationState.REGISTERED);
                        }

                        @Override public void onError(CommunicationException exception) {
                            viewabilityStates.put(otherUrl, RegistrationState.FAILURE);
                        }
                    });
                }
            }

        } catch (Throwable exception) {
            // Any throw marks the main URL FAILURE, which makes it eligible again next time, and
            // returns false even if its request had already gone out.
            viewabilityStates.put(ad.getRegisterViewabilityUrl(), RegistrationState.FAILURE);
            logger.logError(TAG, exception, AdErrorReporter.DEFAULT);
            return false;
        }

        return success;
    }

    private boolean registerUrl(Context context, String url, Callback<Void> callback) {

        // Example: UNREGISTERED, FAILURE or a missing entry (null) leads to a send and true;
        // REGISTERED or REGISTERING leads to false and no request.
        if (viewabilityStates.get(url) != RegistrationState.REGISTERED &&
                viewabilityStates.get(url) != RegistrationState.REGISTERING) {
            // Marked before the request, so a second call made while it is in flight skips it. A
            // callback that arrives during request still overwrites this with the final state.
            viewabilityStates.put(url, RegistrationState.REGISTERING);
            urlRequester.request(url, callback);
            return true;
        }

        return false;

    }
}
