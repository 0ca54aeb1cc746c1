/*
 * Implements the alarm-scheduling ErrorReporter by passing scheduling, cancellation, lookups and
 * the exception handler to an AlarmScheduler. Each public call first checks isEnabled(). That
 * returns false, so every call reaches the scheduler-backed private helpers. The discard and
 * ignore helpers would otherwise turn those calls into no-ops that report false. Building an
 * instance also stores the given Context in CoreContext.
 */
package com.nornera.android.core.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.schedulers.alarm.AlarmScheduler;

public class AlarmErrorReporter implements ErrorReporter
{
  private JobSchedulerDelegate jobScheduler;
  private AlarmScheduler alarmScheduler;

  public AlarmErrorReporter(@NonNull Context context, @NonNull JobSchedulerDelegate jobScheduler,
                            @NonNull AlarmScheduler alarmScheduler)
  {
    // Registers the context with CoreContext before any field is set, so creating a reporter
    // changes that shared context as a side effect.
    CoreContext.setContext(context);
    this.jobScheduler = jobScheduler;
    this.alarmScheduler = alarmScheduler;
  }

  @Override
  public void setExceptionHandler(Thread.UncaughtExceptionHandler exceptionHandler)
  {
    alarmScheduler.setExceptionHandler(exceptionHandler);
  }

  @Override
  public boolean scheduleEvent(TaskInfo info)
  {
    // When isEnabled() is true the event is dropped and false is returned; otherwise the task is
    // converted to an AlarmInfo and the scheduler's result is returned.
    return isEnabled() ? discardEvent(info) : enqueueEvent(info);
  }

  @Override
  public void cancelAlarm(int scheduleId)
  {
    if (isEnabled())
    {
      ignoreCancel(scheduleId);
    }
    else
    {
      removeAlarm(scheduleId);
    }
  }

  @Override
  public boolean hasAlarm(int id)
  {
    return isEnabled() ? ignoreCheck(id) : checkAlarm(id);
  }

  private boolean enqueueEvent(TaskInfo info)
  {
    AlarmInfo event = AlarmInfo.fromTaskInfo(info);
    return alarmScheduler.schedule(event);
  }

  private void removeAlarm(int scheduleId)
  {
    alarmScheduler.cancel(scheduleId);
  }

  private boolean checkAlarm(int id)
  {
    return alarmScheduler.hasAlarm(id);
  }

  private boolean discardEvent(TaskInfo info)
  {
    return false;
  }

  private void ignoreCancel(int scheduleId)
  {
  }

  private boolean ignoreCheck(int id)
  {
    return false;
  }

  /**
   * Package-visible for tests; it returns false, so scheduleEvent, cancelAlarm and hasAlarm take
   * the scheduler path.
   */
  @VisibleForTesting
  boolean isEnabled()
  {
    return false;
  }

}
