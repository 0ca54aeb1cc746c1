/*
 * Starts GeofenceManager and GeofenceManager2 on the running bus, at most once. start does nothing
 * until the bus exists. LocationComponentConfig.startComponents calls it at its end, so the
 * components start there.
 */
package com.nornera.android.location.geofencing;

import android.content.Context;

import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.LocationComponentConfig;
import com.nornera.android.location.private_.GeofenceManager;
import com.nornera.android.location.private_.GeofenceManager2;

/**
 * Starts the geofencing components (the Play services client and the geofence store) on the bus
 * of the running location components, once.
 */
public class GeofenceApiImpl
    implements GeofenceApi
{

  private final Context context;
  /**
   * Guarded by the synchronized start. It is set only once a bus was found, so an early call
   * leaves a later one free to start.
   */
  private boolean started;

  public GeofenceApiImpl(Context context)
  {
    this.context = context.getApplicationContext();
  }

  @Override
  public synchronized void start()
  {
    LocationComponentConfig eventBus = LocationComponentConfig.getRunning();
    // The components check geofencing support themselves, on their workers (Play services must
    // not be asked on the main thread).
    if (started || eventBus == null)
    {
      return;
    }
    started = true;
    startComponent(eventBus, GeofenceManager.getInstance(context, eventBus));
    startComponent(eventBus, GeofenceManager2.getInstance(context, eventBus));
  }

  /**
   * The hooks run on the component's worker, like those of the other components.
   */
  private static void startComponent(LocationComponentConfig eventBus, final BaseLocationComponent component)
  {
    // Registers before posting, because post drops tasks for a component without a worker.
    eventBus.register(component);
    eventBus.post(component, new Runnable()
    {
      @Override
      public void run()
      {
        component.restoreState();
        component.onStart();
        // onResume follows onStart in the same task, so these components resume as soon as they
        // start.
        component.onResume();
      }
    });
  }
}
