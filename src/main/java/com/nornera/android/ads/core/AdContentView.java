/*
 * A frame layout that hosts one renderer at a time and routes its events to a callbacks object.
 * loadFrom picks the renderer by ad class, reusing a web renderer for another display ad and
 * replacing it otherwise. resume, pause and destroy forward the lifecycle to the current renderer,
 * and destroy also clears the children and callbacks so late events go nowhere.
 */
package com.nornera.android.ads.core;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.ads.models.DisplayAd;
import com.nornera.android.ads.models.VideoAd;
import com.nornera.android.ads.private_.WebAdRenderer;
import com.nornera.android.ads.video.VideoAdRenderer;

/**
 * The view an ad's content is rendered in. A display ad is rendered by a WebAdRenderer.
 */
public class AdContentView extends FrameLayout
{
    private static final AdContentLoader.AdContentCallbacks NO_CALLBACKS = new AdContentLoader.AdContentCallbacks();

    private final AdType type;
    /**
     * Never null: a shared no-op instance stands in whenever no listener is set, so renderers can
     * call it without checks.
     */
    private AdContentLoader.AdContentCallbacks callbacks = NO_CALLBACKS;
    private AdViewController controller;
    private Activity activity;
    private boolean closeEnabled;
    private boolean paused;

    public AdContentView(Context context)
    {
        this(context, null);
    }

    public AdContentView(Context context, AdType type)
    {
        super(context);
        this.type = type;
    }

    /**
     * The requested ad type, or null for a fullscreen ad.
     */
    public AdType getType()
    {
        return type;
    }

    public void setCloseEnabled(boolean closeEnabled)
    {
        this.closeEnabled = closeEnabled;
    }

    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    public Activity getActivity()
    {
        return activity;
    }

    public AdContentLoader.AdContentCallbacks getCallbacks()
    {
        return callbacks;
    }

    @SuppressWarnings("unchecked")
    public void loadFrom(BaseAd ad, AdContentLoader.AdContentCallbacks callbacks)
    {
        // The callbacks are set before rendering starts, so events fired during loadAd reach the
        // new listener.
        this.callbacks = callbacks != null ? callbacks : NO_CALLBACKS;
        if (ad instanceof DisplayAd)
        {
            if (!(controller instanceof WebAdRenderer))
            {
                releaseController();
                controller = new WebAdRenderer(this);
            }
            controller.loadAd(ad);
        }
        else if (ad instanceof VideoAd)
        {
            releaseController();
            controller = new VideoAdRenderer(this);
            controller.loadAd(ad);
        }
        else
        {
            // Any other ad class, null included, is reported as invalid, and the current renderer
            // stays in place.
            this.callbacks.onAdError(AdError.INVALID_RESOURCE);
        }
    }

    public boolean isAdPlaying()
    {
        // True from construction until the first pause, so a view that was never resumed still
        // counts as playing.
        return !paused;
    }

    public void resume()
    {
        paused = false;
        if (controller != null)
        {
            controller.onResume();
        }
    }

    public void pause(boolean finishing)
    {
        paused = true;
        if (controller != null)
        {
            controller.onPause();
        }
        if (finishing)
        {
            releaseController();
        }
    }

    /**
     * Back closes the ad when closing is enabled; otherwise the view keeps it.
     */
    public boolean onBackPressed()
    {
        // Returning true keeps the ad open, so back is swallowed while closing is disabled.
        return !closeEnabled;
    }

    public void destroy()
    {
        releaseController();
        removeAllViews();
        callbacks = NO_CALLBACKS;
    }

    private void releaseController()
    {
        if (controller != null)
        {
            // The base controller's onDestroy drops its view reference, so a released renderer's
            // later events are ignored.
            controller.onDestroy();
            controller = null;
        }
    }
}
