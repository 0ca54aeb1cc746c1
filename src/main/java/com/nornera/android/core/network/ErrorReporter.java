package com.nornera.android.core.network;

/**
 * Scheduler for alarms, registering events to be triggered at a later time.
 */
public interface ErrorReporter
{
  /**
   * @param exceptionHandler Sets the exception handler.
   * @see Thread.UncaughtExceptionHandler
   */
  void setExceptionHandler(Thread.UncaughtExceptionHandler exceptionHandler);

  /**
   * Schedules the given task.
   */
  boolean scheduleEvent(TaskInfo info);

  /**
   * Cancels the alarm with the given id.
   */
  void cancelAlarm(int scheduleId);

  /**
   * @param id the unique id of the alarm.
   * @return true if an alarm with the given id exists, false otherwise.
   */
  boolean hasAlarm(int id);
}
