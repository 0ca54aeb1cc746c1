package com.nornera.android.core.util;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.nornera.android.core.network.Task;
import com.nornera.android.core.network.ThreadPools;

import java.util.concurrent.TimeUnit;

/**
 * This class represents is a {@link Runnable} that allow you to appropriately handle scheduling delays. It is fully
 * thread safe and can be scheduled, paused, resumed, reseted and even cancelled while scheduled without any side effects.
 * <p>
 * After the delay expires, the runnable is ran in a background thread.
 * <p>
 * If paused, the scheduled delay will be automatically adjusted to execute the runnable when resumed.
 */
public class DelayedRunnable implements Runnable
{

    /**
     * Milliseconds still left to wait. Pause and resume update it, and reset or cancel set it to
     * 0.
     */
    private long remainingMs;
    private long startTime;

    private Runnable action;
    private Task task;

    /**
     * pending means a task is queued; expired means the action has run since the last schedule or
     * reset.
     */
    private boolean pending;
    private boolean expired;

    /**
     * Schedules an action to run after the provided delay. The action will run in a background thread.
     *
     * @param action the runnable to be executed when the delay expires.
     * @param delay the delay value after which the action will be executed
     * @param unit the {@link TimeUnit} of the delay value
     * @return a boolean indicating if the action was successfully scheduled.
     */
    public synchronized boolean schedule(@NonNull Runnable action, long delay, @NonNull TimeUnit unit)
    {
        // Rejects a second schedule while one is queued. Also rejects zero or negative delays, so
        // resume does nothing once nothing is left.
        if (pending || delay <= 0)
        {
            return false;
        }

        this.action = action;
        this.pending = true;
        this.expired = false;
        this.startTime = SystemClock.elapsedRealtime();

        this.remainingMs = unit == TimeUnit.MILLISECONDS ? delay : unit.toMillis(delay);

        // The task runs this object, not the action, so run can check pending under the lock
        // first.
        this.task = Task.builder()
                .setScheduler(ThreadPools.getBackgroundPool())
                .addRunnableStep(this)
                .setDelay(this.remainingMs)
                .buildAndStart();

        return true;
    }

    /**
     * Pauses the action if it was scheduled but has yet to be executed.
     *
     * @return a boolean indicating if the action was successfully paused.
     */
    public synchronized boolean pause()
    {
        if (!pending)
        {
            return false;
        }
        pending = false;
        task.cancel();

        long elapsedTime = SystemClock.elapsedRealtime() - startTime;
        // The time left is clamped at 0. For example, 5000 ms with 7000 ms elapsed gives 0, and a
        // later resume then returns false.
        remainingMs = Math.max(0, remainingMs - elapsedTime);

        return true;
    }

    /**
     * Resumes the action if it was paused.
     *
     * @return a boolean indicating if the action was successfully resumed.
     */
    public synchronized boolean resume()
    {
        // Resume reuses the last action and the time left; before any schedule, action is null and
        // remainingMs is 0, so it fails.
        return schedule(action, remainingMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Reset the delay and expired states so the action can be scheduled again. Do not reset pending actions.
     *
     * @return a boolean indicating if the action was successfully reset.
     */
    public synchronized boolean reset()
    {
        if (this.pending)
        {
            return false;
        }

        this.remainingMs = 0;
        this.expired = false;
        this.startTime = 0;

        return true;
    }

    /**
     * Cancels the scheduled action. Has no effect if it has not been scheduled or if it has already ran.
     *
     * @return a boolean indicating if the action was successfully cancelled.
     */
    public synchronized boolean cancel()
    {
        // not pending means that it was either already finished executing or paused.
        if (!pending)
        {
            return false;
        }

        if (task != null)
        {
            task.cancel();
        }

        pending = false;
        remainingMs = 0;

        return true;
    }

    @Override
    public void run()
    {
        // Only the state change happens under the lock. The action runs outside it, so it can call
        // back into this object without blocking other threads.
        synchronized (this)
        {
            // not pending means that it was either already finished executing or had an ongoing pause.
            if (!pending)
            {
                return;
            }
            pending = false;
            expired = true;
        }

        if (action != null)
        {
            action.run();
        }
    }

    /**
     * Cancels the action if it has not been executed yet.
     *
     * @return a boolean indicating if it was successfully cancelled
     */
    public synchronized boolean cancelIfPending()
    {
        // Only expired is checked. A non-pending, non-expired instance is cancelled by clearing
        // the time left, since cancel itself does nothing when not pending.
        boolean cancelled = !expired;
        if (cancelled)
        {
            cancel();
            remainingMs = 0;
        }
        return cancelled;
    }

    /**
     * Queries if the action is scheduled to run after a given delay.
     *
     * @return a boolean indicating if the action is scheduled to run.
     */
    public synchronized boolean isScheduled()
    {
        return pending;
    }

    /**
     * Queries if the action has already ran
     *
     * @return a boolean indicating if the action has ran already.
     */
    public synchronized boolean hasExpired()
    {
        return expired;
    }
}
