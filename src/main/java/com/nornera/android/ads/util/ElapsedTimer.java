/*
 * Measures one ad load with the elapsed-realtime clock and reports its duration and outcome to the
 * ad event listener. start must come before stopAndReport. A stop without a pending start reports
 * nothing, so each start yields at most one report.
 */
package com.nornera.android.ads.util;

import android.os.SystemClock;

import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.ads.private_.AdsServiceLocator;

public class ElapsedTimer
{
    private long startTime;
    private boolean running;

    public void start()
    {
        this.running = true;
        this.startTime = SystemClock.elapsedRealtime();
    }

    public void stopAndReport(final BaseAd ad, final boolean success)
    {
        if (running)
        {
            running = false;

            final long elapsedTime = SystemClock.elapsedRealtime() - startTime;

            AdsServiceLocator.getAdEventListener().onAdLoad(ad, elapsedTime, success);
        }
    }
}
