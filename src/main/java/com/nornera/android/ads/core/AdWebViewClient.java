/*
 * Receives an AdWebView's page events: a finished load, and a failed load with its AdError,
 * failing URL and description. It also sees each navigation, which the implementation may take
 * over instead of letting the page follow it.
 */
package com.nornera.android.ads.core;

import android.support.annotation.NonNull;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.views.AdWebView;

/**
 * What an AdWebView reports about the ad page it shows.
 */
public abstract class AdWebViewClient
{
    public abstract void onPageLoaded(@NonNull AdWebView adWebView);

    public abstract void onPageError(@NonNull AdWebView adWebView, @NonNull AdError error, String failingUrl, String description);

    /**
     * @param performedClick whether the user touched the view just before the page navigated
     * @return true when the URL is handled here and the page must not navigate
     */
    public abstract boolean shouldHandleUrl(@NonNull AdWebView adWebView, String url, boolean performedClick);
}
