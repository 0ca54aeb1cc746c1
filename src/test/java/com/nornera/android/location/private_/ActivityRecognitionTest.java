/*
 * Starts the SDK with the activity recognition permission granted and the shadow reporting Play
 * services as available. It subscribes an anonymous component to WakeUpTriggerEvent on the running
 * bus. It then builds an activity transition result intent the way Play services delivers one and
 * passes it to LocationReceiver. The test expects a wake-up whose metadata names the activity
 * transition as its trigger.
 */
package com.nornera.android.location.private_;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.InLoco;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.LocationComponentConfig;
import com.nornera.android.location.LocationReceiver;
import com.nornera.android.location.geofencing.ActivityPendingIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Activity recognition: a transition Play services delivers to the SDK's PendingIntent is parsed
 * and wakes the visit detection up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActivityRecognitionTest.AvailablePlayServices.class)
public class ActivityRecognitionTest
{
  @Test
  public void deliveredTransitionWakesTheDetectionUp() throws Exception
  {
    Context context = RuntimeEnvironment.getApplication();
    // The permission is granted before init so that it is already in place when the SDK starts.
    Shadows.shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions("com.google.android.gms.permission.ACTIVITY_RECOGNITION");
    // Unlike the other tests, no consent requirement is set here; only the location key is set
    // before init.
    InLocoOptions.getInstance(context).setLocationKey("location-app-key");
    InLoco.init(context, InLocoOptions.getInstance(context));
    LocationComponentConfig eventBus = LocationComponentConfig.getRunning();
    BaseLocationComponent observer = new BaseLocationComponent(eventBus) { };
    observer.onStart();
    final BlockingQueue<WakeUpTriggerEvent> wakeUps = new ArrayBlockingQueue<WakeUpTriggerEvent>(4);
    eventBus.subscribe(WakeUpTriggerEvent.class, new EventListener<WakeUpTriggerEvent>(observer)
    {
      @Override
      public void onEvent(WakeUpTriggerEvent event)
      {
        wakeUps.add(event);
      }
    });

    // Play services delivers "entered in vehicle" as it does, in the PendingIntent's extras.
    Intent intent = new Intent(ActivityPendingIntents.ACTION_ACTIVITY_TRANSITIONS);
    // The serializer writes the parcel into the intent under the given extra name. The single
    // event is an IN_VEHICLE enter with an elapsed time of 0.
    SafeParcelableSerializer.serializeToIntentExtra(new ActivityTransitionResult(Collections.singletonList(
            new ActivityTransitionEvent(DetectedActivity.IN_VEHICLE, ActivityTransition.ACTIVITY_TRANSITION_ENTER, 0))),
        intent, "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
    new LocationReceiver().onReceive(context, intent);

    // poll returns null after 10 s with no event, and the assertNotNull below then fails.
    WakeUpTriggerEvent wakeUp = wakeUps.poll(10, TimeUnit.SECONDS);
    assertNotNull(wakeUp);
    // contains compares by equals, so an entry matches only if both the key and the value match.
    assertTrue(wakeUp.buildMetadata().contains(new MetadataEntry("wake_up_trigger", "activity_transition")));
    observer.release();
  }

  /**
   * A device with Play services.
   */
  @Implements(GoogleApiAvailability.class)
  public static class AvailablePlayServices
  {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context)
    {
      // 0 is ConnectionResult.SUCCESS, the value Play services returns when it is available.
      return 0;
    }
  }
}
