package com.nornera.android.core.network;

/**
 * Timer listener.
 */
@SuppressWarnings("unused")
public interface TimerListener
{
    /**
     * Called every time timer has a tick.
     *
     * @param timeInMillis The time in millis.
     */
    void onTick(long timeInMillis);

    /**
     * Called when an error occurs in timer tasks.
     *
     * @param throwable The error.
     */
    void onError(Throwable throwable);
}
