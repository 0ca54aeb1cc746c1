package com.nornera.android.location.private_;

import android.app.Activity;

/**
 * Entry points for scheduling location alarms, requesting location permission and throttled
 * refreshes.
 */
public interface LocationRequester
{

    /**
     * Schedule location alarm.
     */
    void scheduleLocationAlarm();

    /**
     * Request location permission.
     *
     * @param activity     activity instance to use for permission request
     * @param forceRequest passed on to the permission request
     */
    void requestPermission(Activity activity, boolean forceRequest);

    /**
     * Refresh the location, at most once per update interval.
     */
    void refreshLocation();
}
