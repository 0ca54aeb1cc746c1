/*
 * Schedules and cancels one repeating alarm, handed to an ErrorReporter, that delivers the action
 * below to LocationReceiver once a day. schedule and cancel share alarm code 22, so cancel stops
 * the alarm scheduled here only while both use the same code.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.ErrorReporter;
import com.nornera.android.core.network.TaskInfo;
import com.nornera.android.location.LocationReceiver;
import com.nornera.android.location.geofencing.Actions;

import java.util.concurrent.TimeUnit;

public class PeriodicTaskScheduler implements TaskScheduler {

    private static final String LOG_TAG = LogTags.getTag(PeriodicTaskScheduler.class);

    /**
     * One day, used both as the repeat interval and as the latency.
     */
    static final long INTERVAL_MILLIS = TimeUnit.DAYS.toMillis(1);

    private ErrorReporter jobScheduler;

    public PeriodicTaskScheduler(Context context, ErrorReporter jobScheduler) {
        CoreContext.setContext(context);
        this.jobScheduler = jobScheduler;
    }

    @Override
    public void schedule() {

        TaskInfo info = new TaskInfo.TaskInfoBuilder()
                .setAlarmCode(22)
                .setAction("com.nornera.android.location.MSY0AJP77I4S62CTELCR")
                .setDescription(Actions.describe("com.nornera.android.location.MSY0AJP77I4S62CTELCR"))
                .setInterval(INTERVAL_MILLIS)
                .setLatency(INTERVAL_MILLIS)
                .setAlarmReceivingClass(LocationReceiver.class)
                .build();

        jobScheduler.scheduleEvent(info);

    }

    @Override
    public void cancel() {

        jobScheduler.cancelAlarm(22);

    }

}
