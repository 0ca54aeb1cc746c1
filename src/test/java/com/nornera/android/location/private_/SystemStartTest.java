/*
 * Makes two checks on the started SDK. The first delivers ACTION_BOOT_COMPLETED to
 * LocationReceiver, waits on the running bus for a WakeUpTriggerEvent tagged boot_completed, and
 * then asks the alarm scheduler for alarm 6. The second calls InLocoPrivate directly: a name
 * lookup answered by the NamedGeocoder shadow, then the receiver and boot-permission checks.
 */
package com.nornera.android.location.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.InLoco;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.InLocoPrivate;
import com.nornera.android.location.LocationComponentConfig;
import com.nornera.android.location.LocationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * System starts and the calls engagement and ads make: a boot reaches the manifest receiver, which
 * re-arms the alarms and wakes the visit detection up; InLocoPrivate answers geocoding and the
 * integration checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemStartTest.NamedGeocoder.class)
public class SystemStartTest
{
  @Test
  public void bootReArmsTheAlarmsAndWakesTheDetectionUp() throws Exception
  {
    Context context = RuntimeEnvironment.getApplication();
    InLocoOptions.getInstance(context).setLocationKey("location-app-key");
    // init comes first, so that getRunning below returns the bus that the SDK uses.
    InLoco.init(context, InLocoOptions.getInstance(context));
    LocationComponentConfig eventBus = LocationComponentConfig.getRunning();
    BaseLocationComponent observer = new BaseLocationComponent(eventBus) { };
    observer.onStart();
    // Room for 4 wake-ups; only the first is read.
    final BlockingQueue<WakeUpTriggerEvent> wakeUps = new ArrayBlockingQueue<WakeUpTriggerEvent>(4);
    eventBus.subscribe(WakeUpTriggerEvent.class, new EventListener<WakeUpTriggerEvent>(observer)
    {
      @Override
      public void onEvent(WakeUpTriggerEvent event)
      {
        wakeUps.add(event);
      }
    });

    // Called directly with a bare intent, as the system hands the boot broadcast to the receiver.
    new LocationReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

    // Waits for up to 10 s; a null result fails the assertNotNull below.
    WakeUpTriggerEvent wakeUp = wakeUps.poll(10, TimeUnit.SECONDS);
    assertNotNull(wakeUp);
    assertTrue(wakeUp.buildMetadata().contains(new MetadataEntry("wake_up_trigger", "boot_completed")));
    // The recovery alarm (code 6) is armed with the system alarm scheduler.
    assertTrue(SdkComponents.getAlarmScheduler().hasAlarm(6));
    // Removes the test listener from the running bus.
    observer.release();
  }

  @Test
  public void privateCallsGeocodeAndCheckTheIntegration()
  {
    Context context = RuntimeEnvironment.getApplication();
    // Normal permissions the manifest declares are granted at install.
    Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECEIVE_BOOT_COMPLETED);
    // NamedGeocoder answers any name with the same address, so the query text does not change the
    // result.
    Address address = InLocoPrivate.requestGeocodingAddress(context, Locale.ENGLISH, "Alexanderplatz, Berlin");
    assertEquals("DE", address.getCountryCode());
    assertTrue(InLocoPrivate.hasLocationReceiver(context));
    // The grant above is the boot permission that this check sees.
    assertTrue(InLocoPrivate.hasBootCompletedPermission(context));
  }

  /**
   * The platform geocoder answering a lookup by name.
   */
  @Implements(Geocoder.class)
  public static class NamedGeocoder
  {
    @Implementation
    protected static boolean isPresent()
    {
      return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults)
    {
      Address address = new Address(Locale.ENGLISH);
      address.setCountryCode("DE");
      address.setLatitude(52.52);
      address.setLongitude(13.41);
      return Collections.singletonList(address);
    }
  }
}
