/*
 * Registers and removes geofences with the Google Play services GeofencingClient in response to
 * GeofenceEvent requests posted on the event bus. onStart checks device support, creates the
 * client in a runnable posted to the bus, and subscribes the event listener; onStop unsubscribes
 * and releases. Adds are split into one request per initial trigger, and pendingRequests counts
 * each listener's outstanding requests, so the listener hears of success once all succeed or of
 * failure when one fails. Adds and the remove-all path share one PendingIntent, and outcomes reach
 * listeners through dispatchResult or dispatchError.
 */
package com.nornera.android.location.private_;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.MultiValueMaps;
import com.nornera.android.core.util.ObjectFactory;
import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.LocationComponentConfig;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.LocationListener2;
import com.nornera.android.location.geofencing.GeofenceIntents;
import com.nornera.android.location.geofencing.GeofenceUtils;
import com.nornera.android.location.geofencing.GeofencingSupport;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeofenceManager extends BaseLocationComponent
{
  // Debug
  private static final String LOG_TAG = LogTags.getTag(GeofenceManager.class);

  /**
   * Null until the runnable posted in onStart has run; while it is null, add and remove report
   * notAvailable.
   */
  private GeofencingClient geofencingClient;
  /**
   * False until onStart checks support, so events arriving earlier are dropped without any
   * listener callback.
   */
  private boolean geofencingSupported;
  private EventListener<GeofenceEvent> listener;
  private final PendingIntent pendingIntent;
  /**
   * Maps each listener to the number of add requests not yet completed; a new add for the same
   * listener replaces the stored count.
   */
  private Map<LocationListener2<GeofenceMessage>, Integer> pendingRequests;

  public static GeofenceManager getInstance(Context context,
                                            LocationComponentConfig config)
  {
    GeofencingComponentFactory loadedBridge = (GeofencingComponentFactory) ObjectFactory.lookup(GeofenceManager.class);

    if (loadedBridge == null)
    {
      return new GeofenceManager(context, config);
    }
    else
    {
      return (GeofenceManager) loadedBridge.create(context, config);
    }
  }

  GeofenceManager(Context context, LocationComponentConfig config)
  {
    super(config);

    // The context must be set before GeofenceIntents is called, because the PendingIntent is built
    // from CoreContext.getContext().
    CoreContext.setContext(context);
    this.pendingIntent = GeofenceIntents.getPendingIntent(CoreContext.getContext());
    listener = new EventListener<GeofenceEvent>(this)
    {
      @Override
      public void onEvent(GeofenceEvent event)
      {
        if (geofencingSupported)
        {
          // Type 1 adds and type 2 removes; any other type does nothing.
          switch (event.getType())
          {
            case 1:
              addGeofences(event.getGeofences(), event.getListener());
              break;
            case 2:
              removeGeofences(event.getGeofences(), event.getListener());
              break;
          }
        }
      }
    };

    pendingRequests = new HashMap<>();
  }

  @Override
  public void onStart()
  {
    super.onStart();
    eventBus.register(this);

    geofencingSupported = GeofencingSupport.isGeofencingSupported(CoreContext.getContext());

    if (geofencingSupported)
    {
      // The client is created only when the bus runs this runnable, so a request handled before
      // then sees it as null.
      eventBus.post(this, new Runnable()
      {
        @Override
        public void run()
        {
          geofencingClient = LocationServices.getGeofencingClient(CoreContext.getContext());
        }
      });
    }

    eventBus.subscribe(GeofenceEvent.class, listener);
  }

  @Override
  public void onStop()
  {
    eventBus.unsubscribe(GeofenceEvent.class, listener);

    release();
  }

  @Override
  public void onPause()
  {
  }

  @VisibleForTesting
  public void removeGeofences(LocationListener2<GeofenceMessage> listener)
  {
    removeGeofences(null, listener);
  }

  /**
   * A null collection removes every geofence registered with pendingIntent, an empty one is
   * rejected as an invalid request, and a null listener gets no callback in any case. For example,
   * removeGeofences(null, l) clears all geofences and then sends l a type 2 message with null
   * geofences.
   */
  @VisibleForTesting
  public void removeGeofences(final Collection<GeofenceData> geofences,
                              final LocationListener2<GeofenceMessage> listener)
  {
    if (!GeofencingSupport.isAvailable(CoreContext.getContext()) || geofencingClient == null)
    {
      if (listener != null)
      {
        eventBus.dispatchError(LocationError.notAvailable(6), Collections.singletonList(listener));
      }
      return;
    }

    if (geofences == null || !geofences.isEmpty())
    {
      doRemoveGeofences(geofences, listener);
    }
    else //fail if no geofences are specified
    {
      if (listener != null)
      {
        eventBus.dispatchError(LocationError.invalidRequest(6), Collections.singletonList(listener));
      }
    }
  }

  @Override
  public void onRefresh()
  {
    // Clears every geofence tied to pendingIntent, with no listener to notify.
    removeGeofences((LocationListener2<GeofenceMessage>) null);
  }

  private void doRemoveGeofences(@Nullable final Collection<GeofenceData> geofences,
                                 final LocationListener2<GeofenceMessage> listener)
  {
    Task<Void> task;

    // Given geofences are removed by their request ids; otherwise everything attached to the
    // shared PendingIntent is removed.
    if (geofences != null)
    {
      task = geofencingClient.removeGeofences(GeofenceUtils.getIds(geofences));
    }
    else
    {
      task = geofencingClient.removeGeofences(pendingIntent);
    }

    task.addOnSuccessListener(new OnSuccessListener<Void>()
    {
      @Override
      public void onSuccess(Void aVoid)
      {
        eventBus.post(GeofenceManager.this, new Runnable()
        {
          @Override
          public void run()
          {
            notifyRemoveResult(geofences, listener, true);
          }
        });
      }
    }).addOnFailureListener(new OnFailureListener()
    {
      @Override
      public void onFailure(@NonNull Exception e)
      {
        notifyRemoveResult(geofences, listener, false);
      }
    });
  }

  /**
   * Divides the geofence list into groups of geofences sharing a common
   * {@link Geofence} initial trigger. This way we request groups of geofences against
   * Google play services instead of calling {@link GeofencingClient#addGeofences(GeofencingRequest, PendingIntent)}
   * once for each geofence, and it keeps the callback semantics.
   * </p>
   * The listener is notified on failure/success. If some geofence
   * request fails during the sequence, the listener is notified of such failure.
   *
   * @param geofences List of geofences to be monitored
   */
  private void addGeofences(@NonNull final Collection<GeofenceData> geofences,
                             final LocationListener2<GeofenceMessage> listener)
  {
    if (!GeofencingSupport.isAvailable(CoreContext.getContext()) || geofencingClient == null)
    {
      eventBus.dispatchError(LocationError.notAvailable(6), Collections.singletonList(listener));
      return;
    }

    // A single null or invalid element, or an empty collection, rejects the whole batch, so
    // nothing is registered and the listener gets invalidRequest.
    if (areGeofencesValid(geofences))
    {
      addGeofencesGrouped(geofences, listener);
    }
    else
    {
      eventBus.dispatchError(LocationError.invalidRequest(6), Collections.singletonList(listener));
    }
  }

  private boolean areGeofencesValid(@NonNull Collection<GeofenceData> geofences)
  {
    for (GeofenceData geofence : geofences)
    {
      if (geofence == null || !GeofenceUtils.isValid(CoreContext.getContext(), geofence))
      {
        return false;
      }
    }
    return !geofences.isEmpty(); // Fail-Safe: do not request empty geofence lists
  }

  /**
   * Performs one geofence monitor request for each group of geofences which share the same initial trigger.
   *
   * @param geofences The geofences to monitor
   * @param listener  The success listener set to be invoked when finished
   */
  private void addGeofencesGrouped(Collection<GeofenceData> geofences, final LocationListener2<GeofenceMessage> listener)
  {
    // Geofences are grouped by initial trigger because one GeofencingRequest carries only one
    // trigger. Triggers 1, 1 and 4 give two groups, two requests and a stored count of 2.
    SparseArray<List<Geofence>> geofenceMap = new SparseArray<>();
    for (GeofenceData geofence : geofences)
    {
      MultiValueMaps.addToSparseList(geofenceMap, geofence.getInitialTrigger(),
              toGeofence(geofence));
    }
    // The count is stored before any request is sent, so the first callback already finds the
    // listener's entry.
    pendingRequests.put(listener, geofenceMap.size());
    for (int i = 0; i < geofenceMap.size(); i++)
    {
      int trigger = geofenceMap.keyAt(i);
      // Every group request carries the full geofences collection, so the final success message
      // reports the whole batch rather than one group.
      addGeofencesWithTrigger(geofences, geofenceMap.get(trigger), trigger, listener);
    }
  }

  /**
   * A null listener is ignored. On success the listener receives a type 1 GeofenceMessage with the
   * original geofences; otherwise it receives a failure error.
   */
  private void notifyAddResult(Collection<GeofenceData> geofences, LocationListener2<GeofenceMessage> listener, boolean success)
  {
    if (listener != null)
    {
      if (success)
      {
        eventBus.dispatchResult(new GeofenceMessage(1, geofences), Collections.singletonList(listener));
      }
      else
      {
        eventBus.dispatchError(LocationError.ofFailure(6), Collections.singletonList(listener));
      }
    }
  }

  private void notifyRemoveResult(Collection<GeofenceData> geofences, LocationListener2<GeofenceMessage> listener, boolean success)
  {
    if (listener != null)
    {
      if (success)
      {
        eventBus.dispatchResult(new GeofenceMessage(2, geofences), Collections.singletonList(listener));
      }
      else
      {
        eventBus.dispatchError(LocationError.ofFailure(6), Collections.singletonList(listener));
      }
    }
  }

  /**
   * Starts a new request for monitoring geofences. All geofences specified must have the same
   * initial trigger (specified on initial triggers in the {@link GeofenceData}), which is the one
   * given through parameter.
   *
   * @param geofences The geofences reported to the listener
   * @param list      The list of geofences to observe. Those geofences are already populated with
   *                  the initial transition type.
   * @param trigger   The initial trigger
   * @param listener  The listener to be notified
   */
  private void addGeofencesWithTrigger(final Collection<GeofenceData> geofences, List<Geofence> list,
                                       final int trigger, final LocationListener2<GeofenceMessage> listener)
  {
    GeofencingRequest request = new GeofencingRequest.Builder()
            .addGeofences(list)
            .setInitialTrigger(trigger)
            .build();

    // The pendingIntent is always the same for every request.
    geofencingClient.addGeofences(request, pendingIntent)
            .addOnSuccessListener(new OnSuccessListener<Void>()
            {
              @Override
              public void onSuccess(Void aVoid)
              {
                eventBus.post(GeofenceManager.this, new Runnable()
                {
                  @Override
                  public void run()
                  {
                    // A missing entry means an earlier group of this batch failed and removed it,
                    // so later successes are ignored and no success message follows a failure.
                    if (pendingRequests.containsKey(listener))
                    {
                      // With a count of 2, the first success stores 1 and the second reaches 0,
                      // which removes the entry and reports success once.
                      int requestCount = pendingRequests.get(listener) - 1;
                      if (requestCount == 0)
                      {
                        pendingRequests.remove(listener);
                        notifyAddResult(geofences, listener, true);
                      }
                      else
                      {
                        pendingRequests.put(listener, requestCount);
                      }
                    }
                  }
                });
              }
            }).addOnFailureListener(new OnFailureListener()
    {
      @Override
      public void onFailure(@NonNull Exception e)
      {
        eventBus.post(GeofenceManager.this, new Runnable()
        {
          @Override
          public void run()
          {
            // Removing the entry turns any later success from the same batch into a no-op before
            // the failure is reported.
            pendingRequests.remove(listener);
            notifyAddResult(geofences, listener, false);
          }
        });
      }
    });
  }

  /**
   * Null fields leave the matching Geofence.Builder option at its default; the circular region is
   * set only when latitude, longitude and radius are all present.
   */
  private Geofence toGeofence(GeofenceData data)
  {
    Geofence.Builder gb = new Geofence.Builder()
            .setRequestId(data.getRequestId());
    if (data.getTransitionTypes() != null)
    {
      gb.setTransitionTypes(data.getTransitionTypes());
    }
    if (data.getLatitude() != null && data.getLongitude() != null && data.getRadius() != null)
    {
      gb.setCircularRegion(data.getLatitude(), data.getLongitude(), data.getRadius().floatValue());
    }
    if (data.getLoiteringDelay() != null)
    {
      gb.setLoiteringDelay(data.getLoiteringDelay());
    }
    if (data.getExpirationDate() != null)
    {
      // expirationDate is an absolute elapsedRealtime time, so the remaining milliseconds are
      // passed. With expirationDate 5,000,000 and elapsedRealtime 4,400,000, the geofence expires
      // after 600,000 ms, which is ten minutes.
      gb.setExpirationDuration(data.getExpirationDate() - SystemClock.elapsedRealtime());
    }
    if (data.getResponsivenessDelay() != null)
    {
      gb.setNotificationResponsiveness(data.getResponsivenessDelay());
    }

    // Build a new geofence object with desired properties and triggers
    Geofence g = gb.build();
    return g;
  }

  /**
   * Static helper that parses a geofencing intent, such as one fired through the shared
   * PendingIntent, into its event.
   */
  public static GeofencingEvent getGeofencingEvent(Intent intent)
  {
    return GeofencingEvent.fromIntent(intent);
  }
}
