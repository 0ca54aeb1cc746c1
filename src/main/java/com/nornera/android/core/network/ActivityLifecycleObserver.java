/*
 * Singleton that, once registered with the Application, turns every activity lifecycle callback
 * into a task on the background thread pool, and that task passes the event to each registered
 * ActivityListener. Listeners live in a copy-on-write list, so they can be added or removed while
 * a task is iterating it. The UncaughtExceptionHandler given to register is stored on the instance
 * and attached to every task it schedules, so register must run before events arrive. Only the
 * first register call whose context yields an Application takes effect.
 */
package com.nornera.android.core.network;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.nornera.android.core.log.LogTags;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Observes activity instances, notifying registered {@link ActivityListener}'s about any activity lifecycle event.
 * <p>
 * Listeners are notified on a background thread.
 */
public class ActivityLifecycleObserver implements Application.ActivityLifecycleCallbacks
{
    /**
     * Interface to receive any activity lifecycle event.
     */
    public interface ActivityListener
    {
        /**
         * Each listener method gets the same arguments as the framework callback, but it runs on a
         * background task, so the activity may already have moved to a later state when it is
         * called.
         */
        void onActivityStarted2(Activity activity);

        /**
         * The bundle comes straight from the framework and is null when the activity has no saved
         * state.
         */
        void onActivityCreated2(Activity activity, Bundle bundle);

        void onActivityResumed2(Activity activity);

        void onActivitySaveInstanceState2(Activity activity, Bundle bundle);

        void onActivityPaused2(Activity activity);

        void onActivityStopped2(Activity activity);

        void onActivityDestroyed2(Activity activity);

    }

    private static final String LOG_TAG = LogTags.getTag(ActivityLifecycleObserver.class);

    /**
     * Holds the single instance; getInstance fills it lazily.
     */
    private static AtomicReference<ActivityLifecycleObserver> INSTANCE = new AtomicReference<>();

    /**
     * Becomes true only after registration with an Application has succeeded, and it is never
     * reset.
     */
    private boolean registered = false;
    /**
     * Copy-on-write list: each dispatch loop iterates a snapshot, so add or remove during a
     * dispatch neither throws nor changes the event being delivered.
     */
    private List<ActivityListener> listeners;
    /**
     * Stays null until register is called; every dispatch task is built with its current value.
     */
    private Thread.UncaughtExceptionHandler exceptionHandler;

    private ActivityLifecycleObserver()
    {
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Gets the {@link ActivityLifecycleObserver} instance.
     *
     * @return The instance.
     */
    public static ActivityLifecycleObserver getInstance()
    {
        // If two threads both see null, each builds an instance, but compareAndSet lets only the
        // first win, and both re-read the reference, so they return the same object.
        ActivityLifecycleObserver inst = INSTANCE.get();
        if(inst == null)
        {
            INSTANCE.compareAndSet(null, new ActivityLifecycleObserver());
            inst = INSTANCE.get();
        }
        return inst;
    }

    /**
     * Starts intercepting activity events.
     * <p>
     * If the application context is not an {@link Application}, or this observer has already been registered, this method is No-Op.
     *
     * @param context a context associated to an {@link Application}
     * @param exceptionHandler handler for exceptions thrown while notifying listeners
     */
    public void register(Context context, Thread.UncaughtExceptionHandler exceptionHandler)
    {
        // After a successful registration, later calls return here and keep the first exception
        // handler.
        if(registered)
        {
            return;
        }

        // The handler is stored before the Application check, so a call that fails to register
        // still replaces it, and a later call can retry.
        this.exceptionHandler = exceptionHandler;

        // The application context is used so the callbacks are bound to the process-wide
        // Application, not to one activity.
        Context appContext = context.getApplicationContext();
        if(appContext instanceof Application)
        {
            ((Application) appContext).registerActivityLifecycleCallbacks(INSTANCE.get());
            // Only set when registration actually happened, which keeps a non-Application context
            // from blocking later attempts.
            registered = true;
        }
    }

    /**
     * Adds a {@link ActivityListener} to receive activity lifecycle events.
     *
     * @param listener the listener to be added; ignored when null
     */
    public void addListener(ActivityListener listener)
    {
        // Duplicates are kept: a listener added twice receives each event twice.
        if(listener != null)
        {
            listeners.add(listener);
        }
    }

    /**
     * Removes a {@link ActivityListener} from the queue, preventing it from receiving activity lifecycle events.
     *
     * @param listener the listener to be removed
     */
    public void removeListener(ActivityListener listener)
    {
        // List.remove drops only the first occurrence; an absent listener is ignored.
        listeners.remove(listener);
    }

    @Override
    public void onActivityCreated(final Activity activity, final Bundle bundle)
    {
        // The listeners run inside a task on the background pool, not on the thread that delivered
        // the framework callback.
        Task.builder().setScheduler(ThreadPools.getBackgroundPool()).addRunnableStep(new Runnable()
        {
            @Override
            public void run()
            {
                // An exception from one listener ends this loop, so listeners later in the list
                // miss this event; the task's exceptionHandler receives it.
                for(ActivityListener listener : listeners)
                {
                    listener.onActivityCreated2(activity, bundle);
                }
            }
        }).setExceptionHandler(exceptionHandler).buildAndStart();

    }

    @Override
    public void onActivityStarted(final Activity activity)
    {
        Task.builder().setScheduler(ThreadPools.getBackgroundPool()).addRunnableStep(new Runnable()
        {
            @Override
            public void run()
            {
                for(ActivityListener listener : listeners)
                {
                    listener.onActivityStarted2(activity);
                }
            }
        }).setExceptionHandler(exceptionHandler).buildAndStart();

    }

    @Override
    public void onActivityResumed(final Activity activity)
    {
        Task.builder().setScheduler(ThreadPools.getBackgroundPool()).addRunnableStep(new Runnable()
        {
            @Override
            public void run()
            {
                for (ActivityListener listener : listeners)
                {
                    listener.onActivityResumed2(activity);
                }
            }
        }).setExceptionHandler(exceptionHandler).buildAndStart();

    }

    @Override
    public void onActivityPaused(final Activity activity)
    {
        Task.builder().setScheduler(ThreadPools.getBackgroundPool()).addRunnableStep(new Runnable()
        {
            @Override
            public void run()
            {
                for (ActivityListener listener : listeners)
                {
                    listener.onActivityPaused2(activity);
                }
            }
        }).setExceptionHandler(exceptionHandler).buildAndStart();

    }

    @Override
    public void onActivityStopped(final Activity activity)
    {
        Task.builder().setScheduler(ThreadPools.getBackgroundPool()).addRunnableStep(new Runnable()
        {
            @Override
            public void run()
            {
                for (ActivityListener listener : listeners)
                {
                    listener.onActivityStopped2(activity);
                }
            }
        }).setExceptionHandler(exceptionHandler).buildAndStart();

    }

    @Override
    public void onActivitySaveInstanceState(final Activity activity, final Bundle bundle)
    {
        Task.builder().setScheduler(ThreadPools.getBackgroundPool()).addRunnableStep(new Runnable()
        {
            @Override
            public void run()
            {
                for (ActivityListener listener : listeners)
                {
                    // The same Bundle object the framework passed is handed on; listeners read it
                    // after this callback has returned.
                    listener.onActivitySaveInstanceState2(activity, bundle);
                }

            }
        }).setExceptionHandler(exceptionHandler).buildAndStart();

    }

    @Override
    public void onActivityDestroyed(final Activity activity)
    {
        Task.builder().setScheduler(ThreadPools.getBackgroundPool()).addRunnableStep(new Runnable()
        {
            @Override
            public void run()
            {
                for (ActivityListener listener : listeners)
                {
                    // Destroyed activities are still passed to listeners; holding on to them would
                    // keep them in memory.
                    listener.onActivityDestroyed2(activity);
                }
            }
        }).setExceptionHandler(exceptionHandler).buildAndStart();
    }
}
