/*
 * Keeps a persisted set of app alarms and fires them through one system alarm. schedule and cancel
 * update the store, then updateNextAlarm arms AlarmManager for the earliest stored trigger time.
 * When that alarm fires, the helper receiver calls triggerDueAlarms, which broadcasts each due
 * alarm, reschedules periodic ones and re-arms. All times are elapsedRealtime milliseconds.
 */
package com.nornera.android.core.schedulers.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.annotations.RuntimeAccess;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.Alarm;
import com.nornera.android.core.network.AlarmInfo;
import com.nornera.android.core.network.WakeUpManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class AlarmScheduler {

  private static final String TAG = LogTags.getTag(AlarmScheduler.class);

  /**
   * Action of the intent behind the system alarm; the helper receiver only reacts to broadcasts
   * carrying it.
   */
  static final String ALARM_ACTION = "com.nornera.android.core.AlarmTriggeredEvent";

  /**
   * Looks for alarms with trigger times within this span into the future
   */
  @VisibleForTesting static final long LOOKAHEAD_MS = TimeUnit.MINUTES.toMillis(5);
  public static final int NO_FLAGS = 0;

  /**
   * Fixed request code, so every createPendingIntent call resolves to the same pending intent and
   * cancel can find the one that was set.
   */
  private static final int REQUEST_CODE = 99;

  /**
   * The shared scheduler instance
   */
  @RuntimeAccess
  private static AtomicReference<AlarmScheduler> instance = new AtomicReference<>();

  /**
   * Persists the scheduled alarms
   */
  @VisibleForTesting AlarmStore store;

  /**
   * Computes the allowed trigger times for alarms
   */
  @VisibleForTesting WakeUpManager wakeUpManager;

  /**
   * If two threads race, compareAndSet keeps whichever instance was stored first and every caller
   * gets that one.
   */
  public static AlarmScheduler getInstance(Context context) {
    AlarmScheduler inst = instance.get();
    if (inst == null) {
      instance.compareAndSet(null, new AlarmScheduler(context));
      inst = instance.get();
    }
    return inst;
  }

  private AlarmScheduler(Context context) {
    CoreContext.setContext(context);
    this.store = new AlarmStore(context);
    this.wakeUpManager = new WakeUpManager(context);
  }

  public void setExceptionHandler(Thread.UncaughtExceptionHandler exceptionHandler) {
    wakeUpManager.start(exceptionHandler);
  }

  public synchronized boolean hasAlarm(int code) {
    return store.getAlarm(code) != null;
  }

  /**
   * Schedules an alarm
   *
   * @return true if the alarm was able to be scheduled, false if its allowed trigger time has
   * already passed
   */
  public synchronized boolean schedule(AlarmInfo alarmInfo) {
    // The requested time is now plus latency, which the wake-up manager may move to an allowed
    // time.
    long unallowedWakeUpTime = alarmInfo.getLatency() + SystemClock.elapsedRealtime();
    long allowedTriggerTime = wakeUpManager.getNextAllowedTime(unallowedWakeUpTime);

    if (allowedTriggerTime < SystemClock.elapsedRealtime()) {
      return false;
    }

    Alarm alarm = new Alarm(alarmInfo, allowedTriggerTime);
    store.saveAlarm(alarm);
    onAlarmScheduled(alarmInfo, allowedTriggerTime);

    updateNextAlarm();
    return true;
  }

  public synchronized void cancel(int alarmCode) {
    // The system alarm is only re-armed when an alarm was actually removed; an unknown code
    // changes nothing.
    if (store.getAlarm(alarmCode) != null) {
      if (store.removeAlarm(alarmCode)) {
        updateNextAlarm();
      }
    }
  }

  /**
   * Check and update the alarm service to ensure that the next alarm to trigger is actually the
   * next real alarm to trigger.
   */
  private void updateNextAlarm() {
    List<Alarm> allAlarms = store.getAllAlarms();
    if (!allAlarms.isEmpty()) {
      Alarm earliest = Collections.min(allAlarms);

      long alarmTime = earliest.getTriggerTime();
      // The store remembers the armed time, so AlarmManager is only called when the earliest
      // trigger changes.
      if (store.getNextAlarmTime() != alarmTime) {

        if (alarmTime >= SystemClock.elapsedRealtime()) {
          AlarmManager mgr = getAlarmManager();
          if (mgr != null) {
            mgr.set(getAlarmType(earliest.getAlarmType()), alarmTime, createPendingIntent());
            store.setNextAlarmTime(alarmTime);
            onNextAlarmSet(alarmTime);
          }
        } else {
          // The earliest alarm is already overdue, so it is fired now; triggerDueAlarms ends by
          // calling updateNextAlarm again for what remains.
          triggerDueAlarms();
        }
      }
    } else {
      cancelAlarm();
    }
  }

  /**
   * Cancels the alarm with the system alarm manager which is what will let us know when to check
   * for due alarms again.
   */
  private void cancelAlarm() {
    AlarmManager mgr = getAlarmManager();
    PendingIntent pi = createPendingIntent();
    mgr.cancel(pi);
    pi.cancel();
    // Resetting to 0 makes the next updateNextAlarm see a change and arm the system alarm again.
    store.setNextAlarmTime(0);
  }

  synchronized void triggerDueAlarms() {
    long nowElapsedTime = SystemClock.elapsedRealtime();
    // Alarms due within the lookahead window fire early in one pass, so alarms up to five minutes
    // apart are batched into a single wake-up.
    List<Alarm> dueAlarms = store.getAlarmsDueBefore(nowElapsedTime + LOOKAHEAD_MS);

    if (!dueAlarms.isEmpty()) {
      Collections.sort(dueAlarms);
      for (Alarm alarm : dueAlarms) {
        dispatchAlarm(alarm);
        store.removeAlarm(alarm.getCode());

        AlarmInfo alarmInfo = alarm.getAlarmInfo();

        if (alarmInfo.isPeriodic()) {
          // For periodic alarms the next run keeps any time still left before the original trigger
          // and adds the interval: trigger at now+120000 with interval 600000 gives now+720000,
          // while an overdue one gets now+600000.
          long delay = alarm.getTriggerTime() > nowElapsedTime ?
              alarm.getTriggerTime() - nowElapsedTime : 0;

          long nextAlarmTime = SystemClock.elapsedRealtime() + delay + alarmInfo.getInterval();
          // A non-positive interval on an overdue alarm gives a time not after now, and then the
          // alarm is not saved again.
          if (nextAlarmTime > SystemClock.elapsedRealtime()) {
            store.saveAlarm(new Alarm(alarmInfo, nextAlarmTime));
          }
        }
      }
    }

    updateNextAlarm();
  }

  private void dispatchAlarm(Alarm alarm) {

    AlarmInfo alarmInfo = alarm.getAlarmInfo();
    // The alarm's own receiver class, action and extras are delivered as an explicit broadcast
    // limited to this app's package.
    Intent intent = new Intent(CoreContext.getContext(), alarmInfo.getReceiverClass());
    intent.setAction(alarmInfo.getAction());
    intent.setPackage(CoreContext.getContext().getPackageName());

    if (alarmInfo.getExtras() != null) {
      intent.putExtras(alarmInfo.getExtras().toBundle());
    }

    CoreContext.getContext().sendBroadcast(intent);
  }

  private PendingIntent createPendingIntent() {
    return createPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  private PendingIntent createPendingIntent(int pendingIntentFlag) {
    Intent intent = new Intent(CoreContext.getContext(), AlarmHelperReceiver.class);
    intent.setAction(ALARM_ACTION);
    intent.setPackage(CoreContext.getContext().getPackageName());
    return PendingIntent.getBroadcast(CoreContext.getContext(), REQUEST_CODE, intent, pendingIntentFlag);
  }

  private AlarmManager getAlarmManager() {
    return (AlarmManager) CoreContext.getContext().getSystemService(Context.ALARM_SERVICE);
  }

  private void onNextAlarmSet(long nextAlarmTime) {
    // do nothing by default
  }

  private void onAlarmScheduled(AlarmInfo alarmInfo, long allowedTriggerTime) {
    // do nothing by default
  }

  public static void clearAll(Context context) {
    AlarmScheduler.getInstance(context).store.clearAlarms(context);
  }

  /**
   * Trigger times are elapsedRealtime values, so RTC maps to the non-waking ELAPSED_REALTIME and
   * every other type to ELAPSED_REALTIME_WAKEUP.
   */
  private int getAlarmType(int alarmType) {

    switch (alarmType) {
      case AlarmManager.RTC:
        return AlarmManager.ELAPSED_REALTIME;
    }

    return AlarmManager.ELAPSED_REALTIME_WAKEUP;
  }

}
