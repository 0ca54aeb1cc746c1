package com.nornera.android.mediation;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView renders nothing; this one finishes loading the markup it is given, as the
 * web engine would (onPageStarted, then onPageFinished on the main looper).
 */
@Implements(WebView.class)
public class PageLoadingWebView extends ShadowWebView
{
    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl)
    {
        performSuccessfulPageLoadClientCallbacks();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
