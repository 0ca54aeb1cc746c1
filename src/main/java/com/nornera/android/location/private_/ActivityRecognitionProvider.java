/*
 * restoreState reloads the saved transition set. onStart wires the recognition manager to this
 * component's worker and subscribes three bus listeners, and onStop unsubscribes them and stops
 * activity updates. Transition requests change one shared set, which is saved and re-sent whole
 * each time. Reading requests queue their listeners: only the first starts activity updates, and
 * the next reading or a failure empties the whole queue.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.CoreContext;
import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.LocationComponentConfig;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.LocationListener2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Activity recognition on the bus: ActivityTransitionRequest2 subscribes (1) or unsubscribes (2)
 * activity transitions with Play services, and the subscribed set is kept across restarts; a
 * LocationSourceWrapper asks for one activity reading, answered with the next ActivityReadingEvent
 * (LocationReceiver posts the recognition results) or with an error when recognition fails.
 * Transitions themselves reach their subscribers as posted ActivityTransitionEvent2.
 */
public class ActivityRecognitionProvider
    extends BaseLocationComponent
    implements ActivityRecognitionManager.ActivityRecognitionCallback
{

  /**
   * Source of the errors this component reports (4: Wi-Fi, 6: geofencing, 10: mobile network).
   */
  private static final int ACTIVITY_SOURCE = 8;

  private final ActivityRecognitionManager recognitionManager;
  private final ActivityTransitionsStorage transitionsStorage;
  private final ActivityResultParser resultParser;
  private final LocationSettings settings;
  /**
   * The union of subscribed transitions. It is not final because restoreState swaps in the loaded
   * set. As a HashSet, it stores a transition subscribed twice only once, by
   * ActivityTransitionInfo's value equality.
   */
  private Set<ActivityTransitionInfo> transitions = new HashSet<ActivityTransitionInfo>();
  /**
   * Listeners waiting for one activity reading. Whether it is empty decides whether a new request
   * must start activity updates.
   */
  private final List<LocationListener2> readingRequests = new ArrayList<LocationListener2>();
  private final EventListener<ActivityTransitionRequest2> transitionRequestListener;
  private final EventListener<LocationSourceWrapper> readingRequestListener;
  private final EventListener<ActivityReadingEvent> readingListener;

  public ActivityRecognitionProvider(Context context, LocationComponentConfig config)
  {
    super(config);
    CoreContext.setContext(context);
    recognitionManager = new ActivityRecognitionManager(context);
    transitionsStorage = new ActivityTransitionsStorage(context);
    resultParser = new ActivityResultParser();
    // Read for the activity recognition scan timeout each time a reading is requested.
    settings = SdkComponents.getLocationSettingsInstance();
    transitionRequestListener = new EventListener<ActivityTransitionRequest2>(this)
    {
      @Override
      public void onEvent(ActivityTransitionRequest2 request)
      {
        updateTransitions(request);
      }
    };
    readingRequestListener = new EventListener<LocationSourceWrapper>(this)
    {
      @Override
      public void onEvent(LocationSourceWrapper request)
      {
        requestReading(request.getSource());
      }
    };
    readingListener = new EventListener<ActivityReadingEvent>(this)
    {
      @Override
      public void onEvent(ActivityReadingEvent reading)
      {
        answerReadingRequests(reading);
      }
    };
  }

  @Override
  public void restoreState()
  {
    // Replaces the whole set with the stored one, dropping any transitions added before this call.
    // The copy keeps later edits away from the collection the storage returned.
    transitions = new HashSet<ActivityTransitionInfo>(transitionsStorage.loadTransitions());
  }

  @Override
  public void onStart()
  {
    super.onStart();
    recognitionManager.setCallback(this);
    // The callback is set first, then the manager gets this component's worker, so the manager's
    // callbacks run on that worker.
    recognitionManager.initialize(eventBus.getWorker(this));
    eventBus.subscribe(ActivityTransitionRequest2.class, transitionRequestListener);
    eventBus.subscribe(LocationSourceWrapper.class, readingRequestListener);
    eventBus.subscribe(ActivityReadingEvent.class, readingListener);
  }

  @Override
  public void onStop()
  {
    eventBus.unsubscribe(ActivityTransitionRequest2.class, transitionRequestListener);
    eventBus.unsubscribe(LocationSourceWrapper.class, readingRequestListener);
    eventBus.unsubscribe(ActivityReadingEvent.class, readingListener);
    // Only activity updates are removed here. The transition subscription stays registered,
    // matching the saved set that restoreState loads later.
    recognitionManager.removeActivityUpdates();
    release();
  }

  private void updateTransitions(ActivityTransitionRequest2 request)
  {
    // Request type 1 adds and 2 removes. Any other type changes nothing but still re-saves and
    // re-sends the set.
    if (request.getRequestType() == 1)
    {
      transitions.addAll(request.getTransitions());
    }
    else if (request.getRequestType() == 2)
    {
      transitions.removeAll(request.getTransitions());
    }
    // Saved after every request, so the stored set always mirrors the one in memory.
    transitionsStorage.saveTransitions(transitions);
    // A new request replaces the previous one made with the same PendingIntent.
    if (transitions.isEmpty())
    {
      recognitionManager.removeTransitionUpdates();
    }
    else
    {
      // Sends a copy, so later edits to transitions do not change what the manager holds. Example:
      // a set of {A} plus a subscribe of {B} sends {A,B}; an unsubscribe of {A,B} then empties the
      // set and removes transition updates instead.
      recognitionManager.requestTransitionUpdates(new HashSet<ActivityTransitionInfo>(transitions), resultParser);
    }
  }

  private void requestReading(LocationListener2 source)
  {
    // Example: the first request finds the queue empty and starts updates. A second one arriving
    // before the reading only joins the queue, and both get the same reading.
    boolean requested = !readingRequests.isEmpty();
    readingRequests.add(source);
    if (!requested)
    {
      ScanConfig scanConfig = settings.getScanConfig();
      // Without a scan config, 0 is passed as the timeout.
      recognitionManager.requestActivityUpdates(scanConfig != null ? scanConfig.getActivityRecognitionScanTimeout() : 0);
    }
  }

  private void answerReadingRequests(ActivityReadingEvent reading)
  {
    // A reading with no waiting request is ignored and leaves activity updates as they are.
    if (!readingRequests.isEmpty())
    {
      // The queue is copied and cleared, and updates are stopped, all before dispatch. So if a
      // listener asks again from its callback, it finds an empty queue and starts updates anew
      // instead of being cleared or cut off.
      List<LocationListener2> waiting = new ArrayList<LocationListener2>(readingRequests);
      readingRequests.clear();
      recognitionManager.removeActivityUpdates();
      eventBus.dispatchResult(reading, waiting);
    }
  }

  // ActivityRecognitionCallback (on this component's worker) ---------------------------------

  @Override
  public void onUpdatesRequested()
  {
  }

  @Override
  public void onUpdatesFailed()
  {
    // Every waiting listener gets the same failure with source 8, and the queue empties, so the
    // next request starts activity updates again.
    List<LocationListener2> waiting = new ArrayList<LocationListener2>(readingRequests);
    readingRequests.clear();
    eventBus.dispatchError(LocationError.ofFailure(ACTIVITY_SOURCE), waiting);
  }

  @Override
  public void onTransitionsRequested()
  {
  }

  @Override
  public void onTransitionsFailed(Set<ActivityTransitionInfo> transitions)
  {
  }
}
