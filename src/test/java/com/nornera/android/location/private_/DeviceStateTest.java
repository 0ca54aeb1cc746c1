/*
 * Starts the SDK with consent given and subscribes an anonymous component to BatteryEvent on the
 * running bus. It sends power broadcasts from the app and reads the resulting events through poll,
 * which skips battery events with a power connection of 0. Between the two broadcasts, consent is
 * withdrawn and given again. Each time, awaitReceivers waits until the count of registered
 * receivers for the power, connectivity and Wi-Fi scan actions reaches the expected value.
 */
package com.nornera.android.location.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.InLoco;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.LocationComponentConfig;
import com.nornera.android.location.LocationMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Device state: the system's power broadcasts become battery events of the running components,
 * also after consent is withdrawn and given again (the components pause and resume).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest
{
  @Test
  public void powerBroadcastBecomesABatteryEventAlsoAfterAResume() throws Exception
  {
    Context context = RuntimeEnvironment.getApplication();
    InLocoOptions options = InLocoOptions.getInstance(context);
    options.setLocationKey("location-app-key");
    options.setRequiresUserPrivacyConsent(true);
    options.givePrivacyConsent(true);
    InLoco.init(context, options);
    LocationComponentConfig eventBus = LocationComponentConfig.getRunning();
    BaseLocationComponent observer = new BaseLocationComponent(eventBus) { };
    observer.onStart();
    // The listener is typed to LocationMessage so that poll can filter by class. Although only
    // BatteryEvent is subscribed, poll still checks the type.
    final BlockingQueue<LocationMessage> events = new ArrayBlockingQueue<LocationMessage>(10);
    EventListener<LocationMessage> listener = new EventListener<LocationMessage>(observer)
    {
      @Override
      public void onEvent(LocationMessage event)
      {
        events.add(event);
      }
    };
    eventBus.subscribe(BatteryEvent.class, listener);

    // The receivers demand the broadcaster hold the permission "" (the system, which sends these
    // broadcasts, holds every permission).
    Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("");
    // Robolectric delivers the broadcast to the receivers registered in the app that match its
    // action.
    context.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
    BatteryEvent battery = poll(events, BatteryEvent.class);
    assertNotNull(battery);
    // 3 and, further down, 4 are the values this test expects for a connected and a disconnected
    // power source.
    assertEquals(3, battery.getPowerConnection());

    // The pause removes the power, connectivity and Wi-Fi scan receivers; the resume brings them back.
    InLoco.givePrivacyConsent(context, false);
    awaitReceivers(0);
    InLoco.givePrivacyConsent(context, true);
    // 3 is the total count over the three actions, not a per-action count.
    awaitReceivers(3);
    context.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
    assertEquals(4, poll(events, BatteryEvent.class).getPowerConnection());

    observer.release();
  }

  /**
   * Waits up to 10 s until the count of the power, connectivity and Wi-Fi scan receivers is this.
   */
  private static void awaitReceivers(int count) throws InterruptedException
  {
    // Polls every 100 ms, up to 100 times (about 10 s), because the receivers are removed and
    // added after givePrivacyConsent returns.
    for (int i = 0; i < 100 && receivers() != count; i++)
    {
      Thread.sleep(100);
    }
    assertEquals(count, receivers());
  }

  private static int receivers()
  {
    ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
    int count = 0;
    for (String action : new String[] { Intent.ACTION_POWER_CONNECTED, ConnectivityManager.CONNECTIVITY_ACTION,
        WifiManager.SCAN_RESULTS_AVAILABLE_ACTION })
    {
      // Only ACTION_POWER_CONNECTED is probed for power, so the count reflects receivers whose
      // filters match that action.
      count += app.getReceiversForIntent(new Intent(action)).size();
    }
    return count;
  }

  /**
   * The next event of the type within 10 s (battery state events posted at start are skipped).
   */
  private static <T> T poll(BlockingQueue<LocationMessage> events, Class<T> type) throws InterruptedException
  {
    // The deadline is fixed once, so each poll waits only for the time still left. A timeout gives
    // null, which fails isInstance. When the time runs out, the loop ends and null is returned.
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end)
    {
      LocationMessage event = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
      // Events of other types are returned as soon as they match. Battery events are returned only
      // when their power connection is not 0.
      if (type.isInstance(event) && (!(event instanceof BatteryEvent) || ((BatteryEvent) event).getPowerConnection() != 0))
      {
        return type.cast(event);
      }
    }
    return null;
  }
}
