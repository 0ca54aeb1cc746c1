/*
 * Starts the SDK with location permissions and an enabled network provider, then drives the
 * requester from SdkComponents through three refreshes. Each refresh is checked against the
 * PendingIntent requests that ShadowLocationManager records. A listener on the running bus
 * receives the LocationUpdateEvent produced when a simulated location is delivered. The hourly
 * limit rests on a stamp saved in shared preferences, which the last step overwrites to imitate a
 * reboot.
 */
package com.nornera.android.location.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.nornera.android.core.network.SharedPrefsManager;
import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.InLoco;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.LocationComponentConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Location refresh: a refresh asks the system for one location by PendingIntent (at most once an
 * hour); the location the system delivers reaches the components through LocationReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationRefreshTest
{
  @Test
  public void refreshAsksTheSystemOnceAnHourAndTheLocationReachesTheComponents() throws Exception
  {
    Context context = RuntimeEnvironment.getApplication();
    // Granted before any refresh, so every refresh below runs with both permissions.
    Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    ShadowLocationManager locationManager =
        Shadows.shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    // Requests are looked up on the network provider, so that provider must be enabled.
    locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    InLocoOptions.getInstance(context).setLocationKey("location-app-key");
    InLoco.init(context, InLocoOptions.getInstance(context));
    final BlockingQueue<LocationUpdateEvent> updates = new ArrayBlockingQueue<LocationUpdateEvent>(4);
    LocationComponentConfig eventBus = LocationComponentConfig.getRunning();
    BaseLocationComponent observer = new BaseLocationComponent(eventBus) { };
    observer.onStart();
    eventBus.subscribe(LocationUpdateEvent.class, new EventListener<LocationUpdateEvent>(observer)
    {
      @Override
      public void onEvent(LocationUpdateEvent event)
      {
        updates.add(event);
      }
    });

    // Two hours of uptime first, so even a stamp saved at start-up is more than an hour old.
    ShadowSystemClock.advanceBy(Duration.ofHours(2));
    SdkComponents.getRequesterInstance().refreshLocation();
    awaitRequests(locationManager, 1);

    Location location = new Location(LocationManager.NETWORK_PROVIDER);
    location.setLatitude(-8.05);
    location.setLongitude(-34.9);
    locationManager.simulateLocation(location);
    // Idling the main looper lets the delivery run through to the components before the queue is
    // read.
    ShadowLooper.idleMainLooper();
    LocationUpdateEvent update = updates.poll(10, TimeUnit.SECONDS);
    assertNotNull(update);
    assertEquals(-8.05, update.getLocation().getLatitude(), 0.0001);

    // Within the hour a second refresh asks nothing more.
    SdkComponents.getRequesterInstance().refreshLocation();
    // A fixed 500 ms wait, because success here means nothing appears.
    Thread.sleep(500);
    // The count is zero: the first request is gone after its delivery, and the second refresh
    // added none.
    assertEquals(0, locationManager.getLocationUpdatePendingIntents(LocationManager.NETWORK_PROVIDER).size());

    // After a reboot the uptime is below the stamp saved late in the last boot: the refresh runs.
    SharedPrefsManager.getInstance(context).getPreferences("com.nornera.android.location.receiver.LocationBroadcastReceiver")
        .putLong("localization_timestamp", SystemClock.elapsedRealtime() + TimeUnit.DAYS.toMillis(3)).commit();
    // A stamp three days ahead of elapsedRealtime cannot come from this boot, so the requester
    // must not treat it as a recent refresh.
    SdkComponents.getRequesterInstance().refreshLocation();
    awaitRequests(locationManager, 1);
    // Removes the test listener from the running bus.
    observer.release();
  }

  /**
   * Polls for up to 5 s until the network provider has count PendingIntents, then asserts the
   * exact count, so too many fails just as too few does.
   */
  private static void awaitRequests(ShadowLocationManager locationManager, int count) throws InterruptedException
  {
    for (int i = 0; i < 50 && locationManager.getLocationUpdatePendingIntents(LocationManager.NETWORK_PROVIDER).size() < count; i++)
    {
      Thread.sleep(100);
    }
    assertEquals(count, locationManager.getLocationUpdatePendingIntents(LocationManager.NETWORK_PROVIDER).size());
  }
}
