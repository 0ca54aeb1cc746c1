package com.nornera.android.location.private_;

/**
 * Tracks the user (app) and screen sessions and reports them to the tracker.
 */
public interface SessionManager
{
    /**
     * Starts tracking; errors on its worker go to the given handler.
     */
    void start(Thread.UncaughtExceptionHandler uncaughtExceptionHandler);
}
