/*
 * Decides where an ad click should go and, on request, sends it there. The options are a deeplink
 * that something on the device can handle, an in-app notification or mini-browser screen, an
 * external app or an ActionResolver action, or nothing. The same decision path serves both a dry
 * run (canPerformClick) and a real click (performClick). Only the real click logs, starts
 * activities and records what was opened. openUrl stores the opened URL both on the handler and on
 * the AdClickUrl. saveState and restoreState carry the ad, its click URLs and the last opened URL
 * through a Bundle.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.core.AdClickUrl;
import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.ads.models.NotificationAd;
import com.nornera.android.ads.notification.NotificationFragment;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.IntentFactory;
import com.nornera.android.core.util.Validator;

public class AdClickHandler {

    private static final String TAG = LogTags.getTag(AdClickHandler.class);

    @NonNull
    private AdClickUrl clickUrls;
    @NonNull
    private BaseAd ad;
    private String lastOpenUrl;

    /**
     * A single static factory returned by getFactory; its create only calls the constructor.
     */
    private static AdClickHandlerFactory factory = new AdClickHandlerFactory();

    @VisibleForTesting
    protected AdClickHandler(@NonNull BaseAd ad, @NonNull AdClickUrl clickUrls) {
        this.ad = ad;
        this.clickUrls = clickUrls;
    }

    public boolean performClick(Context context) {
        return doClick(context, true);
    }

    /**
     * Runs the whole decision on a throwaway handler with actuallyPerform false, so nothing is
     * started or recorded. The result is false only when no branch can handle the click.
     */
    public static boolean canPerformClick(Context context, BaseAd ad, AdClickUrl clickUrl) {
        AdClickHandler handler = new AdClickHandler(ad, clickUrl);
        return handler.doClick(context, false);
    }

    /**
     * Every branch condition is evaluated whatever actuallyPerform is, so a dry run returns the
     * same value a real click would. Only the side effects (logs, activity starts, lastOpenUrl)
     * depend on the flag.
     */
    private boolean doClick(Context context, boolean actuallyPerform) {

        if (actuallyPerform) {
            DevLogger.i("Performing ad click action");
        }

        boolean canHandleIntent = true;

        // The deeplink wins only when it is set and a view intent or ActionResolver accepts it. A
        // deeplink that nobody handles falls through to the regular content below.
        if (clickUrls.getDeeplinkUrl() != null && canHandleUrl(context, clickUrls.getDeeplinkUrl())) {
            // Let's try the deeplink URL first
            if (actuallyPerform) {
                openUrl(context, clickUrls.getDeeplinkUrl());
            }
        } else {

            if (clickUrls.getDeeplinkUrl() != null &&
                    actuallyPerform) {
                DevLogger.i("No activity found to handle the deeplink '" +
                        clickUrls.getDeeplinkUrl() + "'. Regular content will be shown.");
            }

            // Notification ads count as handled in every case, and the cast relies on the
            // "notification" content type being a NotificationAd.
            if (ad.getAdContentType().equals("notification")) {

                NotificationAd notificationAd = (NotificationAd) ad;

                if (actuallyPerform) {
                    // Non-empty HTML is rendered in NotificationFragment; otherwise the mini
                    // browser loads the notification's HTML URL.
                    if (!Validator.isNullOrEmpty(notificationAd.getHtml())) {
                        AdActivity.startActivity(context, NotificationFragment
                                .newInstance(notificationAd).createLaunchParams());
                    } else {
                        AdActivity.startActivity(context,
                                MiniBrowserFragment.newInstance(notificationAd.getHtmlUrl()).createLaunchParams());
                    }
                    // This pseudo URL is kept only on the handler; unlike openUrl, it is not
                    // passed to clickUrls.setOpenedUrl.
                    lastOpenUrl = "notification://" + ad.getCreativeId();
                } // In case it is not performing, this condition assures the canHandleIntent is true

            } else if (Validator.isValidHttpUrl(clickUrls.getUrl())
                    && !ad.shouldUseExternalBrowser() && Device.canHandleIntentForUriOnlyOnBrowserApp(
                    context,
                    clickUrls.getUrl())) {

                // The in-app mini browser is chosen only for a valid HTTP URL, when the ad doesn't
                // ask for an external browser and Device.canHandleIntentForUriOnlyOnBrowserApp
                // accepts the URL.
                if (actuallyPerform) {
                    AdActivity.startActivity(context,
                            MiniBrowserFragment.newInstance(clickUrls.getUrl(), ad).createLaunchParams());
                    lastOpenUrl = clickUrls.getUrl();
                } // Same condition herein

            } else if (canHandleUrl(context, clickUrls.getUrl())) {

                // Falls back to another app or a resolved action, through openUrl.
                if (actuallyPerform) {
                    openUrl(context, clickUrls.getUrl());
                } // Same condition herein

            } else {
                if (actuallyPerform) {
                    DevLogger.i("Click not performed. No activity found to handle the ad url: '" +
                            clickUrls.getUrl() + "'");
                }
                // This is the only path that makes doClick return false.
                canHandleIntent = false; // Change behavior of returned value in this situation
            }
        }

        return canHandleIntent;
    }

    /**
     * True if either a view intent resolves for the URL or ActionResolver claims it.
     */
    private boolean canHandleUrl(Context context, String url) {
        return Device.canHandleIntentForUri(context, url) ||
                ActionResolver.canHandleAction(context, url);
    }

    /**
     * ActionResolver is checked first, so a URL that both it and an app could handle goes to the
     * resolver.
     */
    private void openUrl(Context context, String url) {
        if (ActionResolver.canHandleAction(context, url)) {
            ActionResolver.handleAction(context, url);
        } else {
            Intent intent = IntentFactory.createViewIntent(context, url);
            context.startActivity(intent);
        }

        // Records the URL on the handler and on the shared AdClickUrl, so both report the same
        // opened URL.
        lastOpenUrl = url;
        clickUrls.setOpenedUrl(lastOpenUrl);
    }

    /**
     * The keys written here are the ones restoreState reads back.
     */
    public void saveState(@NonNull Bundle out) {
        out.putSerializable("adClickUrl", clickUrls);
        out.putSerializable("ad", ad);
        out.putString("lastOpenUrl", lastOpenUrl);
    }

    /**
     * A null bundle or a missing key leaves the current value. A stored ad or URL object that
     * reads back as null is also ignored, so the fields keep a value.
     */
    public void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("ad")) {
                BaseAd ad = (BaseAd) savedInstanceState.getSerializable("ad");
                if (ad != null) {
                    this.ad = ad;
                }
            }
            if (savedInstanceState.containsKey("adClickUrl")) {
                AdClickUrl clickUrls = (AdClickUrl) savedInstanceState
                        .getSerializable("adClickUrl");
                if (clickUrls != null) {
                    this.clickUrls = clickUrls;
                }
            }
            if (savedInstanceState.containsKey("lastOpenUrl")) {
                lastOpenUrl = savedInstanceState.getString("lastOpenUrl");
                // Runs after clickUrls may have been replaced, so the restored opened URL lands on
                // the restored object.
                clickUrls.setOpenedUrl(lastOpenUrl);
            }
        }
    }

    @Nullable
    public String getLastOpenUrl() {
        return lastOpenUrl;
    }

    public static AdClickHandlerFactory getFactory() {
        return factory;
    }

    public static class AdClickHandlerFactory {

        public AdClickHandler create(BaseAd ad, AdClickUrl clickUrls) {
            return new AdClickHandler(ad, clickUrls);
        }

    }
}
