package com.nornera.android.core.util;

import android.os.SystemClock;

import java.util.concurrent.locks.ReentrantLock;

public abstract class LockedTask implements Runnable
{

    private long startTime = SystemClock.elapsedRealtime();
    private ReentrantLock lock = new ReentrantLock();
    private boolean running;
    private boolean finished;
    private boolean cancelled;

    protected LockedTask()
    {

    }

    /**
     * Used to execute the task code itself
     */
    public abstract void execute();

    @Override
    public void run()
    {
        try
        {
            // Decides under the monitor whether to run, so a cancel that happened earlier wins.
            synchronized (this)
            {
                if (!cancelled)
                {
                    running = true;
                }
            }

            // The lock is held for the whole execution, making cancelIfPending wait for a running
            // task to end.
            lock.lock();

            if (running)
            {
                execute();
            }

            synchronized (this)
            {
                // Finished is set even when the task was cancelled and never executed.
                running = false;
                finished = true;
            }
        }
        finally
        {
            // Guards against unlocking if lock() itself did not succeed.
            if (lock.isHeldByCurrentThread())
            {
                lock.unlock();
            }
        }
    }

    long getElapsedTime()
    {
        return SystemClock.elapsedRealtime() - startTime;
    }

    /**
     * Sets the task start time.
     *
     * @param startTime The start time.
     */
    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    /**
     * Gets the task start time.
     *
     * @return The start time.
     */
    public long getStartTime()
    {
        return startTime;
    }

    /**
     * Marks the task as cancelled, it might already be running.
     */
    public synchronized void cancel()
    {
        this.cancelled = true;
    }

    /**
     * The task code is being executed
     *
     * @return True if the code is under execution
     */
    public boolean isRunning()
    {
        // Read without synchronization, so the value can be stale across threads.
        return running;
    }

    /**
     * The task code has already finished, either success or failure
     *
     * @return True if the task code has finished
     */
    public boolean isFinished()
    {
        return finished;
    }

    /**
     * The task was marked as cancelled
     *
     * @return True if cancelled
     */
    boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * Cancels the task if it has not started yet.
     * If the task has already started trying to run, finished or previously cancelled do nothing.
     */
    public void cancelIfPending()
    {
        try
        {
            // Taking the lock first means a task inside execute() cannot be cancelled; this call
            // returns after it has finished.
            lock.lock();
            synchronized (this)
            {
                if (!running && !finished)
                {
                    cancelled = true;
                }
            }
        }
        finally
        {
            if (lock.isHeldByCurrentThread())
            {
                lock.unlock();
            }
        }
    }

}
