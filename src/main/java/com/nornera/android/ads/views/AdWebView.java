/*
 * Shows ad markup with JavaScript on and a transparent background. An internal WebViewClient turns
 * WebView callbacks into AdWebViewClient calls: the first finish of each page becomes
 * onPageLoaded, a main-frame error becomes onPageError, and each navigation becomes
 * shouldHandleUrl with the touch tracker's flag. Set the client and the container before loadAd,
 * because callbacks that arrive without a client are dropped. destroy() clears both references
 * before tearing down the view.
 */
package com.nornera.android.ads.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdWebViewClient;
import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.ads.private_.TouchTracker;

/**
 * A WebView that shows an ad's markup (a display ad, a video ad's post roll). Navigation away from the markup is a click when the
 * user touched the view just before; the AdWebViewClient decides what to do with it.
 */
@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
public class AdWebView extends WebView
{
    // Fixed https base for loadDataWithBaseURL, so relative URLs in the markup resolve against it.
    private static final String BASE_URL = "https://localhost/";

    private AdWebViewClient adWebViewClient;
    private AdContentView container;
    private BaseAd ad;
    private final TouchTracker touchTracker;
    // Reset when a page starts, so onPageLoaded fires once per page even if onPageFinished comes
    // more than once.
    private boolean loaded;

    public AdWebView(Context context)
    {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setBackgroundColor(0);
        touchTracker = new TouchTracker(this);
        setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                loaded = false;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // If no client is set at finish time, loaded stays false and a later finish can
                // still report the page.
                if (!loaded && adWebViewClient != null)
                {
                    loaded = true;
                    adWebViewClient.onPageLoaded(AdWebView.this);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                // Errors of sub-resources are ignored; only a failed main frame counts as a page
                // error.
                if (request.isForMainFrame() && adWebViewClient != null)
                {
                    adWebViewClient.onPageError(AdWebView.this, AdError.INVALID_RESOURCE,
                            request.getUrl().toString(), String.valueOf(error.getDescription()));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning true stops the WebView from loading the URL. With no client it returns
                // false, and the WebView navigates on its own.
                return adWebViewClient != null
                        && adWebViewClient.shouldHandleUrl(AdWebView.this, url, touchTracker.wasTouchedRecently());
            }
        });
    }

    public void setAdWebViewClient(AdWebViewClient adWebViewClient)
    {
        this.adWebViewClient = adWebViewClient;
    }

    public void setContainer(AdContentView container)
    {
        this.container = container;
    }

    public AdContentView getContainer()
    {
        return container;
    }

    public void loadAd(BaseAd ad, String markup)
    {
        this.ad = ad;
        // The markup is loaded as UTF-8 HTML with no history URL.
        loadDataWithBaseURL(BASE_URL, markup, "text/html", "UTF-8", null);
    }

    public BaseAd getAd()
    {
        return ad;
    }

    @Override
    public void destroy()
    {
        // The references are cleared first, so callbacks during stopLoading or destruction reach
        // no client or container.
        adWebViewClient = null;
        container = null;
        stopLoading();
        super.destroy();
    }
}
