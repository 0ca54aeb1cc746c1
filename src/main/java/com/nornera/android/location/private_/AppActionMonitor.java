/*
 * Counts started activities to turn per-activity lifecycle callbacks into app-level foreground and
 * background signals. It also passes on resume and pause as screen opened and closed. start
 * registers with the shared ActivityLifecycleObserver, and each callback loops over whatever
 * listeners are in the list at that moment.
 */
package com.nornera.android.location.private_;

import android.app.Activity;
import android.os.Bundle;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.network.ActivityLifecycleObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities and tells its listeners when the app comes to the foreground
 * (first started activity), leaves it (last stopped activity), and when a screen (activity) is
 * opened or closed. The screen name is the activity's class name.
 */
public class AppActionMonitor implements ActivityLifecycleObserver.ActivityListener
{
    /**
     * Receives the app and screen actions.
     */
    public interface AppActionListener
    {
        void onAppStarted();

        void onAppStopped();

        void onScreenOpened(String screenName);

        void onScreenClosed();
    }

    /**
     * A CopyOnWriteArrayList, so listeners can be added while a callback is looping. A loop
     * already running sees the list as it was when it began.
     */
    private List<AppActionListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Number of started and not yet stopped activities.
     */
    private int startedActivities;

    public AppActionMonitor()
    {
    }

    /**
     * Starts following the activities of the app of the SDK's context.
     */
    public void start(Thread.UncaughtExceptionHandler uncaughtExceptionHandler)
    {
        ActivityLifecycleObserver observer = ActivityLifecycleObserver.getInstance();
        // Registration uses the context stored in CoreContext, so that context must be set before
        // start is called.
        observer.register(CoreContext.getContext(), uncaughtExceptionHandler);
        observer.addListener(this);
    }

    public void addListener(AppActionListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted2(Activity activity)
    {
        startedActivities++;
        // Example: activity A starts (count 1, onAppStarted), then B starts (2) before A stops
        // (1). Moving between screens therefore never reports the app as stopped.
        if (startedActivities == 1)
        {
            for (AppActionListener listener : listeners)
            {
                listener.onAppStarted();
            }
        }
    }

    @Override
    public void onActivityStopped2(Activity activity)
    {
        // The guard keeps the count from going negative when a stop arrives without a counted
        // start, such as for an activity started before start was called.
        if (startedActivities > 0)
        {
            startedActivities--;
            if (startedActivities == 0)
            {
                for (AppActionListener listener : listeners)
                {
                    listener.onAppStopped();
                }
            }
        }
    }

    @Override
    public void onActivityResumed2(Activity activity)
    {
        for (AppActionListener listener : listeners)
        {
            // getName gives the fully qualified class name, package included. Resume fires for
            // every activity, not only when the app comes to the foreground.
            listener.onScreenOpened(activity.getClass().getName());
        }
    }

    @Override
    public void onActivityPaused2(Activity activity)
    {
        // No screen name is passed on pause; listeners only learn that the current screen closed.
        for (AppActionListener listener : listeners)
        {
            listener.onScreenClosed();
        }
    }

    @Override
    public void onActivityCreated2(Activity activity, Bundle bundle)
    {
    }

    @Override
    public void onActivitySaveInstanceState2(Activity activity, Bundle bundle)
    {
    }

    @Override
    public void onActivityDestroyed2(Activity activity)
    {
    }
}
