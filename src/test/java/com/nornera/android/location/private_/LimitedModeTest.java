/*
 * Runs the whole SDK start with a server setting that limits Germany. It feeds the SDK a location
 * through LocationReceiver and checks that the resulting LimitedModeEvent is limited and that the
 * consent status then reads GIVEN. awaitConfig and limitedModeEventOfALocationInGermany are static
 * and package-visible, so LimitedModeExitTest reuses them under the same GermanGeocoder shadow.
 * Settings queued on Received are cleared after each test so they do not reach the next one.
 */
package com.nornera.android.location.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.nornera.android.core.network.ConfigProvider;
import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.InLoco;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.LocationComponentConfig;
import com.nornera.android.location.LocationReceiver;
import com.nornera.android.location.alarms.LocationAlarms;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.Received;

/**
 * Limited mode by country: the server's config names the limited countries; a location the system
 * delivers is geocoded and, in such a country, the SDK enters limited mode (leaving it: LimitedModeExitTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LimitedModeTest.GermanGeocoder.class)
public class LimitedModeTest
{
  @Test
  public void locationInALimitedCountrySwitchesLimitedModeOn() throws Exception
  {
    Context context = RuntimeEnvironment.getApplication();
    // The key is set on the same options instance that init receives.
    InLocoOptions.getInstance(context).setLocationKey("location-app-key");
    // The server limits Germany, in the start's config fetch and in a later refresh.
    Received.setting("location_config.serv_config.disabled_country_isos", "[\"DE\"]");
    InLoco.init(context, InLocoOptions.getInstance(context));
    awaitConfig();
    ((LocationConfigManager) SdkComponents.getLocationSettingsInstance()).handleConfigResponse(
        "{\"opt_out\":false,\"serv_config\":{\"disabled_country_isos\":[\"DE\"]}}".getBytes(), null);
    // Before any location arrives, this app has not asked for consent, so the status is
    // NOT_REQUIRED.
    assertEquals(ConfigProvider.ConsentStatus.NOT_REQUIRED, SdkComponents.getConfigProvider().getStatus());

    assertTrue(limitedModeEventOfALocationInGermany(context).isLimited());
    // In limited mode consent is required (this app's user consents, as consent was not required);
    // the tracker stores the mode just after it posts the event.
    for (int i = 0; i < 50 && SdkComponents.getConfigProvider().getStatus() != ConfigProvider.ConsentStatus.GIVEN; i++)
    {
      Thread.sleep(100);
    }
    assertEquals(ConfigProvider.ConsentStatus.GIVEN, SdkComponents.getConfigProvider().getStatus());
  }

  /**
   * Polls for up to 10 s (100 x 100 ms), treating a nonzero server timestamp as a config response
   * that has been applied. On timeout it returns silently and leaves the caller's assertions to
   * fail.
   */
  static void awaitConfig() throws InterruptedException
  {
    for (int i = 0; i < 100 && SdkComponents.getLocationSettingsInstance().getLocationAnalyticsConfig().getServerTimestamp() == 0; i++)
    {
      Thread.sleep(100);
    }
  }

  /**
   * The limited mode event that follows a location the system delivers as a LocationAlarms
   * update; it geocodes to Germany.
   */
  static LimitedModeEvent limitedModeEventOfALocationInGermany(Context context) throws InterruptedException
  {
    // Subscribes on the bus the running SDK uses, not a new one, so it receives the SDK's own
    // event.
    LocationComponentConfig eventBus = LocationComponentConfig.getRunning();
    BaseLocationComponent observer = new BaseLocationComponent(eventBus) { };
    observer.onStart();
    // Room for 4 events; only the first is read.
    final BlockingQueue<LimitedModeEvent> events = new ArrayBlockingQueue<LimitedModeEvent>(4);
    eventBus.subscribe(LimitedModeEvent.class, new EventListener<LimitedModeEvent>(observer)
    {
      @Override
      public void onEvent(LimitedModeEvent event)
      {
        events.add(event);
      }
    });

    // The GermanGeocoder shadow answers DE for any coordinates, so the result turns on the
    // delivery path, not on these numbers.
    Location location = new Location(LocationManager.NETWORK_PROVIDER);
    location.setLatitude(52.52);
    location.setLongitude(13.40);
    // Delivered the way the system delivers a PendingIntent location update: the LocationAlarms
    // action, with the location under KEY_LOCATION_CHANGED.
    new LocationReceiver().onReceive(context, new Intent(LocationAlarms.ACTION_LOCATION_UPDATE)
        .putExtra(LocationManager.KEY_LOCATION_CHANGED, location));

    // Waits for up to 10 s; a null result fails the assertNotNull below instead of blocking.
    LimitedModeEvent event = events.poll(10, TimeUnit.SECONDS);
    assertNotNull(event);
    // Released so the listener does not stay on the running bus when the helper is called again.
    observer.release();
    return event;
  }

  @After
  public void tearDown()
  {
    Received.clearSettings();
  }

  /**
   * The platform geocoder as a device in Germany answers it.
   */
  @Implements(Geocoder.class)
  public static class GermanGeocoder
  {
    /**
     * Lets Geocoder.isPresent() report a geocoder on the Robolectric device.
     */
    @Implementation
    protected static boolean isPresent()
    {
      return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
    {
      Address address = new Address(Locale.ENGLISH);
      address.setCountryCode("DE");
      return Collections.singletonList(address);
    }
  }
}
