/*
 * Computes how long to wait until the nearest of a set of clock times, plus random jitter. The
 * constructor converts each time of day to a Calendar once. getNextDelay compares those Calendars
 * with the current clock and skips any trigger that is not later than now.
 */
package com.nornera.android.location.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.util.TimeUtils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class NextTriggerCalculator
{

    @VisibleForTesting
    static final int MAX_JITTER_MILLIS = (int) TimeUnit.MINUTES.toMillis(10);

    @VisibleForTesting
    Set<Calendar> triggerTimes = new HashSet<>();

    public NextTriggerCalculator(Set<TimeOfDay2> timeOfDays)
    {
        addTriggers(timeOfDays);
    }

    public long getNextDelay()
    {
        long currentTime = System.currentTimeMillis();
        long next = Long.MAX_VALUE;

        // Keeps the smallest positive delay. If no trigger lies ahead, next stays Long.MAX_VALUE.
        for (Calendar calendar : triggerTimes)
        {
            long triggerTime = calendar.getTimeInMillis();
            if (currentTime < triggerTime)
            {
                // Still not reached this step
                long delay = triggerTime - currentTime;

                if (delay < next)
                {
                    next = delay;
                }
            }
        }

        return addJitter(next);
    }

    private long addJitter(long nextTrigger)
    {
        // nextInt excludes its bound, so the +1 lets the jitter reach the full 10 minutes: 0 to
        // 600000 ms inclusive.
        long jitter = new Random().nextInt(MAX_JITTER_MILLIS + 1);

        long jitteredTime = nextTrigger + jitter;

        // Long.MAX_VALUE is returned unchanged as the no-trigger marker, which also keeps the
        // addition from overflowing into a negative delay.
        return nextTrigger != Long.MAX_VALUE ? jitteredTime : nextTrigger;
    }

    private void addTriggers(Set<TimeOfDay2> timeOfDays)
    {
        for (TimeOfDay2 time : timeOfDays)
        {
            triggerTimes.add(TimeUtils.toCalendar(time.getHour(), time.getMinute()));
        }
    }

}
