/*
 * Schedules and cancels the single repeating alarm, code 33, that retries push registration every
 * four hours after a failure, delivered to the engagement receiver.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.ErrorReporter;
import com.nornera.android.core.network.TaskInfo;
import com.nornera.android.engagement.InLocoEngagementReceiver;

import java.util.concurrent.TimeUnit;

public class PushAlarmHelper
{
  private static final String logTag = LogTags.getTag(PushAlarmHelper.class);
  /**
   * Four hours, 4 × 3,600,000 = 14,400,000 ms, used both as the first delay and as the repeat
   * interval.
   */
  static final long recoveryIntervalMillis = TimeUnit.HOURS.toMillis(4);
  private ErrorReporter alarmScheduler;

  public PushAlarmHelper(Context context, ErrorReporter alarmScheduler)
  {
    CoreContext.setContext(context);
    this.alarmScheduler = alarmScheduler;
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  protected void scheduleRecovery()
  {
    // An existing alarm is kept as it is, so repeated failures neither duplicate it nor push its
    // next run later.
    if (alarmScheduler.hasAlarm(33))
    {
      return;
    }
    TaskInfo taskInfo = new TaskInfo.TaskInfoBuilder()
        .setAlarmCode(33)
        .setAction("com.nornera.android.engagement.9XH4P7RCQ1GUNZB8P4DV")
        .setDescription("[Push Registration Recovery]")
        .setInterval(recoveryIntervalMillis)
        .setLatency(recoveryIntervalMillis)
        .setAlarmReceivingClass(InLocoEngagementReceiver.class)
        .build();
    alarmScheduler.scheduleEvent(taskInfo);
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  protected void cancelRecovery()
  {
    // Cancelling only when an alarm exists makes this a no-op after a success that had no earlier
    // failure.
    if (alarmScheduler.hasAlarm(33))
    {
      alarmScheduler.cancelAlarm(33);
    }
  }
}
