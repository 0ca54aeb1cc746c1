package com.nornera.android.ads;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.format.DateUtils;
import android.view.View;

import com.nornera.android.ads.core.AdRequestTask;
import com.nornera.android.ads.core.AdResponse;
import com.nornera.android.ads.core.AdResponseParser;
import com.nornera.android.ads.core.AdsCore;
import com.nornera.android.ads.core.AdViewManager;
import com.nornera.android.ads.core.ActivityReading;
import com.nornera.android.ads.core.AdErrorReporter;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.models.AdRequestParam;
import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.ads.private_.AdValidator;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.ads.private_.AdViewabilityMonitor;
import com.nornera.android.ads.util.ElapsedTimer;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.network.NetworkUtils;
import com.nornera.android.core.network.Task;
import com.nornera.android.core.network.ThreadPools;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.ScreenInfo;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.LockedTask;
import com.nornera.android.core.profile.UserProfile;

import java.util.concurrent.atomic.AtomicBoolean;

@ApiAccess
public class AdManager
{

    public static final String TAG = LogTags.getTag(AdManager.class);

    private static final int LOADING = 1;
    private static final int UNLOADED = 0;
    private static final int DEFAULT = 2;
    private static final int ON_AD_ERROR = 3;
    private static final int DESTROYED = 4;

    private static final int REFRESH_DISABLED = 0;
    /**
     * The default interval (in milliseconds) after which a new ad is fetched. The delay is restarted
     * each time an ad is loaded.
     */
    private static final int REFRESH_INTERVAL_DEFAULT = 30 * (int) DateUtils.SECOND_IN_MILLIS;

    private BaseAd mCurrentAd;
    private View mAdView;
    private boolean mIsAdViewable;
    private int mLoadState;
    private Logger errorNotifier;
    private AdRefresher mAdRefresher;
    private ElapsedTimer adLoadTimer;
    private AdsCore adRequestManager;
    private AdViewManagerBuilder mAdViewManagerBuilder;
    private AdViewManager mAdViewManager;
    private AdViewabilityMonitor mViewabilityTracker;

    private long mRefreshInterval = REFRESH_INTERVAL_DEFAULT;

    private AdType mRequestedType;
    private String mAdUnitId;

    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    private long mRequestStartedTimestamp;

    private AdManagerListener mAdManagerListener;
    @VisibleForTesting
    private AdRequest mAdRequest;

    @VisibleForTesting
    private long mRequestCompletedTimestamp;

    public AdManager(AdViewManagerBuilder adViewManagerBuilder, AdType adType,
                     AdViewabilityMonitor viewabilityTracker, AdManagerListener adManagerListener)
    {
        this.mViewabilityTracker = viewabilityTracker == null ?
                new AdViewabilityMonitor() :
                viewabilityTracker;
        mIsAdViewable = false;
        mAdRefresher = new AdRefresher(this);
        mAdManagerListener = adManagerListener;
        mRequestedType = adType;
        mAdViewManagerBuilder = adViewManagerBuilder;
        errorNotifier = AdsServiceLocator.getLogger();
        adRequestManager = AdsServiceLocator.getAdsCore();
        adLoadTimer = new ElapsedTimer();
        mLoadState = UNLOADED;
    }

    public final void loadAd(@NonNull Context context)
    {
        // When the reporter is not valid, a null request is passed on. mustRequestNewAd() then
        // rejects the load anyway.
        AdRequest adRequest = null;
        if (AdErrorReporter.INSTANCE.isEnabled())
        {
            adRequest = new AdRequest();
            adRequest.setUserProfile(UserProfile.getSavedProfile(context));
        }

        loadAd(context, adRequest);
    }

    public final void loadAd(@NonNull Context context, AdRequest adRequest)
    {
        // The timer starts even when the load is rejected later, so notifyAdError() can still
        // finish it as a failure.
        adLoadTimer.start();
        AdErrorReporter.INSTANCE.init(context);
        this.errorNotifier = AdsServiceLocator.getLogger();
        this.adRequestManager = AdsServiceLocator.getAdsCore();
        mRequestStartedTimestamp = SystemClock.elapsedRealtime();

        DevLogger.i("Loading ad view" + (adRequest != null ? ". " + adRequest : ""));

        // This covers both a call rejected by validation and a call ignored because a load is in
        // flight. In neither case is the pending refresh disturbed.
        if (!mustRequestNewAd())
        {
            return;
        }

        //stop any outstanding refreshes, when invoked loadAd() will take care
        //of setting the next refresh
        mAdRefresher.pauseRefresh();

        this.mAdRequest = adRequest;

        // An explicit unit id on the request wins. The manager's id only fills a gap, and it
        // mutates the caller's request.
        if (mAdRequest != null && mAdRequest.getAdUnitId() == null)
        {
            mAdRequest.setAdUnitId(mAdUnitId);
        }

        // When the last completed request is at least one refresh interval old, the request goes
        // out now. Otherwise the remaining time is scheduled as a refresh. Example: interval 30000
        // and completion 10000ms ago gives a refresh in 20000ms. mRequestCompletedTimestamp starts
        // at 0, so the first call is always elapsed.
        if (TimeUtils.hasElapsed(mRequestCompletedTimestamp, SystemClock.elapsedRealtime(), mRefreshInterval))
        {
            requestAd(context, new AdRequestParam(getType(), mAdRequest));
        }
        else
        {
            long elapsedSinceCompletion = SystemClock.elapsedRealtime() - mRequestCompletedTimestamp;
            mAdRefresher.startRefresh(mRefreshInterval - elapsedSinceCompletion);
        }
    }

    private void requestAd(@NonNull Context context, AdRequestParam adRequestParam)
    {
        mLoadState = LOADING;

        AdRequestTask<AdResponse> loadRequest = new AdRequestTask<AdResponse>(context, adRequestParam, new AdResponseParser())
        {

            @Override
            public void onResponse(AdResponse response)
            {
                BaseAd ad = response.getAd();
                ActivityReading activity = response.getActivity();

                if (activity != null)
                {
                    handleActivity(activity);
                }

                if (ad != null)
                {
                    handleAd(ad);
                }
                else
                {
                    onFailure(AdError.NO_FILL);
                }
            }

            @Override
            public void onFailure(AdError error)
            {
                // The completion time is stamped on error too, so the next loadAd() within the
                // interval defers to the refresher instead of requesting again at once.
                AdManager.this.mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
                AdManager.this.mLoadState = ON_AD_ERROR;
                AdManager.this.notifyAdError(error);
                AdManager.this.mAdRefresher.restartRefresh();
            }

            private void handleActivity(ActivityReading activityReading)
            {
                // The server-provided delay only replaces the manager's interval. It is applied
                // when the refresher next syncs or restarts, after onAdViewReady().
                AdManager.this.setRefreshInterval(activityReading.getDelay());
            }

            private void handleAd(BaseAd ad)
            {
                AdManager.this.loadFrom(ad);
            }
        };

        adRequestManager.execute(loadRequest);
    }

    /**
     * A view manager that supports the new content type is reused. Otherwise the old one is
     * released and a new one is built. Any failure is logged and reported as INTERNAL_ERROR, and
     * the load state moves to ON_AD_ERROR.
     */
    public void loadFrom(BaseAd baseAd)
    {
        try
        {
            AdViewManager adViewManager;
            if (null == mAdViewManager)
            {
                adViewManager = mAdViewManagerBuilder.forAd(baseAd)
                        .build();
            }
            else if (mAdViewManager.supports(baseAd.getAdContentType()))
            {
                adViewManager = mAdViewManager;
            }
            else
            {
                mAdViewManager.release();
                adViewManager = mAdViewManagerBuilder.forAd(baseAd)
                        .build();
            }

            // The field is assigned only after bind succeeds, so a failed bind on a new manager
            // leaves the previous one in place. That previous one may already have been released.
            adViewManager.bind(baseAd, mAdViewManagerInterface);

            mAdViewManager = adViewManager;
        }
        catch(Throwable t)
        {
            errorNotifier.logError(TAG, t, AdErrorReporter.INSTANCE);
            // Handled as the view's own error, a failed load, so the manager can load again.
            mAdViewManagerInterface.onAdError(AdError.INTERNAL_ERROR);
        }
    }

    private boolean mustRequestNewAd()
    {
        if (!Validator.isValidSDKVersion())
        {
            onValidationError("loadAd() failed. Invalid SDK version.", AdError.INVALID_SDK_VERSION);
            return false;
        }
        else if (!AdErrorReporter.INSTANCE.isEnabled())
        {
            onValidationError("loadAd() failed. The SDK is in a invalid state. Check the log for the error that caused it", AdError.INTERNAL_ERROR);
            return false;
        }
        else if (mLoadState == DESTROYED)
        {
            DevLogger.w("loadAd() failed. Ad view already destroyed");
            notifyAdError(AdError.INVALID_REQUEST);
            return false;
        }
        else if (mLoadState == LOADING)
        {
            DevLogger.w("loadAd() was ignored. Ad view is already loading.");
            return false;
        }

        try
        {
            AdValidator.validateAdManager(this);
        }
        catch (AdvertisementException e)
        {
            onValidationError("loadAd() failed. Invalid request with error: " + e.getError(), AdError.INVALID_REQUEST);
            return false;
        }

        return true;
    }

    private void onValidationError(String debug, AdError error)
    {
        // Validation failures move to ON_AD_ERROR so the refresher may retry. isRefreshable() and
        // canRefreshNow() accept that state.
        mLoadState = ON_AD_ERROR;
        DevLogger.w(debug);
        notifyAdError(error);
        mAdRefresher.restartRefresh();
    }

    public void onVisualizationRegistered()
    {
        if(mAdViewManager != null)
        {
            mAdViewManager.notifyReady();
        }
    }

    private void onVisibilityChanged(View adView, boolean isVisible)
    {
        // Visibility events are ignored in the layout editor and on unsupported SDK versions,
        // leaving the refresher as it is.
        if (adView.isInEditMode() || !Validator.isValidSDKVersion())
        {
            return;
        }

        if (isVisible)
        {
            //ad is visible and can be refreshed
            mAdRefresher.resumeRefresh();
        }
        else
        {
            //ad is no longer visible and should not be refreshed
            mAdRefresher.pauseRefresh();
        }
    }

    private void notifyAdError(AdError error)
    {
        DevLogger.w("AdManager error: (" + error + ")");

        // Any pending load timing is closed as a failure against the last shown ad, which may be
        // null.
        adLoadTimer.stopAndReport(mCurrentAd, false);

        if (null != mAdManagerListener)
        {
            mAdManagerListener.onAdError(this, error);
        }
    }

    public void resume()
    {
        if (!Validator.isValidSDKVersion())
        {
            return;
        }

        mAdRefresher.resumeRefresh();
    }

    public void pause()
    {
        if (!Validator.isValidSDKVersion())
        {
            return;
        }

        mAdRefresher.pauseRefresh();
    }

    public void destroy()
    {
        if (!Validator.isValidSDKVersion())
        {
            return;
        }
        // The state is set before pausing so that a refresh already executing finds loadAd()
        // rejected by mustRequestNewAd().
        mLoadState = DESTROYED;
        mAdRefresher.pauseRefresh();

        mViewabilityTracker.release();

        // With the interval at 0, isRefreshable() keeps any later resume from scheduling.
        setRefreshInterval(REFRESH_DISABLED);

        if (mAdView != null)
        {
            mAdView.setVisibility(View.GONE);
        }
    }

    public final boolean isLoaded()
    {
        return mLoadState == DEFAULT;
    }

    private void setRefreshInterval(long mRefreshInterval)
    {
        this.mRefreshInterval = mRefreshInterval;
    }

    private long getRefreshInterval()
    {
        return mRefreshInterval;
    }

    /**
     * Enabling resets to the 30s default and discards any server-provided interval. Neither branch
     * touches a refresh already scheduled.
     */
    public void setRefreshEnabled(boolean enabled)
    {
        if(enabled)
        {
            mRefreshInterval = REFRESH_INTERVAL_DEFAULT;
        }
        else
        {
            mRefreshInterval = REFRESH_DISABLED;
        }
    }

    public boolean isRefreshEnabled()
    {
        return mRefreshInterval != REFRESH_DISABLED;
    }

    public final AdType getType()
    {
        return mRequestedType;
    }

    public final void setType(AdType mRequestedType)
    {
        this.mRequestedType = mRequestedType;
    }

    public void setAdUnitId(String mAdUnitId)
    {
        this.mAdUnitId = mAdUnitId;
    }

    public View getAdView()
    {
        return mAdView;
    }

    public void setAdManagerListener(AdManagerListener mAdManagerListener)
    {
        this.mAdManagerListener = mAdManagerListener;
    }

    private AdViewManager.Listener mAdViewManagerInterface = new AdViewManager.Listener()
    {
        @Override
        public void onLeftApplication()
        {
            if (null != mAdManagerListener)
            {
                mAdManagerListener.onAdLeftApplication(AdManager.this);
            }
        }

        @Override
        public boolean isAdViewable(BaseAd ad)
        {
            return mViewabilityTracker.isAdViewable(ad);
        }

        @Override
        public void onAdViewReady(BaseAd ad, View view)
        {
            // The timestamp is refreshed on every successful render. It drives the elapsed check
            // in loadAd().
            mRequestCompletedTimestamp = SystemClock.elapsedRealtime();

            // The previous ad is untracked only when it differs from the new one. A rebind of the
            // same ad keeps its tracking.
            if(mCurrentAd != null && mCurrentAd != ad)
            {
                mViewabilityTracker.untrackAd(mCurrentAd);
            }

            // Viewability resets for each new ad until the tracker reports it, so no refresh is
            // scheduled before the ad is seen.
            mIsAdViewable = false;

            mAdView = view;
            mCurrentAd = ad;

            //track ad visualization
            mViewabilityTracker.trackAd(ad, view, new AdViewabilityMonitor.ViewabilityListener()
            {
                @Override
                public void onViewable()
                {
                    AdManager.this.onVisualizationRegistered();
                }

                @Override
                public void onVisibilityChanged(boolean isVisible)
                {
                    // This updates the flag that isRefreshable() reads before
                    // onVisibilityChanged() tries to resume.
                    mIsAdViewable = isVisible;
                    AdManager.this.onVisibilityChanged(mAdView, mIsAdViewable);
                }
            });

            //set loaded state
            mLoadState = DEFAULT;
            adLoadTimer.stopAndReport(ad, true);

            DevLogger.i("Ad view is ready");

            //sync the refresher with the current refresh interval
            mAdRefresher.syncRefreshInterval();

            //restart the refresh cycle
            mAdRefresher.restartRefresh();

            if (null != mAdManagerListener)
            {
                mAdManagerListener.onAdViewReady(AdManager.this);
            }
        }

        @Override
        public void onAdError(AdError error)
        {
            // The view could not show the ad: as a failed request, so the manager can load again.
            mLoadState = ON_AD_ERROR;
            notifyAdError(error);
            mAdRefresher.restartRefresh();
        }

    };

    /**
     * The refresher is responsible to control when an ad should be refreshed. This is done based
     * on an interval that can be changed at any time. However that change will only take effect
     * when a new refresh is started ie a call to restartRefresh is made.
     *
     * The refresher has a `pause` and `resume` mechanism that uses time tracking to know when the
     * cycle is paused and then time the new cycle to wait the missing time.
     */
    private static class AdRefresher
    {

        /** The ad manager to refresh*/
        private AdManager adManager;

        /** The current refresh interval */
        private long refreshInterval;

        /** An atomic flag indicating whether a refresh is currently scheduled */
        private AtomicBoolean refreshing = new AtomicBoolean(false);

        /** A task representing the execution of a refresh */
        private LockedTask refreshTask;

        private Logger errorNotifier;

        private ScreenInfo screenInfo;

        /** The instant when the refresh was scheduled */
        private long scheduledAt;

        AdRefresher(AdManager adManager)
        {
            this.refreshInterval = adManager.getRefreshInterval();
            this.adManager = adManager;
            this.errorNotifier = adManager.errorNotifier;
            this.screenInfo = AdsServiceLocator.getScreenInfo();
        }

        /**
         * A refresh is scheduled only when there is a view, the interval is non-zero, the ad is
         * currently viewable, and the last load ended either loaded or in error. LOADING, UNLOADED
         * and DESTROYED never schedule.
         */
        private boolean isRefreshable(@Nullable AdManager adManager)
        {
            return adManager != null &&
                    adManager.mAdView != null &&
                    adManager.isRefreshEnabled() &&
                    adManager.mIsAdViewable &&
                    (adManager.isLoaded() || adManager.mLoadState == ON_AD_ERROR);
        }

        private boolean canRefreshNow(@Nullable AdManager adManager)
        {
            return adManager != null &&
                    adManager.mAdView != null &&
                    NetworkUtils.isConnected(adManager.mAdView.getContext()) &&
                    (adManager.mIsAdViewable || adManager.mLoadState == ON_AD_ERROR);
        }

        /**
         * Used to restart refresh. This method will take into account the current value of the
         * refresh interval. If the interval is 0 its the same as having the refresh disabled and
         * no refresh will be scheduled.
         *
         * @return true if refresh is scheduled
         */
        public boolean restartRefresh()
        {
            // The interval is read from the manager, so an interval of 0 (refresh disabled) makes
            // isRefreshable() fail and nothing is scheduled.
            return adManager != null && startRefresh(adManager.getRefreshInterval());
        }

        /**
         * Used to start refresh with a custom wait interval. This is usually done both for the
         * initial refresh or when a new value is received for the refresh interval. This method
         * will report when the new interval is applied to be used by AdManager clients.
         *
         * @param interval the time (in milliseconds) to wait until refresh occurs
         * @return true if refresh is scheduled
         */
        public boolean startRefresh(long interval)
        {
            boolean scheduled = scheduleRefresh(interval);

            if (scheduled)
            {
                // refreshInterval is overwritten only on success, so a refused start keeps the
                // remaining time saved by an earlier pause.
                this.refreshInterval = interval;

                DevLogger.i("Ad view refresh was started. Will refresh in " + interval + "ms.");
            }

            return scheduled;
        }

        /**
         * Used to resume a refresh operation based on the current interval. This is usually done
         * when a pause operation occurs due to visibility changes or an active refresh is being
         * canceled and re-startd.
         *
         * @return true if refresh is scheduled
         */
        public boolean resumeRefresh()
        {
            boolean scheduled = scheduleRefresh(refreshInterval);

            if(scheduled)
            {
                DevLogger.i("Ad view refresh was resumed. Will refresh in " + refreshInterval + "ms.");
            }

            return scheduled;
        }

        /**
         * Used to pause a refresh operation. It cancels the pending refresh and saves the time
         * left before the next refresh. Once resumeRefresh() is called it will issue a new refresh
         * accounting for the time left.
         *
         * @return true if refresh is stopped, false otherwise
         */
        public boolean pauseRefresh()
        {
            // Pausing only adjusts the interval when a refresh was actually pending. A second
            // pause, or a pause with nothing scheduled, returns false and leaves refreshInterval
            // untouched, so elapsed time is never subtracted twice.
            boolean cancelled = cancelRefresh();

            if (cancelled)
            {
                //adjust the wait time to account for what has run
                long elapsed = SystemClock.elapsedRealtime() - scheduledAt;
                // Clamped at zero so that a pause arriving after the delay already ran out resumes
                // with an immediate refresh instead of a negative delay. Example: interval 30000,
                // paused 12000ms after scheduling, leaves 18000 for resumeRefresh().
                this.refreshInterval = Math.max(0, this.refreshInterval - elapsed);

                DevLogger.i("Ad view refresh was paused " + this.refreshInterval + "ms before refreshing.");
            }

            return cancelled;
        }

        /**
         * This should be called whenever a refresh is about to be issued to make sure that the
         * current refresh and the ad manager are synchronized. Either the refresher or the ad
         * manager could change its refresh interval which could introduce a synchronization error.
         */
        public void syncRefreshInterval()
        {
            // This overwrites any partial time left over from a pause with the manager's full
            // interval.
            refreshInterval = adManager.getRefreshInterval();
        }

        /**
         * Schedules a new refresh after the given interval. The interval is only used once and
         * will not be applied in subsequent refreshes.
         *
         * @param interval the time (in milliseconds) to wait until refresh occurs
         * @return true if refresh was scheduled, false otherwise
         */
        private boolean scheduleRefresh(long interval)
        {
            // The compareAndSet lets only one refresh be pending at a time. A second schedule call
            // while one is outstanding returns false, and the interval it was given is discarded.
            if (isRefreshable(adManager) && refreshing.compareAndSet(false, true))
            {
                refreshTask = new LockedTask()
                {

                    @Override
                    public void execute()
                    {
                        // The flag is cleared before loadAd() runs because loadAd() pauses and may
                        // reschedule the refresher. If the flag were still set, that reschedule
                        // would be refused.
                        refreshing.set(false);

                        try
                        {
                            // This check differs from isRefreshable(): it also requires
                            // connectivity and lets an ON_AD_ERROR state through even when the
                            // view is not viewable, so a failed load can retry off-screen.
                            if (canRefreshNow(adManager))
                            {
                                adManager.loadAd(adManager.getAdView().getContext(), adManager.mAdRequest);
                            }
                            else
                            {
                                DevLogger.i("Ad view refresh was canceled. Ad view is not visible.");
                            }
                        }
                        catch (Throwable throwable)
                        {
                            errorNotifier.logError(TAG, throwable, AdErrorReporter.INSTANCE);
                        }

                        // Cleared after the step so cancelRefresh() does not cancel a task that
                        // has already run. A task scheduled during the step is kept.
                        if (refreshTask == this)
                        {
                            refreshTask = null;
                        }
                    }
                };

                Task.builder()
                        .setScheduler(ThreadPools.getStepScheduler())
                        .addRunnableStep(refreshTask)
                        .setDelay(interval)
                        .setExceptionHandler(AdErrorReporter.INSTANCE)
                        .buildAndStart();

                // The timestamp is taken after the task is started. pauseRefresh() subtracts from
                // it, so the measured elapsed time can be a few milliseconds short.
                scheduledAt = SystemClock.elapsedRealtime();

                return true;
            }

            return false;
        }

        /**
         * This method will keep the refresh interval but cancel a pending refresh if there is one.
         *
         * @return true is a refresh cycle was canceled, false otherwise
         */
        private boolean cancelRefresh()
        {
            if (refreshing.compareAndSet(true, false))
            {
                if (refreshTask != null)
                {
                    refreshTask.cancel();
                    refreshTask = null;
                }

                return true;
            }

            return false;
        }

    }

}
