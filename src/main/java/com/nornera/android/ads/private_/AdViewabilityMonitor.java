package com.nornera.android.ads.private_;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.view.ViewTreeObserver;

import com.nornera.android.ads.core.AdErrorReporter;
import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.network.TimeProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Provides a way to track ad view times to test for viewability.
 * Observes the view tree for changes, wherever a change is found, it checks which of the tracked
 * ads have their views affected and will update viewed time.
 * For each tracked ad it will provide a snapshot of the time the ad has been seen.
 */
public class AdViewabilityMonitor
{


    private static final String LOG_TAG = LogTags.getTag(AdViewabilityMonitor.class);
    private AdContentProvider viewabilityConfigProvider;

    public interface ViewabilityListener
    {
        void onViewable();
        void onVisibilityChanged(boolean isVisible);
    }

    @NonNull
    private final ViewabilityChecker viewabilityChecker;

    @NonNull
    @VisibleForTesting
    WeakReference<View> rootView;

    @NonNull
    private final CheckTask checkTask;

    @NonNull
    private final Handler handler;
    private TimeProvider clock;

    private Logger logger;

    /**
     * One tracker per ad, so tracking the same ad on a new view keeps the time already
     * accumulated.
     */
    @VisibleForTesting
    HashMap<BaseAd,AdViewabilityTracker> trackersByAd;

    private boolean checkScheduled;

    /**
     * Weak keys, so a view that is garbage-collected drops out without being untracked.
     */
    @VisibleForTesting
    WeakHashMap<View, AdViewabilityTracker> trackedViews;

    @VisibleForTesting
    WeakHashMap<View, AdViewabilityTracker> pendingViews;

    /**
     * Creates a new Monitor.
     */

    public AdViewabilityMonitor(){
        this(new ViewabilityChecker());
    }

    public AdViewabilityMonitor(@NonNull ViewabilityChecker checker){

        viewabilityChecker = checker;

        trackersByAd = new HashMap<BaseAd, AdViewabilityTracker>();
        trackedViews = new WeakHashMap<View, AdViewabilityTracker>();
        pendingViews = new WeakHashMap<View, AdViewabilityTracker>();
        rootView = new WeakReference<View>(null);
        checkTask = new CheckTask();
        handler = new Handler(Looper.getMainLooper());
        checkScheduled = false;

        // Returning false from onPreDraw cancels the current draw, so a failure is logged and the
        // frame is skipped rather than the exception reaching the framework.
        preDrawListener = new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                try
                {
                    scheduleCheck();
                    return true;
                }
                catch (Throwable th)
                {
                    logger.logError(LOG_TAG, th, AdErrorReporter.ERROR_CONFIG);
                    return false;
                }
            }
        };

        // OnWindowFocusChangeListener exists only from API 18, so on older devices the field stays
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            windowFocusListener =
                    new ViewTreeObserver.OnWindowFocusChangeListener()
                    {

                        @Override
                        public void onWindowFocusChanged(boolean hasFocus)
                        {
                            // Losing focus pauses every tracker
                            if (!hasFocus)
                            {
                                try
                                {
                                    for (AdViewabilityTracker tracker : trackersByAd.values())
                                    {
                                        tracker.pauseTracking();
                                    }
                                }
                                catch (Throwable th)
                                {
                                    logger.logError(LOG_TAG, th, AdErrorReporter.ERROR_CONFIG);
                                }
                            }
                        }

                    };
        }
    }


    @VisibleForTesting
    ViewTreeObserver.OnPreDrawListener preDrawListener;

    @VisibleForTesting
    ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener;

    /**
     * Start tracking an ad view.
     * While tracking, every change on the view tree will trigger the check for viewability.
     *
     */
    public void trackAd(@NonNull BaseAd ad,
                        @NonNull View view)
    {
        trackAd(ad, view, null);
    }


    /**
     * Start tracking an ad view.
     * While tracking, every change on the view tree will trigger the check for viewability.
     *
     */
    public void trackAd(@NonNull BaseAd ad,
                        @NonNull View view, final ViewabilityListener listener)
    {
        // Read when tracking starts: a monitor may be built before the SDK's start.
        logger = AdsServiceLocator.getLogger();
        viewabilityConfigProvider = AdsServiceLocator.getAdsConfigManager();
        clock = AdsServiceLocator.getTimeProvider();

        // Calling again with the same ad and view does nothing, so no second listener or check is
        // added.
        if (trackedViews.containsKey(view) && trackedViews.get(view).getAd().equals(ad))
        {
            return;
        }

        AdViewabilityTracker tracker = trackersByAd.get(ad);

        if (tracker == null){
            // The listener is taken only when the tracker is first created. Later calls for the
            // same ad keep the first listener.
            tracker = new AdViewabilityTracker(ad, viewabilityConfigProvider.getViewabilityConfig(), clock, listener);
            trackersByAd.put(ad, tracker);
        }

        if (AdViewValidator.isAttached(view))
        {
            attachMonitor(view, tracker);
        }
        else
        {
            // postpone tracking this view until it gets attached
            pendingViews.put(view,tracker);
            // The listener removes itself on attach, so it fires only once. If untrackAd has
            // already cleared pendingViews, the tracker is null and nothing is attached.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
            {
                @Override
                public void onViewAttachedToWindow(View v)
                {
                    try
                    {
                        v.removeOnAttachStateChangeListener(this);
                        AdViewabilityTracker tracker = pendingViews.remove(v);
                        if (tracker != null) attachMonitor(v, tracker);
                    }
                    catch (Throwable th)
                    {
                        logger.logError(LOG_TAG, th, AdErrorReporter.ERROR_CONFIG);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v)
                {
                }
            });
        }


    }

    /**
     * Attach this monitor to a view along with the corresponding tracker
     * This will add the view's root view to the list of listeners if it's not already a listener and monitor the view for visibility changes
     *
     */
    private void attachMonitor(@NonNull View adView, @NonNull AdViewabilityTracker tracker){

        View rView = adView.getRootView();
        // Listeners are added only when the root changes. The old root's listeners are not removed
        // here.
        if (!rView.equals(rootView.get()))
        {
            rootView = new WeakReference<View>(rView);
            if (!addListeners(rView, preDrawListener, windowFocusListener))
            {
                // listeners couldn't be added to the root view, so the ad is counted as viewable right away
                tracker.startTracking(adView.getContext());
            }
        }

        if (trackedViews.containsValue(tracker))
        {
            // A tracker lives under only one view, so the old view mapping is dropped when the ad
            // moves to a new view.
            trackedViews.values().remove(tracker);
        }

        trackedViews.put(adView,tracker);

        scheduleCheck();
    }

    /**
     * Stop tracking a previously attached ad view.
     *
     */
    public void untrackAd(@NonNull BaseAd ad){

        AdViewabilityTracker tracker = trackersByAd.get(ad);
        if (tracker != null)
        {
            detachMonitor(getRootContext(), tracker);
        }
    }

    private void detachMonitor(@Nullable Context rootContext, @NonNull AdViewabilityTracker tracker)
    {

        // Must run before release(), which nulls the ad, because pausing closes the open visible
        // run and sends the final visibility callback.
        tracker.pauseTracking(); //pausing is important to clear state

        tracker.unregisterTracker(rootContext);

        if (trackedViews.containsValue(tracker))
        {
            trackedViews.values().remove(tracker);
        }

        if (pendingViews.containsValue(tracker))
        {
            pendingViews.values().remove(tracker);
        }

        // getAd() has to be read before tracker.release() nulls it, or the map entry would not be
        // found.
        trackersByAd.remove(tracker.getAd());
        tracker.release();
    }


    /**
     * Checks if an ad is currently viewable.
     *
     */
    public boolean isAdViewable(BaseAd ad)
    {
        AdViewabilityTracker tracker = trackersByAd.get(ad);
        return tracker != null && tracker.isTracking();
    }


    /**
     * Removes every listener and releases resources.
     * Should be used as the scope of the monitor ends.
     *
     */
    public void release()
    {

        // Needs the listeners removed before the fields are nulled below; removeListeners does
        // nothing once preDraw is null.
        removeListeners(rootView.get(), preDrawListener,
                windowFocusListener);

        preDrawListener = null;
        windowFocusListener = null;

        Context ctx = getRootContext();

        // Iterates over a copy because detachMonitor removes entries from trackersByAd.
        for (AdViewabilityTracker tracker : new ArrayList<AdViewabilityTracker>(trackersByAd.values()))
        {
            detachMonitor(ctx, tracker);
        }

        trackersByAd.clear();
        trackedViews.clear();
        pendingViews.clear();
    }

    @Nullable
    private Context getRootContext(){

        View rView = rootView.get();
        return rView == null ? null : rView.getContext();
    }

    private void scheduleCheck(){

        // Keeps at most one pending check, and none while no view is attached, however many
        // pre-draw events arrive.
        if (checkScheduled || trackedViews.isEmpty())
        {
            return;
        }

        checkScheduled = true;
        // Checks run on the main looper, 200 ms after the request, which also collapses bursts of
        // pre-draw events into one check.
        handler.postDelayed(checkTask, 200);
    }

    /**
     * Adds listeners to a view.
     *
     * @param view The view to add the observer to
     * @param preDraw The OnPreDrawListener detector.
     * @param windowFocusChanged The OnWindowFocusChangeListener detector.
     * @return whether the listeners were added or not.
     */
    private static boolean addListeners(@Nullable View view,
                                        @Nullable ViewTreeObserver.OnPreDrawListener preDraw,
                                        @Nullable ViewTreeObserver.OnWindowFocusChangeListener windowFocusChanged) {
        if(view == null){
            return false;
        }

        ViewTreeObserver ob = view.getViewTreeObserver();
        // A dead observer cannot take listeners. The caller treats false as "count as viewable
        // now".
        if(!ob.isAlive()){
            return false;
        }

        if (preDraw != null) {
            ob.addOnPreDrawListener(preDraw);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && windowFocusChanged != null) {
            ob.addOnWindowFocusChangeListener(windowFocusChanged);
        }

        return true;
    }

    private static boolean removeListeners(@Nullable View view,
                                           @Nullable ViewTreeObserver.OnPreDrawListener preDraw,
                                           @Nullable ViewTreeObserver.OnWindowFocusChangeListener windowFocusChanged) {

        // A null preDraw means release() already ran, so this stops listeners being removed twice.
        if (view == null || preDraw == null) {
            // if preDraw is null, means it was not added or the listeners have been removed already
            return false;
        }

        ViewTreeObserver ob = view.getViewTreeObserver();
        if(!ob.isAlive()){
            return false;
        }

        ob.removeOnPreDrawListener(preDraw);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ob.removeOnWindowFocusChangeListener(windowFocusChanged);
        }
        return true;
    }

    /**
     * Checks the viewability of every tracked view and reschedules itself while
     * some ad has not yet been viewed long enough.
     */
    class CheckTask implements Runnable
    {

        @Override
        public void run()
        {
            try
            {
                // Cleared first, so that scheduleCheck calls made during this run can queue the
                // next check.
                checkScheduled = false;

                boolean needsRefresh = false;

                for (Map.Entry<View, AdViewabilityTracker> entry : trackedViews
                        .entrySet())
                {
                    if (updateViewability(entry.getKey(),
                            entry.getValue()))
                    {
                        needsRefresh = true;
                    }
                }

                if (needsRefresh)
                {
                    // Rechecks only while some visible ad is still short of its time threshold.
                    // Otherwise the next check waits for a pre-draw event.
                    scheduleCheck();
                }
            }
            catch (Throwable th)
            {
                logger.logError(LOG_TAG, th, AdErrorReporter.ERROR_CONFIG);
            }
        }

        /**
         * Checks a view for viewability.
         */
        private boolean updateViewability(@Nullable View view,
                                          @Nullable AdViewabilityTracker tracker)
        {

            boolean needsRefresh = false;

            if (view != null && tracker != null)
            {
                int state = viewabilityChecker.getVisibilityState(view, tracker.getRequiredViewRatio());
                if (state == 3)
                {
                    tracker.updateViewTime();

                    // Once tracking has started, only viewed time keeps being counted;
                    // startTracking is not called again.
                    if (!tracker.isTracking())
                    {
                        if (viewabilityChecker.meetsThreshold(tracker.getViewTimeSnapshot(),
                                tracker.getRequiredViewTimeMillis()))
                        {
                            // Meets the threshold for viewability, pass it on
                            tracker.startTracking(view.getContext());
                        }
                        else
                        {
                            needsRefresh = true;
                        }
                    }

                }
                else if (state == 2)
                {
                    tracker.markFirstView();
                }
                else
                {
                    tracker.pauseTracking();
                }
            }

            return needsRefresh;
        }
    }
}
