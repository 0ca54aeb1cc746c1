package com.nornera.android.core.network;

/**
 * Interface for starting and controlling a periodic timer.
 */
@SuppressWarnings("unused")
public interface IntervalTimer
{
    /**
     * Sets a new time interval between calls.
     *
     * @param interval The interval in millis.
     */
    void setInterval(long interval);

    /** Starts the timer. */
    void start();

    /** Stops the timer. */
    void stop();
}
