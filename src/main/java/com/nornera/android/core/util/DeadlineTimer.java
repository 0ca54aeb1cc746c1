package com.nornera.android.core.util;

import android.os.SystemClock;

import com.nornera.android.core.network.Task;
import com.nornera.android.core.network.ThreadPools;

import java.util.concurrent.TimeUnit;

/**
 * A timer that execute a callback when the deadline set is reached. This timer runs in background
 * and check every elapsedRealtime interval (10% of the deadline, at least 10 sec).
 */
public class DeadlineTimer
{
    /**
     * Lower bound on the polling interval, so short deadlines are not polled in tiny steps.
     */
    private static final long MIN_INTERVAL_MS = 10_000L;

    private TaskExecutor scheduler;

    private LockedTask callback;

    private Runnable tickRunnable;

    /**
     * Absolute deadline on the elapsedRealtime clock; 0 means no deadline is pending.
     */
    private long deadline;

    private long interval;

    /**
     * True while a tick chain is running; it keeps a second schedule call from starting a parallel
     * chain.
     */
    private boolean scheduled;

    private Task currentTask;

    DeadlineTimer(LockedTask callback)
    {
        this(null, callback);
    }

    public DeadlineTimer(TaskExecutor scheduler, LockedTask callback)
    {
        this.scheduler = scheduler;
        this.callback = callback;

        this.tickRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                check();
            }
        };
    }

    /**
     * Schedule the timer starting from the moment it is called
     *
     * @param delayMs the time from now after which the deadline is reached
     */
    public synchronized void schedule(long delayMs)
    {
        deadline = SystemClock.elapsedRealtime() + delayMs;
        // Ten percent of the delay, but never under ten seconds. Example: 300000 ms gives 30000
        // ms, while 50000 ms gives 10000 ms.
        interval = Math.max(delayMs / 10, MIN_INTERVAL_MS);
        // If a tick chain is already running, it only picks up the new deadline and interval on
        // its next check.
        if (!scheduled)
        {
            scheduled = true;
            check();
        }
    }

    /**
     * Cancels the timer and the pending callback.
     */
    public synchronized void cancel()
    {
        // Zeroing the deadline stops a tick chain on a given scheduler, because the next check
        // sees 0 and clears scheduled. A cancelled pool task never runs that check, so scheduled
        // is cleared here instead.
        deadline = 0;
        if (callback != null)
        {
            callback.cancel();
        }
        if (currentTask != null)
        {
            currentTask.cancel();
            scheduled = false;
        }
    }

    /**
     * Each tick waits for the smaller of the time left and the interval, so the deadline is
     * checked again at least once per interval.
     */
    private synchronized void check()
    {
        long remainingDelay = remainingDelay();
        if (deadline != 0)
        {
            if (remainingDelay > 0)
            {
                postTick(remainingDelay, TimeUnit.MILLISECONDS);
            }
            else
            {
                // The deadline is cleared before the callback is posted, so later ticks cannot
                // fire the callback a second time.
                deadline = 0;
                postCallback();
                scheduled = false;
            }
        }
        else
        {
            scheduled = false;
        }
    }

    private void postTick(long delay, TimeUnit unit)
    {
        if (scheduler != null)
        {
            scheduler.schedule(tickRunnable, delay, unit);
        }
        else
        {
            currentTask = Task.builder()
                    .setScheduler(ThreadPools.getBackgroundPool())
                    .addRunnableStep(tickRunnable)
                    .setDelay(unit.toMillis(delay))
                    .buildAndStart();
        }
    }

    private void postCallback()
    {
        if (scheduler != null)
        {
            scheduler.execute(callback);
        }
        else
        {
            currentTask = Task.builder().setScheduler(ThreadPools.getBackgroundPool()).addRunnableStep(callback).buildAndStart();
        }
    }

    private long remainingDelay()
    {
        // This goes to zero or below once the deadline has passed, which makes check post the
        // callback.
        return Math.min(deadline - SystemClock.elapsedRealtime(), interval);
    }
}
