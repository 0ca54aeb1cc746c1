package com.nornera.android.location.private_;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.location.GeofencingEvent;
import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.ObjectFactory;
import com.nornera.android.location.IntentActionEvent;
import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.LocationComponentConfig;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.LocationListener2;
import com.nornera.android.location.geofencing.GeofenceUtils;
import com.nornera.android.location.geofencing.GeofencingSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Component responsible for managing all existing geofences and triggering events of geofencing.
 * Registers and removes geofences. When a geofence is triggered, the event is redirected to the
 * listeners that registered it.
 * When resumed, all stored geofences are sent in an add request. All geofences are stored
 * on {@link com.nornera.android.location.private_.GeofenceDatabase}
 *
 * <p>
 *  @see GeofenceDatabase
 * </p>
 */
public class GeofenceManager2
        extends BaseLocationComponent
{

  private static final String TAG = LogTags.getTag(GeofenceManager2.class);

  private LocationEventListener2 dispatcher;

  private Collection<LocationListener2<GeofencingEventWrapper>> listeners;

  private EventListener<IntentActionEvent> locationListener;

  private EventListener<GeofencingRequest2> geofenceListener;

  @VisibleForTesting
  GeofenceDatabase store;

  private boolean enabled;

  @VisibleForTesting
  protected GeofenceManager2(Context context, LocationComponentConfig config)
  {
    super(config);

    CoreContext.setContext(context);
    dispatcher = SdkComponents.getTrackerInstance();
    store = GeofenceDatabase.getInstance(CoreContext.getContext(), this);
    listeners = new ArrayList<>();

    locationListener = new EventListener<IntentActionEvent>(this)
    {
      @Override
      public void onEvent(IntentActionEvent o)
      {
        // Both bus listeners do nothing until onStart has found geofencing supported, so events
        // that arrive before that, or on an unsupported device, are dropped.
        if (!enabled) return;
        handleAction(o.getAction(), o.getExtras());
      }
    };

    geofenceListener = new EventListener<GeofencingRequest2>(this)
    {
      @Override
      public void onEvent(GeofencingRequest2 o)
      {
        if (!enabled) return;

        // Event type 1 registers the given geofences, and event type 2 removes them. Any other
        // value is dropped without a reply to either listener.
        switch (o.getEventType())
        {
          case 1: // add
            registerGeofences(o.getGeofences(), o.getRequestListener(), o.getGeofencingListener());
            break;
          case 2: // remove
            // On a removal request, a geofencing listener means "remove everything its owner class
            // registered" and the given collection is ignored. Without one, only the given
            // collection is removed.
            if (o.getGeofencingListener() != null)
            {
              removeOwnerGeofences(o.getRequestListener(), o.getGeofencingListener());
            }
            else
            {
              removeGeofences(o.getGeofences(), o.getRequestListener());
            }
            break;
          default:
            // none
        }
      }
    };
  }

  @Override
  public void onStart()
  {
    super.onStart();

    eventBus.register(this);

    eventBus.subscribe(IntentActionEvent.class, locationListener);

    eventBus.subscribe(GeofencingRequest2.class, geofenceListener);

    // This is evaluated once per start, so a change in support while the component is running is
    // not seen until the next onStart.
    enabled = isGeofencingSupported();
  }

  @Override
  public void onStop()
  {
    listeners.clear();

    eventBus.unsubscribe(IntentActionEvent.class, locationListener);

    eventBus.unsubscribe(GeofencingRequest2.class, geofenceListener);

    release();
  }

  @Override
  public void onResume()
  {
    // Every resume posts an add of all stored geofences with no request listener. The store is
    // left as it is, whether the add succeeds or fails.
    sendAllGeofences();
  }

  @Override
  public void restoreState()
  {

  }

  /**
   * This is the step when the new geofences are received from the client. If the required permissions
   * are granted, it will persist these geofences on the {@link GeofenceDatabase} and post an add request.
   */
  @VisibleForTesting
  protected void registerGeofences(final Collection<GeofenceData> geofences, final LocationListener2<GeofenceUpdate> requestListener, @NonNull final LocationListener2<GeofencingEventWrapper> geofencingListener)
  {

    // Without permission, the request listener gets a generic error and the geofences are deleted
    // from the store, even though they were never saved by this call.
    if (!hasRequiredPermissions())
    {
      removeGeofencesOnError(geofences, requestListener);
    }
    else
    {

      if (geofences != null)
      {
        // Geofences are saved before the add is posted and keyed by the owner's class name. A
        // failed add removes them again in removeGeofencesOnError.
        store.saveGeofences(geofences, geofencingListener.getOwner().getClass().getName());

        // Geofencing Listener
        LocationListener2<GeofenceMessage> gmanagerListener = new LocationListener2<GeofenceMessage>(this)
        {
          @Override
          public void onResult(GeofenceMessage message)
          {
            notifyAdded(geofences, requestListener);
          }

          @Override
          public void onError(LocationError error)
          {
            removeGeofencesOnError(geofences, requestListener);
          }
        };

        GeofenceEvent event = new GeofenceEvent(1, geofences, gmanagerListener);
        eventBus.post(event);
      }

      // The listener is added even when geofences is null, and it is added again on every call. A
      // listener registered twice receives each trigger twice.
      listeners.add(geofencingListener);
    }
  }

  /**
   * Posts a removal request for a collection of {@link GeofenceData}.
   *
   * @param geofences
   *        A collection of {@link GeofenceData}
   * @param requestListener
   *        A {@link LocationListener2} to listen this request.
   */
  @VisibleForTesting
  void removeGeofences(Collection<GeofenceData> geofences, LocationListener2<GeofenceUpdate> requestListener)
  {
    GeofenceEvent event = createRemoveRequest(geofences, requestListener);
    eventBus.post(event);
  }

  @VisibleForTesting
  void removeOwnerGeofences(LocationListener2<GeofenceUpdate> requestListener, LocationListener2<GeofencingEventWrapper> geofencingListener)
  {
    // The lookup uses the owner's class name, so every listener whose owner has the same class
    // shares the same stored geofences.
    Collection<GeofenceData> geofences = store.getGeofencesByListener(geofencingListener.getOwner().getClass().getName());
    GeofenceEvent event = createRemoveRequest(geofences, requestListener);
    eventBus.post(event);
  }

  /**
   * Parses the geofencing event carried in the extras of a matching action and dispatches it
   * to {@link #onGeofenceEvent(GeofencingEvent)}.
   */
  private void handleAction(String action, Bundle extras)
  {
    switch (action)
    {
      // Only this action carries a geofencing event. All other actions fall through and are
      // ignored.
      case "com.nornera.android.OA2HSMW8HPZXK5Q6RNIW":
        Intent intent = new Intent(action);
        intent.putExtras(extras);
        GeofencingEvent event = GeofenceManager.getGeofencingEvent(intent);
        // Events that report an error are dropped, so no listener and no location update sees
        // them.
        if (event.hasError()) return;
        onGeofenceEvent(event);
        return;
    }
  }

  /**
   * Dispatches the triggered geofences to the listeners that registered them.
   *
   * @param event
   *        The proper event from google play
   */
  @VisibleForTesting
  void onGeofenceEvent(GeofencingEvent event)
  {

    // First step: Obtain the location where the geofences were triggered
    Location triggeringLocation = event.getTriggeringLocation();

    // Second step: get the list of String representing the fences and grouping them by listener
    final List<String> geofenceIds = GeofenceUtils.getRequestIds(event.getTriggeringGeofences());
    // The map is keyed by listener-owner class name and holds the triggered geofence ids that each
    // owner registered.
    final Map<String, Collection<String>> groupedFence = store.groupByListenerName(geofenceIds);

    for (LocationListener2<GeofencingEventWrapper> listener : listeners)
    {

      // Gets the class name of the listener's owner
      String className = listener.getOwner().getClass().getName();
      // Listeners whose owner registered none of the triggered ids are skipped.
      Collection<String> geofencesAsks = groupedFence.get(className);

      if (geofencesAsks != null)
      {
        GeofencingEventWrapper geofenceWrapper = new GeofencingEventWrapper(triggeringLocation, event.getGeofenceTransition(), store.getGeofencesByIds(geofencesAsks));
        // Each listener receives only its own geofences. The full set of triggered geofences is
        // broadcast after the loop.
        eventBus.dispatchResult(geofenceWrapper, Collections.singletonList(listener));
      }
    }

    GeofencingEventWrapper wrapper = new GeofencingEventWrapper(triggeringLocation, event.getGeofenceTransition(), store.getGeofencesByIds(geofenceIds));

    // The triggering location can be null, and in that case no location update is forwarded.
    if (triggeringLocation != null)
    {
      // Last step: forward the triggering location as a location update, flagging mock locations
      boolean isMock = SdkComponents.getPermissionCheckerInstance().isMockLocation(triggeringLocation);
      LocationUpdateEvent updateEvent = new LocationUpdateEvent(triggeringLocation, false, isMock);
      dispatcher.onLocationUpdateEvent(updateEvent);
    }

    // This broadcast carries every triggered geofence, regardless of owner, and is posted after
    // the per-listener deliveries.
    eventBus.post(wrapper);
  }

  private void removeGeofencesOnError(Collection<GeofenceData> geofences, LocationListener2<GeofenceUpdate> requestListener)
  {

    if (requestListener != null)
    {
      eventBus.dispatchError(LocationError.ofFailure(6), Collections.singletonList(requestListener));
    }
    // Ensure that the geofences are removed if registration fails
    if (geofences != null) store.removeGeofences(geofences);
  }

  private void notifyAdded(Collection<GeofenceData> geofences, LocationListener2<GeofenceUpdate> requestListener)
  {
    // Do we have a valid listener ?
    if (requestListener != null)
    {
      GeofenceUpdate messageRequest = new GeofenceUpdate(1, geofences);
      eventBus.dispatchResult(messageRequest, Collections.singletonList(requestListener));
    }
  }

  private void notifyRemoved(Collection<GeofenceData> geofences, LocationListener2<GeofenceUpdate> requestListener)
  {
    // Do we have a valid listener ?
    if (requestListener != null)
    {
      GeofenceUpdate messageRequest = new GeofenceUpdate(2, geofences);
      eventBus.dispatchResult(messageRequest, Collections.singletonList(requestListener));
    }

    // The store is only cleaned after a removal succeeds, so a failed removal leaves the stored
    // geofences in place.
    if (geofences != null) store.removeGeofences(geofences);
  }

  private void notifyError(LocationListener2<GeofenceUpdate> requestListener)
  {
    // Do we have a valid listener ?
    if (requestListener != null)
    {
      eventBus.dispatchError(LocationError.ofFailure(6), Collections.singletonList(requestListener));
    }
  }

  /**
   * Permissions required to execute the geofence registration.
   *
   * @return true if the permissions required for geofencing are granted
   */
  @VisibleForTesting
  boolean hasRequiredPermissions()
  {
    return GeofencingSupport.hasPermissions(CoreContext.getContext());
  }

  @VisibleForTesting
  boolean isGeofencingSupported()
  {
    return GeofencingSupport.isGeofencingSupported(CoreContext.getContext());
  }

  /**
   * The geofences captured here decide what notifyRemoved deletes from the store once the removal
   * succeeds.
   */
  private GeofenceEvent createRemoveRequest(Collection<GeofenceData> geofences, final LocationListener2<GeofenceUpdate> requestListener)
  {
    LocationListener2<GeofenceMessage> locationListener = new LocationListener2<GeofenceMessage>(this)
    {
      @Override
      public void onResult(GeofenceMessage message)
      {
        notifyRemoved(geofences, requestListener);
      }

      @Override
      public void onError(LocationError error)
      {
        notifyError(requestListener);
      }
    };

    return new GeofenceEvent(2, geofences, locationListener);
  }

  private void sendAllGeofences()
  {
    Collection<GeofenceData> allGeofences = store.getAllGeofences();
    // GeofenceManager rejects an empty add, so an empty store sends nothing.
    if (!allGeofences.isEmpty())
    {
      eventBus.post(new GeofenceEvent(1, allGeofences, null));
    }
  }

  public static GeofenceManager2 getInstance(Context context, LocationComponentConfig config)
  {
    GeofencingComponentFactory builder = (GeofencingComponentFactory) ObjectFactory.lookup(GeofenceManager2.class);
    // A factory registered for this class takes priority, and direct construction is the fallback.
    if (builder == null) return new GeofenceManager2(context, config);
    return (GeofenceManager2) builder.create(context, config);
  }
}
