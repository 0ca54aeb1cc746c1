/*
 * Robolectric tests of AlarmScheduler using the shadow AlarmManager and a shadow clock. setUp
 * clears the scheduler's static instance reference and resets preferences, so every test gets a
 * new scheduler and an empty alarm store. The tests schedule alarms built by alarm(), fire the
 * system alarm's PendingIntent by hand, and look for the resulting broadcast. They also cover a
 * wake-up limit read from WakeUpQueueStore and the wiping of stored alarms after a reboot.
 */
package com.nornera.android.core.schedulers.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.nornera.android.core.network.AlarmInfo;
import com.nornera.android.core.network.SharedPrefsManager;
import com.nornera.android.core.network.WakeUpQueueStore;
import com.nornera.android.core.util.PersistentBundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest
{

  static final String ACTION = "com.nornera.android.core.test.ALARM";
  static final long MINUTE = TimeUnit.MINUTES.toMillis(1);

  private Application app;
  private ShadowAlarmManager alarms;

  @Before
  public void setUp() throws Exception
  {
    app = RuntimeEnvironment.getApplication();
    alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    SharedPrefsManager.clearInstance(app);
    // The scheduler is a process singleton; each test starts a new "process".
    Field instance = AlarmScheduler.class.getDeclaredField("instance");
    instance.setAccessible(true);
    ((AtomicReference<?>) instance.get(null)).set(null);
  }

  private static AlarmInfo alarm(long latency, long interval)
  {
    Bundle extras = new Bundle();
    extras.putString("place", "home");
    // Every test alarm has code 7, so hasAlarm(7) finds it; the extra "place" is checked on the
    // delivered intent.
    return new AlarmInfo.AlarmInfoBuilder()
        .setCode(7)
        .setAction(ACTION)
        .setReceiverClass(AlarmTestReceiver.class)
        .setLatency(latency)
        .setInterval(interval)
        .setExtras(new PersistentBundle(extras))
        .setAlarmType(AlarmManager.ELAPSED_REALTIME_WAKEUP)
        .build();
  }

  @Test
  public void firedAlarmIsDeliveredToItsReceiverAndPeriodicOneRearmed() throws Exception
  {
    AlarmScheduler scheduler = AlarmScheduler.getInstance(app);
    long now = SystemClock.elapsedRealtime();

    // One-minute latency and ten-minute interval, so the system alarm is first set at now + 1
    // minute on the elapsed clock.
    assertTrue(scheduler.schedule(alarm(MINUTE, 10 * MINUTE)));
    assertTrue(scheduler.hasAlarm(7));
    ShadowAlarmManager.ScheduledAlarm system = alarms.peekNextScheduledAlarm();
    assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, system.getType());
    assertEquals(now + MINUTE, system.getTriggerAtMs());

    // The system fires the alarm a minute later.
    ShadowSystemClock.advanceBy(Duration.ofMillis(MINUTE));
    // Sending the stored PendingIntent stands for the system firing the alarm once the clock has
    // moved on.
    system.operation.send();
    Intent delivered = awaitBroadcast(ACTION);

    assertEquals(AlarmTestReceiver.class.getName(), delivered.getComponent().getClassName());
    assertEquals(app.getPackageName(), delivered.getPackage());
    assertEquals("home", delivered.getStringExtra("place"));
    // Periodic: stored again and the system alarm set one interval later.
    long deadline = System.currentTimeMillis() + 5000;
    // The re-arm is done off the test thread, so this polls for up to 5 s; after the one-minute
    // advance the next trigger is 1 + 10 = 11 minutes after the start.
    while (alarms.peekNextScheduledAlarm().getTriggerAtMs() != now + 11 * MINUTE && System.currentTimeMillis() < deadline)
    {
      Thread.sleep(20);
    }
    assertEquals(now + 11 * MINUTE, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    assertTrue(scheduler.hasAlarm(7));
  }

  @Test
  public void sixWakeUpsInAnHourPostponeTheAlarm()
  {
    long now = SystemClock.elapsedRealtime();
    Queue<Long> wakeUps = new LinkedList<>();
    for (int i = 0; i < 6; i++)
    {
      // Six wake-ups at 50, 49, 48, 47, 46 and 45 minutes ago, all within the last hour.
      wakeUps.add(now - (50 - i) * MINUTE);
    }
    new WakeUpQueueStore(app).save(wakeUps);

    // A zero-latency alarm would fire at once, but with six wake-ups in the hour it is set for now
    // - 50 + 60 + 1, that is 11 minutes from now.
    assertTrue(AlarmScheduler.getInstance(app).schedule(alarm(0, 0)));
    // The oldest wake-up of the hour plus the window and the cooldown.
    assertEquals(now - 50 * MINUTE + 60 * MINUTE + MINUTE, alarms.peekNextScheduledAlarm().getTriggerAtMs());
  }

  @Test
  public void rebootWipesStoredAlarms()
  {
    AlarmScheduler scheduler = AlarmScheduler.getInstance(app);
    assertTrue(scheduler.schedule(alarm(MINUTE, 0)));

    // After a reboot elapsedRealtime is below the last one recorded.
    SharedPrefsManager.getInstance(app)
        .getPreferences("com.nornera.android.core.schedulers.alarm.AlarmHelper")
        .putLong(AlarmStore.LAST_ELAPSED_KEY, SystemClock.elapsedRealtime() + TimeUnit.DAYS.toMillis(1))
        .commit();

    // A recorded elapsed time one day ahead of the clock is read as a reboot, so the stored alarm
    // is gone and the next alarm time is 0.
    assertFalse(scheduler.hasAlarm(7));
    assertEquals(0, scheduler.store.getNextAlarmTime());
  }

  /**
   * Idles the main looper each round so posted work runs, then scans the recorded broadcasts; it
   * polls every 20 ms for up to 5 s before failing.
   */
  private Intent awaitBroadcast(String action) throws InterruptedException
  {
    long deadline = System.currentTimeMillis() + 5000;
    while (System.currentTimeMillis() < deadline)
    {
      shadowOf(Looper.getMainLooper()).idle();
      for (Intent intent : shadowOf(app).getBroadcastIntents())
      {
        if (action.equals(intent.getAction()))
        {
          return intent;
        }
      }
      Thread.sleep(20);
    }
    throw new AssertionError("no broadcast " + action);
  }
}
