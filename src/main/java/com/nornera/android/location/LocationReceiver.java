/*
 * Turns each broadcast the SDK registered for into a message on the component bus. onReceive first
 * makes sure the SDK stage is initialized and the components exist, then routes by action. A
 * location update is posted at once. An activity recognition result is parsed on a background pool
 * while goAsync keeps the broadcast open. Every other action becomes an IntentActionEvent, after
 * boot and the daily alarm have requested a location refresh. If the components cannot start, the
 * broadcast is dropped.
 */
package com.nornera.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.nornera.android.core.network.Task;
import com.nornera.android.core.network.ThreadPools;
import com.nornera.android.core.network.ThrowingRunnable;
import com.nornera.android.location.alarms.LocationAlarms;
import com.nornera.android.location.geofencing.ActivityPendingIntents;
import com.nornera.android.location.private_.ActivityReading;
import com.nornera.android.location.private_.ActivityReadingEvent;
import com.nornera.android.location.private_.ActivityResultParser;
import com.nornera.android.location.private_.ActivityTransitionEvent2;
import com.nornera.android.location.private_.LocationUpdateEvent;
import com.nornera.android.location.private_.LogCategory;
import com.nornera.android.location.private_.SdkComponents;

/**
 * The manifest receiver of the location SDK: boot, its alarms, location updates, geofence and
 * activity recognition results. It runs the SDK's stages, starts the components and hands the
 * broadcast to them on the bus: a location as a LocationUpdateEvent, a recognition result as an
 * ActivityReadingEvent or ActivityTransitionEvent2, anything else as an IntentActionEvent.
 */
public class LocationReceiver
    extends BroadcastReceiver
{

  /**
   * The daily alarm of PeriodicTaskScheduler.
   */
  private static final String ACTION_DAILY_ALARM = "com.nornera.android.location.MSY0AJP77I4S62CTELCR";

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Broadcasts without an action have nothing to route and are ignored.
    if (intent == null || intent.getAction() == null)
    {
      return;
    }
    final Context appContext = context.getApplicationContext();
    // After a boot or an alarm the process may be new: the stages run (once) before the
    // components are reached.
    LogCategory.sdkStage.initialize(appContext);
    LocationComponentConfig eventBus = LocationComponentConfig.startComponents(appContext);
    // Null when the SDK stage is not ready or location tracking is off. The broadcast is then
    // dropped, not queued.
    if (eventBus == null)
    {
      return;
    }
    final String action = intent.getAction();
    // Extras never reach the components as null: an intent without extras gets an empty Bundle.
    final Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
    if (LocationAlarms.ACTION_LOCATION_UPDATE.equals(action))
    {
      Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
      // An update intent without a location extra posts nothing.
      if (location != null)
      {
        eventBus.post(new LocationUpdateEvent(location, true, true));
      }
    }
    else if (ActivityPendingIntents.ACTION_ACTIVITY_UPDATES.equals(action)
        || ActivityPendingIntents.ACTION_ACTIVITY_TRANSITIONS.equals(action))
    {
      // Reading a recognition result asks Play services, which must not happen on the main thread.
      final PendingResult pendingResult = goAsync();
      // A final copy is needed for use inside the anonymous class, since eventBus is not final.
      final LocationComponentConfig bus = eventBus;
      Task.builder()
          .setScheduler(ThreadPools.getBackgroundPool())
          .addStep(new ThrowingRunnable()
          {
            @Override
            public void run()
            {
              try
              {
                postRecognitionResult(appContext, bus, action, extras);
              }
              finally
              {
                // Null when the receiver is called directly rather than by a broadcast.
                if (pendingResult != null)
                {
                  pendingResult.finish();
                }
              }
            }
          })
          .setExceptionHandler(LogCategory.locationStage)
          .buildAndStart();
    }
    else
    {
      // Boot and the daily alarm still go on to the components as IntentActionEvents after the
      // refresh is requested below.
      if (ACTION_DAILY_ALARM.equals(action) || Intent.ACTION_BOOT_COMPLETED.equals(action))
      {
        // Re-arms the location refresh after a boot, and refreshes once a day.
        SdkComponents.getRequesterInstance().scheduleLocationAlarm();
        SdkComponents.getRequesterInstance().refreshLocation();
      }
      // Every other action, whether alarm, geofence or battery, is passed on unparsed together
      // with its extras.
      eventBus.post(new IntentActionEvent(action, extras));
    }
  }

  /**
   * An activity reading (updates) or transition (transitions) goes on the bus.
   */
  private static void postRecognitionResult(Context context, LocationComponentConfig eventBus, String action, Bundle extras)
  {
    ActivityResultParser resultParser = new ActivityResultParser();
    if (ActivityPendingIntents.ACTION_ACTIVITY_UPDATES.equals(action))
    {
      ActivityReading reading = resultParser.parseActivityRecognition(context, action, extras);
      if (reading != null)
      {
        // The reading is stamped with the time it was received, taken from the time provider.
        eventBus.post(new ActivityReadingEvent(reading, SdkComponents.getTimeProvider().getCurrentTime()));
      }
    }
    else
    {
      // The transition parser takes the time provider itself. A null result posts nothing.
      ActivityTransitionEvent2 transition = resultParser.parseActivityTransition(context,
          SdkComponents.getTimeProvider(), action, extras);
      if (transition != null)
      {
        eventBus.post(transition);
      }
    }
  }
}
