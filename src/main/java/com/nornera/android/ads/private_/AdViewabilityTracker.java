/*
 * Times how long one ad stays on screen and records when it becomes viewable. The monitor's check
 * task calls updateViewTime on each visible check, compares getViewTimeSnapshot with
 * getRequiredViewTimeMillis and then calls startTracking; hidden checks, window focus loss and
 * untracking call pauseTracking. Durations use SystemClock.elapsedRealtime, while wall-clock
 * timestamps come from the injected TimeProvider.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.core.network.TimeProvider;

public class AdViewabilityTracker
{

    /**
     * Zero means the ad has not been seen yet; both first-view methods stamp it only in that case.
     */
    private long firstViewElapsedMillis;

    private long firstViewWallMillis;

    private long accumulatedViewMillis;

    private long lastViewDurationMillis;

    private TimeProvider clock;

    private ViewabilityConfig viewabilityConfig;

    @Nullable
    private ViewabilityTracker impressionReporter;

    /**
     * Set once the ad is counted as viewable and never cleared in this class.
     */
    private boolean tracking;

    private long visibleSinceMillis;

    /**
     * Zero while the ad is hidden or paused; otherwise the elapsed time of the last visible check.
     */
    private long lastTickElapsedMillis;

    /**
     * Lets pauseTracking send a visibility-false notification once for an ad that was never timed.
     */
    private boolean reportedFinished;

    @Nullable
    private BaseAd ad;

    private AdViewabilityMonitor.ViewabilityListener listener;

    AdViewabilityTracker(@NonNull BaseAd ad,
                         @NonNull ViewabilityConfig viewabilityConfig,
                         @NonNull TimeProvider clock,
                         @Nullable AdViewabilityMonitor.ViewabilityListener listener)
    {
        this.ad = ad;
        this.firstViewWallMillis = 0L;
        this.visibleSinceMillis = 0L;
        this.lastTickElapsedMillis = 0L;
        this.accumulatedViewMillis = 0L;
        this.lastViewDurationMillis = 0L;
        this.tracking = false;
        this.reportedFinished = false;
        this.impressionReporter = new ViewabilityTracker(ad);
        this.viewabilityConfig = viewabilityConfig;
        this.clock = clock;
        this.listener = listener;
    }

    public BaseAd getAd()
    {
        return ad;
    }

    public long getVisibleSinceMillis()
    {
        return visibleSinceMillis;
    }

    public long getFirstViewWallMillis()
    {
        return firstViewWallMillis;
    }

    public long getAccumulatedViewMillis()
    {
        return accumulatedViewMillis;
    }

    public long getLastViewDurationMillis()
    {
        return lastViewDurationMillis;
    }

    /**
     * Converts the config's fraction to a whole percent; zero when there is no config.
     */
    int getRequiredViewRatio()
    {
        return viewabilityConfig == null ? 0 : viewabilityConfig.getViewRatioPercent();
    }

    /**
     * Videos need the video time (2000 ms without a config); other ads, and a released tracker
     * with no ad, need the ad view time (1000 ms without a config).
     */
    int getRequiredViewTimeMillis()
    {
        if (ad == null)
        {
            return viewabilityConfig != null ? viewabilityConfig.getAdViewTimeMillis() : 1000;
        }
        if (ad.isVideo())
        {
            return viewabilityConfig == null ? 2000 : viewabilityConfig.getVideoTimeMillis();
        }
        else
        {
            return viewabilityConfig != null ? viewabilityConfig.getAdViewTimeMillis() : 1000;
        }
    }

    /**
     * Only the first call acts; after release the reporter is null, so the call does nothing.
     */
    void startTracking(@NonNull Context ctx){
        if (!tracking && impressionReporter != null)
        {
            visibleSinceMillis = clock.getCurrentTime();
            impressionReporter.registerViewability(ctx);
            tracking = true;
            if (listener != null)
            {
                listener.onViewable();
            }
        }
    }

    /**
     * Needs the ad, so it must run before release clears it.
     */
    protected void unregisterTracker(@Nullable Context rootContext)
    {
        if (ad != null && rootContext != null)
        {
            AdsServiceLocator.getAdEventListener().onAdPresented(ad, this);
        }
    }

    long getViewTimeSnapshot(){

        return accumulatedViewMillis;
    }

    /**
     * Called every time the ad is found visible.
     * Keeps an aggregation of seen time in the tracker state.
     */
        void updateViewTime(){

            long now = SystemClock.elapsedRealtime();
            // Example with checks every 200 ms at 10000, 10200 and 10400: the first call only
            // starts timing, and the next two add 200 each, leaving 400 accumulated.
            if (lastTickElapsedMillis > 0)
            {
                // The ad has been visible since the last check
                long elapsed = (now - lastTickElapsedMillis);
                accumulatedViewMillis += elapsed;
            }
            else
            {
                // First check after the ad became visible
                if (listener != null)
                {
                    listener.onVisibilityChanged(true);
                }
                reportedFinished = true;
            }

            if (firstViewElapsedMillis == 0){
                // all of this is reported on the first time we "see" the thing
                firstViewWallMillis = clock.getCurrentTime();
                firstViewElapsedMillis = SystemClock.elapsedRealtime();
            }
            lastTickElapsedMillis = now;
        }

    /*
       Records the first view without counting viewed time
     */
    void markFirstView(){

        if (firstViewElapsedMillis == 0){
            // all of this is reported on the first time we "see" the thing
            firstViewWallMillis = clock.getCurrentTime();
            firstViewElapsedMillis = SystemClock.elapsedRealtime();
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    protected void pauseTracking(){

        long now = SystemClock.elapsedRealtime();

        // Pauses the tracking timer.
        if (lastTickElapsedMillis > 0){

            // Adds the last partial interval; lastViewDurationMillis is measured from the first
            // view, not from the start of this visible stretch.
            accumulatedViewMillis += (now - lastTickElapsedMillis);

            lastViewDurationMillis = now - firstViewElapsedMillis;

            if (listener != null)
            {
                listener.onVisibilityChanged(false);
            }
        }
        lastTickElapsedMillis = 0;

        // viewed time is discarded while the ad has not been counted as viewable

        if (!tracking){
            // Before the ad is viewable, hiding it discards the gathered time, so the required
            // time must be reached in one unbroken visible stretch.
            accumulatedViewMillis = 0;
        }

        if (!reportedFinished)
        {
            if (listener != null)
            {
                listener.onVisibilityChanged(false);
            }
            reportedFinished = true;
        }
    }

    public boolean isTracking()
    {
        return tracking;
    }

    /**
     * Clearing the ad and reporter makes later startTracking and unregisterTracker calls do
     * nothing.
     */
    public void release()
    {
        ad = null;
        impressionReporter = null;
    }
}
