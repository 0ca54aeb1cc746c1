/*
 * Renders a DisplayAd's markup in one AdWebView inside the controller's AdContentView. The web
 * view is created on the first render and reused afterwards. Its client forwards page load and
 * page error to the AdViewController notifications. It turns in-page URL requests into ad clicks
 * only when the web view reports a recent touch. Sizes come from the ad's dp size converted to px
 * through ScreenInfo, and smart banners are centered with equal side margins. onDestroy releases
 * the web view before the base teardown.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdClickUrl;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdErrorReporter;
import com.nornera.android.ads.core.AdViewController;
import com.nornera.android.ads.core.AdWebViewClient;
import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.ads.models.DisplayAd;
import com.nornera.android.ads.views.AdWebView;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.Size;
import com.nornera.android.core.util.ScreenInfo;
import com.nornera.android.core.util.Validator;

public class WebAdRenderer extends AdViewController<DisplayAd> {

    private static final String TAG = LogTags.getTag(WebAdRenderer.class);

    /**
     * Null until the first renderAd; later renders reuse it and only reload markup.
     */
    private AdWebView webView;

    private AdWebViewClient webViewListener = new AdWebViewClient() {

        // Smart banners get a texture background behind the web view, and the view is redrawn only
        // when attached to a window.
        @Override public void onPageLoaded(@NonNull AdWebView adWebView) {
            final AdContentView adView = getAdContentView();
            if (adView != null) {
                if (adView.getType() == AdType.SMART_BANNER) {
                    adView.setBackgroundResource(R.drawable.ilm_smart_banner_texture);
                }
                if (adView.isAttachedToWindow()) {
                    adView.invalidate();
                }
            }
            // Notifies load after the container has been updated.
            WebAdRenderer.this.notifyAdLoaded(adWebView.getAd());
        }

        @Override public void onPageError(@NonNull AdWebView adWebView, @NonNull AdError error, String failingUrl,
                String description) {
            // The failing URL and description are not passed on; only the AdError is.
            notifyAdError(error);
        }

        // Returns true on every path, including after a caught exception, so every URL is consumed
        // here whether the click is performed, dismissed or fails.
        @Override public boolean shouldHandleUrl(@NonNull AdWebView adWebView, String urlString, boolean performedClick) {
            try {
                // An ad-less web view throws here and lands in the catch, so no click is attempted
                // and the error is only logged.
                Validator.notNull(adWebView.getAd(), "AdView ad");
                if (performedClick) {
                    // Click URLs are built from the web view's ad and the requested URL, then
                    // handed to the controller's click handling.
                    AdClickUrl clickUrls = AdClickUrl.create(adWebView.getAd(), urlString);
                    performAdClick(adWebView.getAd(), clickUrls);
                } else {
                    DevLogger.i("Click dismissed because the AdView was not recently touched.");
                }
            } catch (Throwable exception) {
                AdsServiceLocator.getLogger().logError(TAG, exception, AdErrorReporter.DEFAULT);
            }
            return true;
        }
    };

    private ScreenInfo sizeCalculator;

    public WebAdRenderer(AdContentView adContentView) {
        super(adContentView);
        sizeCalculator = AdsServiceLocator.getScreenInfo();
    }

    @Override @VisibleForTesting protected void renderAd(@NonNull AdContentView adContentView,
            @NonNull DisplayAd displayAd) {
        // The layout params are computed only when the view is created. A later ad with a
        // different size keeps the first ad's params.
        if (webView == null) {
            webView = new AdWebView(adContentView.getContext());
            webView.setAdWebViewClient(webViewListener);
            webView.setContainer(adContentView);
            adContentView.addView(webView, createLayoutParams(
                adContentView.getContext(), adContentView.getType(), displayAd));
        }
        webView.loadAd(displayAd, displayAd.getMarkup());
    }

    private FrameLayout.LayoutParams createLayoutParams(Context context, AdType type, BaseAd ad) {

        Size size = new Size();

        // Fills size with the ad's dimensions in px.
        sizeCalculator.convertSizeDpToPx(ad.getSize(), size);

        // A dimension that isn't positive falls back to MATCH_PARENT.
        int width = (size.width > 0) ? (int) size.width : FrameLayout.LayoutParams.MATCH_PARENT;
        int height = (size.height > 0) ? (int) size.height : FrameLayout.LayoutParams.MATCH_PARENT;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);

        if (type == AdType.SMART_BANNER) {
            // The screen width in px is truncated to int before the margin is computed.
            int deviceWidth = (int) sizeCalculator.getScreenSizePx(context).width;
            int adWidth = (int) size.width;
            // The ad is centered: a 1080 px screen and a 320 px ad give (1080 - 320) / 2 = 380.
            int horizontalMargin = (deviceWidth - adWidth) / 2;
            // Margins are only set for a fixed-width ad when the result is positive; otherwise the
            // centered params are left as they are.
            if (size.width > 0 && horizontalMargin > 0) {
                params.setMargins(horizontalMargin, 0, horizontalMargin, 0);
            }
        }

        return params;
    }

    /**
     * The web view is destroyed before the base class teardown; if no ad was ever rendered, only
     * super runs.
     */
    @Override public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
