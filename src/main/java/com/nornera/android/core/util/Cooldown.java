package com.nornera.android.core.util;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Ensures that a given task will not execute unless a specific time interval has elapsed since the last execution.
 */
public final class Cooldown
{
    private long lastTimestamp;
    private long intervalMillis;
    private AtomicBoolean busy;

    /**
     * Constructor.
     *
     * @param interval a minimum interval, in milliseconds, between consecutive allowed requests.
     */
    public Cooldown(long interval)
    {
        intervalMillis = interval;
        busy = new AtomicBoolean(false);
    }

    /**
     * Attempts to access the pipeline after measuring time intervals. This is both atomic and non-blocking.
     * <b>Important</b>: any code after a call to {@link Cooldown#tryAcquire()} must be wrapped in a {@code try/finally}
     * block that ends with a call to {@link Cooldown#reset()}
     *
     * @return {@code true} when clearance was acquired and {@code false} otherwise.
     */
    public boolean tryAcquire()
    {
        // Only one caller at a time can hold the clearance; the others fail at once without
        // waiting.
        if (busy.compareAndSet(false, true))
        {
            // The interval must be strictly exceeded; with lastTimestamp at 0, the first call
            // always passes.
            if ((System.currentTimeMillis() - lastTimestamp) > intervalMillis)
            {
                return true;
            }
            // Too early: release the flag so that a later call can try again.
            busy.set(false);
        }
        return false;
    }

    /**
     * Releases the clearance acquired by {@link Cooldown#tryAcquire()} and restarts the interval from now.
     */
    public void reset()
    {
        busy.set(false);
        // The interval is measured from the time of release, not from the time of acquisition.
        lastTimestamp = System.currentTimeMillis();
    }

    /**
     * Use this method to reset this instance to bypass any restrictions.
     */
    public void invalidate()
    {
        busy.set(false);
        // Zero makes the next tryAcquire pass regardless of the interval.
        lastTimestamp = 0;
    }
}
