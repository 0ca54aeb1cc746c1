/*
 * Three independent checks over core classes: the server-time sample saved by
 * PersistentTimeProvider and its drift tolerance, NotificationChannelHelper creating a channel
 * only once, and a Task cancelled before its step runs on the main looper. setUp clears the app's
 * SharedPrefsManager instance, so a time sample saved by one test is never read by another.
 */
package com.nornera.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.nornera.android.core.network.NotificationChannelConfig;
import com.nornera.android.core.network.NotificationChannelHelper;
import com.nornera.android.core.network.PersistentTimeProvider;
import com.nornera.android.core.network.SharedPrefsManager;
import com.nornera.android.core.network.Task;
import com.nornera.android.core.network.ThreadPools;
import com.nornera.android.core.network.TimeProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Server time and notification channels, through their core classes.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreServicesTest
{

  /**
   * One minute in milliseconds, 60000.
   */
  static final long MINUTE = TimeUnit.MINUTES.toMillis(1);

  private Application app;

  @Before
  public void setUp()
  {
    app = RuntimeEnvironment.getApplication();
    SharedPrefsManager.clearInstance(app);
  }

  @Test
  public void serverTimeIsUsedWhenTheDeviceClockIsOffAndSurvivesARestart()
  {
    long device = System.currentTimeMillis();
    // The server is set 10 minutes ahead of the device clock, far past the allowed drift.
    new PersistentTimeProvider(app).setServerTime(device + 10 * MINUTE);
    // Moves Robolectric's clock, which the provider reads, forward 5 s.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(5));

    // A new provider (a new process) reads the saved sample: server time moved on by 5 s.
    TimeProvider restarted = new PersistentTimeProvider(app);
    // device + 600000 + 5000: the saved offset is applied to the advanced clock.
    assertEquals(device + 10 * MINUTE + 5000, restarted.getCurrentTime());

    // Within the 3 minutes of drift the device clock is kept.
    restarted.setServerTime(System.currentTimeMillis() + 2 * MINUTE);
    long before = System.currentTimeMillis();
    long current = restarted.getCurrentTime();
    // The result lies between two readings of the device clock, so no server offset was applied.
    assertTrue(current >= before && current <= System.currentTimeMillis());
  }

  @Test
  public void notificationChannelIsCreatedOnceFromItsConfig()
  {
    NotificationChannelConfig config = new NotificationChannelConfig.Builder()
        .setId("ilm_offers")
        .setNameRes(R.string.ilm_notification_channel_name)
        .setDescriptionRes(R.string.ilm_notification_channel_description)
        .setImportance(NotificationManager.IMPORTANCE_HIGH)
        .setVibrationEnabled(true)
        .build();

    // createChannel returns the id of the channel it made.
    assertEquals("ilm_offers", NotificationChannelHelper.createChannel(app, config));

    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    NotificationChannel channel = manager.getNotificationChannel("ilm_offers");
    assertEquals(app.getString(R.string.ilm_notification_channel_name), channel.getName().toString());
    // Name and vibration come from the config, with the name resolved from its string resource.
    assertTrue(channel.shouldVibrate());
    // An existing channel given by id is kept as it is.
    assertEquals("ilm_offers", NotificationChannelHelper.createChannel(app, "ilm_offers", config));
    // The second call added no channel, so there is still only one.
    assertFalse(manager.getNotificationChannels().size() > 1);
  }

  @Test
  public void aCancelledTaskDoesNotRunItsWaitingStep()
  {
    final AtomicBoolean ran = new AtomicBoolean();
    // One runnable step on the step scheduler, started as soon as it is built.
    Task task = Task.builder()
        .setScheduler(ThreadPools.getStepScheduler())
        .addRunnableStep(new Runnable()
        {
          @Override
          public void run()
          {
            ran.set(true);
          }
        })
        .buildAndStart();
    // The step waits on the main looper and is cancelled before it gets to run.
    task.cancel();
    // Runs every task pending on the main looper; the cancelled step must not be among them.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(ran.get());
  }
}
