/*
 * Wraps a swappable WebViewClient: every overridden callback first forwards its arguments to the
 * delegate, if one is set, and then runs the base WebViewClient implementation. The delegate is
 * only notified. For callbacks with a result, the delegate's return value is discarded and the
 * base class's result is returned, so a delegate cannot change the returned decision on URL
 * loading, request interception or key handling. With no delegate the class behaves like a plain
 * WebViewClient.
 */
package com.nornera.android.ads.private_;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DelegatingWebViewClient extends WebViewClient
{
    /**
     * Public only for tests and may be null at any time, which each callback checks before
     * forwarding. It is read on every callback, so a change takes effect from the next one.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public WebViewClient delegate;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        if (delegate != null) delegate.shouldOverrideUrlLoading(view, url);
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * The framework only calls this overload on API 24 and above; the String overload above serves
     * older devices, so logic kept in a delegate has to handle both forms.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    {
        if (delegate != null) delegate.shouldOverrideUrlLoading(view, request);
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        if (delegate != null) delegate.onPageStarted(view, url, favicon);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        if (delegate != null) delegate.onPageFinished(view, url);
        super.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url)
    {
        if (delegate != null) delegate.onLoadResource(view, url);
        super.onLoadResource(view, url);
    }

    /**
     * Called from API 23 only, so a delegate cannot rely on it to detect page visibility on older
     * devices.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onPageCommitVisible(WebView view, String url)
    {
        if (delegate != null) delegate.onPageCommitVisible(view, url);
        super.onPageCommitVisible(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url)
    {
        if (delegate != null) delegate.shouldInterceptRequest(view, url);
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * API 21 and above deliver the WebResourceRequest form; earlier levels use the String form
     * above.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
    {
        if (delegate != null) delegate.shouldInterceptRequest(view, request);
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg)
    {
        if (delegate != null) delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
        super.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        if (delegate != null) delegate.onReceivedError(view, errorCode, description, failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * The request-based error callbacks come from API 23; the errorCode version above serves
     * earlier levels.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        if (delegate != null) delegate.onReceivedError(view, request, error);
        super.onReceivedError(view, request, error);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
    {
        if (delegate != null) delegate.onReceivedHttpError(view, request, errorResponse);
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend)
    {
        if (delegate != null) delegate.onFormResubmission(view, dontResend, resend);
        super.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
    {
        if (delegate != null) delegate.doUpdateVisitedHistory(view, url, isReload);
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        // The same handler reaches the delegate and then the base class, so both get a chance to
        // act on this SSL error.
        if (delegate != null) delegate.onReceivedSslError(view, handler, error);
        super.onReceivedSslError(view, handler, error);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request)
    {
        if (delegate != null) delegate.onReceivedClientCertRequest(view, request);
        super.onReceivedClientCertRequest(view, request);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
    {
        // As with SSL errors, the same auth handler is handed to the delegate and then to the base
        // class.
        if (delegate != null) delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
    {
        if (delegate != null) delegate.shouldOverrideKeyEvent(view, event);
        return super.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event)
    {
        if (delegate != null) delegate.onUnhandledKeyEvent(view, event);
        super.onUnhandledKeyEvent(view, event);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale)
    {
        if (delegate != null) delegate.onScaleChanged(view, oldScale, newScale);
        super.onScaleChanged(view, oldScale, newScale);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args)
    {
        if (delegate != null) delegate.onReceivedLoginRequest(view, realm, account, args);
        super.onReceivedLoginRequest(view, realm, account, args);
    }

    public void setDelegate(WebViewClient delegate)
    {
        // Replaces any previous delegate; passing null stops all forwarding and leaves only the
        // base behavior.
        this.delegate = delegate;
    }
}
