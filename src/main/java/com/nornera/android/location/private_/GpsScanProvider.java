/*
 * Keeps two listener sets, single and continuous, over one platform GPS listener. The first
 * continuous request starts repeated updates; the first single request starts a one-shot update
 * only when no continuous updates run, plus one timeout shared by all single requests then
 * waiting. Every GPS fix goes to all continuous listeners and empties the single set. onPause and
 * onStop cancel the timeout, remove updates and forget every request.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.util.DeadlineTimer;
import com.nornera.android.core.util.LockedTask;
import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.LocationComponentConfig;
import com.nornera.android.location.LocationError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Answers GpsScanRequests with GPS locations: a single-shot request gets the next location (or a
 * timeout error after the scan config's GPS timeout), a continuous one every location until the
 * component pauses. A location delivered by a LocationAlarms update also answers the single-shot
 * requests waiting.
 */
public class GpsScanProvider
    extends BaseLocationComponent
{

  /**
   * Source of the errors this component reports (4: Wi-Fi, 6: geofencing, 10: mobile network).
   */
  private static final int GPS_SOURCE = 2;

  private final LocationProvider locationProvider;
  private final LocationSettings settings;
  /**
   * Sets, so a listener that requests twice is held once and answered once.
   */
  private final Set<LocationEventListener> singleRequests = new HashSet<LocationEventListener>();
  private final Set<LocationEventListener> continuousRequests = new HashSet<LocationEventListener>();
  private final EventListener<GpsScanRequest> requestListener;
  private final EventListener<LocationUpdateEvent> updateListener;
  private final LocationListener gpsListener;
  /**
   * At most one timeout runs at a time. The first single request starts it, and every single
   * request that joins before it fires or is cancelled shares it.
   */
  private DeadlineTimer timeoutTimer;

  public GpsScanProvider(Context context, LocationComponentConfig config)
  {
    super(config);
    CoreContext.setContext(context);
    locationProvider = SdkComponents.getProviderManagerInstance();
    settings = SdkComponents.getLocationSettingsInstance();
    requestListener = new EventListener<GpsScanRequest>(this)
    {
      @Override
      public void onEvent(GpsScanRequest request)
      {
        handleRequest(request);
      }
    };
    updateListener = new EventListener<LocationUpdateEvent>(this)
    {
      @Override
      public void onEvent(LocationUpdateEvent event)
      {
        answerSingleRequests(event);
      }
    };
    gpsListener = new LocationListener()
    {
      @Override
      public void onLocationChanged(Location location)
      {
        onGpsLocation(location);
      }

      @Override
      public void onStatusChanged(String provider, int status, Bundle extras)
      {
      }

      @Override
      public void onProviderEnabled(String provider)
      {
      }

      @Override
      public void onProviderDisabled(String provider)
      {
      }
    };
  }

  @Override
  public void onStart()
  {
    super.onStart();
    eventBus.subscribe(GpsScanRequest.class, requestListener);
    eventBus.subscribe(LocationUpdateEvent.class, updateListener);
  }

  @Override
  public void onPause()
  {
    stopScanning();
  }

  @Override
  public void onStop()
  {
    eventBus.unsubscribe(GpsScanRequest.class, requestListener);
    eventBus.unsubscribe(LocationUpdateEvent.class, updateListener);
    stopScanning();
    release();
  }

  private void handleRequest(GpsScanRequest request)
  {
    LocationEventListener listener = request.getListener();
    // Checked before anything is queued, so with GPS disabled only this request fails, at once,
    // and other requests are untouched.
    if (!locationProvider.isProviderEnabled(LocationManager.GPS_PROVIDER))
    {
      fail(LocationError.notAvailable(GPS_SOURCE), listener);
      return;
    }
    // Updates are delivered on the worker's looper, so onGpsLocation runs on the same worker as
    // the timeout task.
    Looper looper = eventBus.getWorker(this).getHandler().getLooper();
    try
    {
      // Scan mode 1 is continuous; any other value is handled as single-shot.
      if (request.getScanMode() == 1)
      {
        // Only the first continuous listener starts updates, with 0 ms and 0 m minimums, so every
        // fix is delivered.
        if (continuousRequests.isEmpty())
        {
          locationProvider.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener, looper);
        }
        continuousRequests.add(listener);
      }
      else
      {
        // Example: single request A starts the one-shot update and the timeout. B, arriving before
        // a fix, only joins, and both get the same location or the same timeout error.
        boolean scanning = !singleRequests.isEmpty();
        singleRequests.add(listener);
        if (!scanning)
        {
          // With continuous updates already running, their next fix also answers the single
          // request, so no extra one-shot is requested; the timeout still runs.
          if (continuousRequests.isEmpty())
          {
            locationProvider.requestSingleUpdate(LocationManager.GPS_PROVIDER, gpsListener, looper);
          }
          startTimeout();
        }
      }
    }
    catch (SecurityException e)
    {
      // No location permission.
      singleRequests.remove(listener);
      // A single listener was added before the call that threw, hence its removal above. A
      // continuous listener throws before being added, so the removal does nothing for it.
      fail(LocationError.notAvailable(GPS_SOURCE), listener);
    }
  }

  private void startTimeout()
  {
    ScanConfig scanConfig = settings.getScanConfig();
    long timeout = scanConfig != null ? scanConfig.getGpsScanTimeout() : ScanConfig.DEFAULT_GPS_SCAN_TIMEOUT;
    // A new timer replaces the field. This only happens when no single request was waiting, by
    // which time any earlier timer has been cancelled or has fired.
    timeoutTimer = new DeadlineTimer(eventBus.getWorker(this), new LockedTask()
    {
      @Override
      public void execute()
      {
        // Checked again because a fix may have emptied the set between scheduling and firing.
        if (!singleRequests.isEmpty())
        {
          List<LocationEventListener> waiting = new ArrayList<LocationEventListener>(singleRequests);
          singleRequests.clear();
          // GPS is released only if no continuous listener still needs it; otherwise the
          // continuous updates keep running.
          if (continuousRequests.isEmpty())
          {
            locationProvider.removeLocationUpdates(gpsListener);
          }
          // Every single request waiting gets the same timeout error, with source 2.
          eventBus.dispatchError(LocationError.ofTimeout(GPS_SOURCE), waiting);
        }
      }
    });
    timeoutTimer.schedule(timeout);
  }

  private void onGpsLocation(Location location)
  {
    LocationUpdateEvent event = new LocationUpdateEvent(location, true, true);
    // Continuous listeners are answered and kept. Single ones are answered once and dropped, and
    // the timeout is cancelled because no single request is left waiting.
    List<LocationEventListener> listeners = new ArrayList<LocationEventListener>(continuousRequests);
    listeners.addAll(singleRequests);
    singleRequests.clear();
    cancelTimeout();
    eventBus.dispatchResult(event, listeners);
  }

  private void answerSingleRequests(LocationUpdateEvent event)
  {
    // A LocationUpdateEvent arriving from the bus answers single requests only when it carries a
    // location. Continuous listeners get nothing from it, and GPS updates are left as they are.
    if (!singleRequests.isEmpty() && event.getLocation() != null)
    {
      List<LocationEventListener> waiting = new ArrayList<LocationEventListener>(singleRequests);
      singleRequests.clear();
      cancelTimeout();
      eventBus.dispatchResult(event, waiting);
    }
  }

  private void fail(LocationError error, LocationEventListener listener)
  {
    // dispatchError takes a list, so the one listener is wrapped in one.
    List<LocationEventListener> listeners = new ArrayList<LocationEventListener>();
    listeners.add(listener);
    eventBus.dispatchError(error, listeners);
  }

  private void cancelTimeout()
  {
    if (timeoutTimer != null)
    {
      timeoutTimer.cancel();
      timeoutTimer = null;
    }
  }

  private void stopScanning()
  {
    cancelTimeout();
    // Removes updates without checking, which covers both a pending one-shot and continuous
    // updates.
    locationProvider.removeLocationUpdates(gpsListener);
    singleRequests.clear();
    continuousRequests.clear();
  }
}
