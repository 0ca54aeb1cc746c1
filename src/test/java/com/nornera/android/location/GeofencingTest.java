/*
 * Runs the visit geofence round trip on one event bus. After init with consent, posting visit
 * settings and a stationary moving state makes the SDK post a GeofenceEvent with a geofence around
 * the fix. A Play services exit transition fed to LocationReceiver then comes back as a
 * GeofencingEventWrapper and a WakeUpTriggerEvent. A test observer stores each message of those
 * three types in received, and await takes matching messages out of it while idling the main
 * looper.
 */
package com.nornera.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;
import com.nornera.android.core.util.GooglePlayServices;
import com.nornera.android.location.geofencing.GeofenceIntents;
import com.nornera.android.location.private_.Fingerprint;
import com.nornera.android.location.private_.GeofenceData;
import com.nornera.android.location.private_.GeofenceEvent;
import com.nornera.android.location.private_.GeofencingEventWrapper;
import com.nornera.android.location.private_.GpsScan;
import com.nornera.android.location.private_.MetadataEntry;
import com.nornera.android.location.private_.MovingStateUpdateEvent;
import com.nornera.android.location.private_.SettingsChangedEvent;
import com.nornera.android.location.private_.VisitPredictionConfig;
import com.nornera.android.location.private_.WakeUpTriggerEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Geofencing, from the SDK's start on a device with Play services: a stationary state asks
 * for the visits geofence, which goes to the Play services client; a transition delivered as Play
 * services does (to the SDK's PendingIntent receiver) reaches the visits geofence controller, which
 * wakes the visit detection up.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofencingTest
{
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Filled by bus listeners and read by the test thread. The list is synchronized, and await also
   * locks it while iterating.
   */
  private final List<Object> received = Collections.synchronizedList(new ArrayList<Object>());

  @Test
  public void stationaryStateAddsTheVisitGeofenceAndATransitionWakesTheDetectionUp() throws Exception
  {
    // The device has Play services (the SDK asks them once per process and keeps the answer).
    Field playServices = GooglePlayServices.class.getDeclaredField("playServicesStatus");
    // The cached status is written before init, so init sees Play services as present.
    playServices.setAccessible(true);
    playServices.set(null, Boolean.TRUE);
    // Fine location permission and an enabled GPS provider are both set up before init.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    InLocoOptions options = InLocoOptions.getInstance(app);
    options.setLocationKey("geofences-app-key");
    // Consent is both required and given before init, so the SDK starts with data collection on.
    options.setRequiresUserPrivacyConsent(true);
    options.givePrivacyConsent(true);
    InLoco.init(app, options);

    // Subscribing on the running config's bus puts the test on the same bus that init started.
    LocationComponentConfig eventBus = LocationComponentConfig.getRunning();
    // An empty anonymous component, started only so it can own the listeners below.
    BaseLocationComponent observer = new BaseLocationComponent(eventBus) { };
    observer.onStart();
    for (Class<? extends LocationMessage> type : new Class[] { GeofenceEvent.class,
        GeofencingEventWrapper.class, WakeUpTriggerEvent.class })
    {
      eventBus.subscribe(type, new EventListener<Object>(observer)
      {
        @Override
        public void onEvent(Object event)
        {
          received.add(event);
        }
      });
    }
    // Visits settings with stationary geofences on, then a stationary state with a GPS fix.
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(-23.5505);
    location.setLongitude(-46.6333);
    Fingerprint stationary = new Fingerprint.FingerprintBuilder().setGpsScan(GpsScan.fromLocation(location)).build();
    GeofenceEvent add = null;
    // Up to 20 rounds, each waiting up to 1 s, until a GeofenceEvent of type 1 arrives; await
    // removes any other GeofenceEvent it takes.
    for (int i = 0; i < 20 && (add == null || add.getType() != 1); i++)
    {
      // Posted again while the settings of the start may still replace these.
      eventBus.post(new SettingsChangedEvent(new VisitPredictionConfig.VisitPredictionConfigBuilder()
          .setStationaryGeofenceEnabled(true).build()));
      eventBus.post(new MovingStateUpdateEvent(2, stationary, null));
      add = await(GeofenceEvent.class, 10);
    }
    // Only the first geofence of the event is checked: its id, its radius and the fix's latitude.
    GeofenceData geofence = add.getGeofences().iterator().next();
    assertEquals("visits_predictor_geofence_id", geofence.getRequestId());
    assertEquals(350.0, geofence.getRadius(), 0);
    assertEquals(-23.5505, geofence.getLatitude(), 0);

    // Play services reports leaving the geofence.
    Geofence left = new Geofence.Builder().setRequestId("visits_predictor_geofence_id")
        .setCircularRegion(-23.5505, -46.6333, 350).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
        .setExpirationDuration(Geofence.NEVER_EXPIRE).build();
    // The built Geofence is marshalled into bytes, the form the geofence_list extra carries. The
    // parcel is recycled once its bytes are copied out.
    Parcel parcel = Parcel.obtain();
    ((Parcelable) left).writeToParcel(parcel, 0);
    ArrayList<byte[]> geofences = new ArrayList<byte[]>();
    geofences.add(parcel.marshall());
    parcel.recycle();
    Location trigger = new Location(location);
    // The trigger is moved 0.01 degrees south of the fix (-23.5605 against -23.5505), so the check
    // below proves the triggering location came from the intent.
    trigger.setLatitude(-23.5605);
    new LocationReceiver().onReceive(app, new Intent(GeofenceIntents.ACTION_GEOFENCE_EVENT)
        .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_EXIT)
        .putExtra("com.google.android.location.intent.extra.geofence_list", geofences)
        .putExtra("com.google.android.location.intent.extra.triggering_location", trigger));

    // Waits up to 10 s for the transition; the wake-up is awaited afterwards.
    GeofencingEventWrapper transition = await(GeofencingEventWrapper.class, 100);
    assertNotNull(transition);
    assertEquals(Geofence.GEOFENCE_TRANSITION_EXIT, transition.getTransitionType());
    assertEquals(-23.5605, transition.getTriggeringLocation().getLatitude(), 0);
    WakeUpTriggerEvent wakeUp = await(WakeUpTriggerEvent.class, 100);
    // The wake-up metadata names the geofence as its trigger.
    assertTrue(wakeUp.buildMetadata().contains(new MetadataEntry("wake_up_trigger", "geofence")));
  }

  /**
   * Takes the first message of the type received, waiting for it (and running the main looper,
   * where Play services' clients answer) at most the given time; null if none came.
   */
  @SuppressWarnings("unchecked")
  private <T> T await(Class<T> type, int tenthsOfSecond) throws InterruptedException
  {
    // Each pass scans under the list's lock and returns as soon as it removes a match, so
    // iteration never goes on after the list has changed.
    for (int i = 0; i < tenthsOfSecond; i++)
    {
      synchronized (received)
      {
        for (Object event : received)
        {
          if (type.isInstance(event))
          {
            received.remove(event);
            return (T) event;
          }
        }
      }
      // The main looper is idled outside the lock, then the pass sleeps 100 ms; after
      // tenthsOfSecond passes with no match, await returns null.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(100);
    }
    return null;
  }
}
