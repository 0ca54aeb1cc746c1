package com.nornera.android.core.network;

import android.os.SystemClock;

import com.nornera.android.core.log.LogTags;

/**
 * Class that controls periodical callbacks for the {@link TimerListener} passed in the constructor.
 */
@SuppressWarnings("unused")
public class PeriodicTimer implements IntervalTimer
{
    private final TimerListener listener;
    private final Runnable tickRunnable;

    private Task scheduledTask;

    /**
     * Milliseconds on the SystemClock.elapsedRealtime clock, which restarts at boot.
     */
    private long lastTickTime;
    private long interval;

    private static final String TAG = LogTags.getTag(PeriodicTimer.class);

    private static final long NO_DELAY = 0L;

    /**
     * Default constructor.
     *
     * @param lastTickTime The initial tick time.
     * @param interval The interval between each tick in millis.
     * @param listener The listener that will receive callbacks for each tick.
     */
    public PeriodicTimer(long lastTickTime, long interval, TimerListener listener)
    {
        this.listener = listener;
        this.lastTickTime = lastTickTime;
        this.interval = interval;

        tickRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    // The tick time is recorded before the listener runs, so a later restart
                    // measures from this tick.
                    PeriodicTimer.this.lastTickTime = SystemClock.elapsedRealtime();
                    if (PeriodicTimer.this.listener != null) {
                        PeriodicTimer.this.listener.onTick(PeriodicTimer.this.lastTickTime);
                    }
                } catch (Throwable throwable) {
                    PeriodicTimer.this.listener.onError(throwable);
                }
            }
        };
    }

    /** @return The time interval between each call. */
    public long getInterval()
    {
        return interval;
    }

    /**
     * Sets a new time interval between calls. If it has been started, it first stops, updates it and starts again.
     *
     * @param interval The interval in millis.
     */
    @Override
    public void setInterval(long interval)
    {
        // Acts only when the value changes, and then starts the timer even if it was not running.
        if (this.interval != interval) {
            this.interval = interval;
            if (scheduledTask != null) {
                scheduledTask.cancel();
            }
            start();
        }
    }

    /** Starts the timer. */
    @Override
    public void start()
    {
        // Computes the current delay and interval
        long timeSinceLastTick = SystemClock.elapsedRealtime() - lastTickTime;
        // Zero or a time ahead of now, as after a reboot, counts as a full interval already
        // elapsed. The first tick then comes after the 100 ms minimum.
        if (timeSinceLastTick < 0 || lastTickTime == 0) { // elapsed real-time is only relative to the phone boot
            timeSinceLastTick = interval;
        }
        // Example: an interval of 60000 with the last tick 45000 ms ago gives a delay of 15000.
        // Overdue timers still wait at least 100 ms.
        long delay = Math.max(100, interval - timeSinceLastTick);

        if (scheduledTask != null) {
            scheduledTask.cancel();
        }
        scheduledTask = Task.builder()
                .setScheduler(ThreadPools.getBackgroundPool())
                .addRunnableStep(tickRunnable)
                .setDelay(delay)
                .setInterval(interval)
                .setOnFailure(new ErrorHandler()
                {
                    @Override
                    public void handle(Throwable throwable)
                    {
                        if (listener != null) {
                            listener.onError(throwable);
                        }
                    }
                })
                .buildAndStart();
    }

    /** Stops the timer. */
    @Override
    public void stop()
    {
        if (scheduledTask != null) {
            scheduledTask.cancel();
        }
    }
}
