package com.nornera.android.location.private_;

/**
 * Checks whether two scans are apart by at least a given time window. A
 * non-positive elapsed time between them also counts as outside the window.
 */
public class TimeWindowChecker
{

    /**
     * Checks whether the two scans are outside the given time window.
     *
     * @param current The earlier scan.
     * @param last The later scan.
     * @param timeWindow The time window limit in milliseconds.
     * @return <code>true</code> in case the elapsed time is non-positive or not shorter than the window.
     */
    public static boolean isOutsideTimeWindow(Fingerprint current, Fingerprint last, long timeWindow)
    {
        // Both values come from the elapsed-realtime timestamps of the scans.
        long currentTs = current.getElapsedTimestamp();
        long lastTs = last.getElapsedTimestamp();
        long duration = lastTs - currentTs;
        // A duration of 0, or a scan order that is reversed, counts as outside the window.
        return duration <= 0 || duration >= timeWindow;
    }
}
