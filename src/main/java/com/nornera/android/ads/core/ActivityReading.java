/*
 * Holds the refresh delay in milliseconds that the parser reads from an answer's activity object;
 * it cannot change after creation.
 */
package com.nornera.android.ads.core;

/**
 * The server's directions for the next request of an ad unit: the refresh delay in milliseconds.
 */
public class ActivityReading
{
    private final long delay;

    public ActivityReading(long delay)
    {
        this.delay = delay;
    }

    public long getDelay()
    {
        return delay;
    }
}
