/*
 * Tracks whether the app's activities are in the foreground and tells one listener when that state
 * flips. Resume events clear `paused` and turn on `foreground` right away. Pause events schedule a
 * delayed check, 500 ms later, that turns on background only if no resume came in between. Both
 * paths run on the step scheduler and send failures to the exception handler supplied at
 * construction.
 */
package com.nornera.android.core.network;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.LockedTask;

public class ForegroundDetector implements ActivityLifecycleObserver.ActivityListener {

    private static final String logTag = LogTags.getTag(ForegroundDetector.class);

    /**
     * Example: a pause followed by a resume 200 ms later never reports background, because the
     * resume cancels the check and clears `paused` first.
     */
    private static final long debounceMillis = 500;

    @VisibleForTesting
    ForegroundListener listener;
    private Thread.UncaughtExceptionHandler exceptionHandler;
    /**
     * Holds the newest delayed background check so that a resume can cancel it. Each pause
     * replaces it.
     */
    private LockedTask pendingTask;

    @VisibleForTesting
    boolean foreground;
    @VisibleForTesting
    boolean paused;

    public ForegroundDetector(@NonNull Context context,
                              @NonNull Thread.UncaughtExceptionHandler exceptionHandler) {

        CoreContext.setContext(context);

        foreground = false;
        // paused starts true; a resume sets it false and a pause sets it true again.
        paused = true;
        this.exceptionHandler = exceptionHandler;

        // Registers this detector with the shared lifecycle observer as soon as it is built. No
        // unregister exists here.
        ActivityLifecycleObserver.getInstance().addListener(this);
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setListener(ForegroundListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    @Override
    public void onActivityResumed2(Activity activity) {
        // The state change runs as a step on the step scheduler, not on the thread that delivered
        // the lifecycle callback.
        Task.builder()
                .setScheduler(ThreadPools.getStepScheduler())
                .addRunnableStep(new Runnable() {
                    @Override
                    public void run() {
                        paused = false;

                        boolean wasBackground = !foreground;
                        foreground = true;

                        // Cancels any pending background check so that a quick pause/resume pair
                        // does not report background.
                        if (pendingTask != null) {
                            pendingTask.cancel();
                        }

                        // Only a transition from background notifies. Repeated resumes while
                        // already in the foreground stay silent.
                        if (wasBackground && listener != null) {
                            listener.onForeground();
                        }
                    }
                })
                .setOnFailure(new ErrorHandler() {
                    @Override
                    public void handle(Throwable t) throws Throwable {
                        exceptionHandler.uncaughtException(Thread.currentThread(), t);
                    }
                })
                .buildAndStart();

    }

    @Override
    public void onActivityPaused2(Activity activity) {
        // Set immediately on the calling thread, before the delayed task is built, so the check
        // later sees a pause not yet undone by a resume.
        paused = true;

        pendingTask = new LockedTask() {
            @Override
            public void execute() {
                // Both flags must still hold after the delay. A resume in between clears `paused`,
                // and a check already run clears `foreground`, so background is reported once per
                // stay.
                if (foreground && paused) {
                    foreground = false;

                    if (listener != null) {
                        listener.onBackground();
                    }
                }
            }
        };

        Task.builder()
                .setScheduler(ThreadPools.getStepScheduler())
                .addRunnableStep(pendingTask)
                .setDelay(debounceMillis)
                .setOnFailure(new ErrorHandler() {
                    @Override
                    public void handle(Throwable t) throws Throwable {
                        exceptionHandler.uncaughtException(Thread.currentThread(), t);
                    }
                })
                .buildAndStart();

    }

    @Override
    public void onActivityStarted2(Activity activity) {
        /* Ignore */
    }

    @Override
    public void onActivityCreated2(Activity activity, Bundle savedInstanceState) {
        /* Ignore */
    }

    @Override
    public void onActivitySaveInstanceState2(Activity activity, Bundle outState) {
        /* Ignore */
    }

    @Override
    public void onActivityStopped2(Activity activity) {
        /* Ignore */
    }

    @Override
    public void onActivityDestroyed2(Activity activity) {
        /* Ignore */
    }

    public static interface ForegroundListener {

        void onForeground();

        void onBackground();
    }
}
