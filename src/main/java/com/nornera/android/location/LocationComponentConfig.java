/*
 * Runs the location components as a message bus, with one TaskExecutor worker per component.
 * startComponents builds the bus and a fixed component list once and registers each component,
 * which starts its worker. It queues restoreState and onStart on each worker, then resumes or
 * pauses all components as consent allows. Components subscribe listeners to message classes.
 * post(message) collects the matching listeners under the bus lock and queues each callback on the
 * worker of the listener's owner, and dispatchResult and dispatchError do the same for a listener
 * list the caller gives. The subscribers and workers maps are guarded by this object's monitor,
 * and callbacks never run while holding it.
 */
package com.nornera.android.location;

import android.content.Context;

import com.nornera.android.core.network.ConfigProvider;
import com.nornera.android.core.network.ConsentListener;
import com.nornera.android.core.util.TaskExecutor;
import com.nornera.android.location.private_.ActivityRecognitionProvider;
import com.nornera.android.location.private_.AlarmMonitorController;
import com.nornera.android.location.private_.BatteryMonitor;
import com.nornera.android.location.private_.ConnectivityTracker;
import com.nornera.android.location.private_.DetectionModule;
import com.nornera.android.location.private_.EnvironmentStateProvider;
import com.nornera.android.location.private_.GpsScanProvider;
import com.nornera.android.location.private_.HealthMonitor;
import com.nornera.android.location.private_.LimitedModeLocationTracker;
import com.nornera.android.location.private_.LocationController2;
import com.nornera.android.location.private_.LogCategory;
import com.nornera.android.location.private_.SdkComponents;
import com.nornera.android.location.private_.VisitManager;
import com.nornera.android.location.private_.VisitsGeofenceController;
import com.nornera.android.location.private_.WifiScanProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The bus of the location components. A posted message reaches every listener subscribed to one
 * of its classes; results and errors of a request go straight to the listeners given. Each call
 * runs on the worker thread of the listener's owner component, so a component handles everything
 * on one thread.
 */
public class LocationComponentConfig
{

  /**
   * The bus of the components the SDK runs; null until they are started.
   */
  private static volatile LocationComponentConfig running;
  /**
   * The components of the running bus, in start order. setActive and notifyConfigUpdated walk this
   * list, so components registered later, such as the geofencing ones, get no onPause or
   * onConfigUpdated from them.
   */
  private static List<BaseLocationComponent> components;

  /**
   * The longest wait, in seconds, for every component's restoreState and onStart before consent is
   * applied.
   */
  private static final long START_TIMEOUT_SECONDS = 10;

  /**
   * Maps a message class or supertype to its listeners. LinkedHashSet keeps subscription order and
   * holds each listener once per class.
   */
  private final Map<Class<?>, Set<LocationListener2>> subscribers = new HashMap<Class<?>, Set<LocationListener2>>();
  /**
   * One worker per registered component. A component missing from this map gets no tasks, because
   * post drops its work.
   */
  private final Map<BaseLocationComponent, TaskExecutor> workers = new HashMap<BaseLocationComponent, TaskExecutor>();

  public static LocationComponentConfig getRunning()
  {
    return running;
  }

  /**
   * Creates the bus and the location components, once, and sets them going: each restores its
   * state, starts and, while the consent provider allows data collection, resumes. Later consent
   * changes resume or pause them all. Nothing starts before the SDK's stages have run, or with
   * location tracking off.
   */
  public static synchronized LocationComponentConfig startComponents(Context context)
  {
    // Later calls, from the receiver, the service or anywhere else, get the same bus, so
    // components are never built twice.
    if (running != null)
    {
      return running;
    }
    // When a check fails nothing is created and running stays null, so a later call tries again.
    // Callers must handle a null result.
    if (!LogCategory.sdkStage.isInitialized() || !LogCategory.sdkStage.isEnabled()
        || !InLocoOptions.getInstance(context).isLocationTrackingEnabled())
    {
      return null;
    }
    // The application context is taken so components never hold the receiver's or service's own
    // context.
    Context appContext = context.getApplicationContext();
    final LocationComponentConfig eventBus = new LocationComponentConfig();
    // Published before the components are built, so getRunning already returns this bus while they
    // start.
    running = eventBus;
    components = Arrays.asList(
        new LocationController2(appContext, eventBus),
        new BatteryMonitor(appContext, eventBus),
        new ConnectivityTracker(appContext, eventBus),
        new WifiScanProvider(appContext, eventBus),
        new GpsScanProvider(appContext, eventBus),
        new ActivityRecognitionProvider(appContext, eventBus),
        new EnvironmentStateProvider(appContext, eventBus),
        new HealthMonitor(appContext, eventBus),
        new LimitedModeLocationTracker(appContext, eventBus),
        new DetectionModule(appContext, eventBus),
        new AlarmMonitorController(appContext, eventBus),
        new VisitsGeofenceController(appContext, eventBus),
        new VisitManager(appContext, eventBus));
    final ConfigProvider consent = SdkComponents.getConfigProvider();
    // The hooks run on each component's worker. Every component has started (subscribed) before
    // any resumes, so no request posted on resume goes unheard.
    final CountDownLatch started = new CountDownLatch(components.size());
    for (final BaseLocationComponent component : components)
    {
      // Registering first creates and starts the worker; posting before it would drop the task.
      eventBus.register(component);
      eventBus.post(component, new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            component.restoreState();
            component.onStart();
          }
          finally
          {
            // Counted down in finally, so a component whose restoreState or onStart throws does
            // not hold back the others' resume until the timeout.
            started.countDown();
          }
        }
      });
    }
    try
    {
      // The boolean result is ignored: after 10 seconds resume goes ahead even if some component
      // has not finished starting.
      started.await(START_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }
    catch (InterruptedException e)
    {
      // Restores the interrupt flag and carries on with the start without waiting any further.
      Thread.currentThread().interrupt();
    }
    if (consent.isEnabled())
    {
      setActive(true);
    }
    consent.addListener(new ConsentListener()
    {
      @Override
      public void onConsentChanged(boolean enabled)
      {
        // Every change posts onResume or onPause to every component, even when the value is the
        // same as before.
        setActive(enabled);
      }
    });
    // The geofencing components run on this bus too (the geofencing stage ran before it existed).
    SdkComponents.getGeofenceApiInstance().start();
    return eventBus;
  }

  /**
   * Resumes (data collection allowed) or pauses every component, on its worker.
   */
  private static void setActive(final boolean active)
  {
    final LocationComponentConfig eventBus = running;
    // Each call queues one task per component, in list order.
    for (final BaseLocationComponent component : components)
    {
      eventBus.post(component, new Runnable()
      {
        @Override
        public void run()
        {
          if (active)
          {
            component.onResume();
          }
          else
          {
            component.onPause();
          }
        }
      });
    }
  }

  /**
   * Tells the running components that the location settings changed.
   */
  public static void notifyConfigUpdated()
  {
    final LocationComponentConfig eventBus = running;
    // Before the first start there is no bus, so the notification is dropped rather than kept for
    // later.
    if (eventBus == null)
    {
      return;
    }
    for (final BaseLocationComponent component : components)
    {
      eventBus.post(component, new Runnable()
      {
        @Override
        public void run()
        {
          component.onConfigUpdated();
        }
      });
    }
  }

  // Components ---------------------------------------------------------------------------------

  public void register(BaseLocationComponent component)
  {
    // Creates and starts the component's worker if it has none. Registering twice keeps the first
    // worker.
    getWorker(component);
  }

  /**
   * Stops the component's worker and drops its subscriptions. Work already queued for it is
   * discarded.
   */
  public void unregister(BaseLocationComponent component)
  {
    TaskExecutor worker;
    synchronized (this)
    {
      // Removing the worker first makes any later post for this component a no-op, including
      // callbacks still being delivered.
      worker = workers.remove(component);
      for (Set<LocationListener2> listeners : subscribers.values())
      {
        Iterator<LocationListener2> it = listeners.iterator();
        while (it.hasNext())
        {
          // Listeners are matched by owner identity, so every subscription of the component goes,
          // whatever its class. Emptied sets stay in the map.
          if (it.next().getOwner() == component)
          {
            it.remove();
          }
        }
      }
    }
    if (worker != null)
    {
      // Stopped outside the lock, so a slow stop does not block posting to other components.
      worker.stop();
    }
  }

  public synchronized TaskExecutor getWorker(BaseLocationComponent component)
  {
    // Lookup and creation happen under the lock, so two threads asking at once get the same
    // worker.
    TaskExecutor worker = workers.get(component);
    if (worker == null)
    {
      // The worker is named after the component's simple class name.
      worker = new TaskExecutor(component.getClass().getSimpleName(), component);
      worker.start();
      workers.put(component, worker);
    }
    return worker;
  }

  // Subscriptions ------------------------------------------------------------------------------

  public synchronized void subscribe(Class<? extends LocationMessage> type, LocationListener2 listener)
  {
    Set<LocationListener2> listeners = subscribers.get(type);
    if (listeners == null)
    {
      listeners = new LinkedHashSet<LocationListener2>();
      subscribers.put(type, listeners);
    }
    // The same listener added twice to one class is kept once, but it may still be listed under
    // several classes.
    listeners.add(listener);
  }

  public synchronized void unsubscribe(Class<? extends LocationMessage> type, LocationListener2 listener)
  {
    Set<LocationListener2> listeners = subscribers.get(type);
    if (listeners != null)
    {
      listeners.remove(listener);
    }
  }

  // Delivery -----------------------------------------------------------------------------------

  /**
   * Sends the message (onResult; an EventListener's onEvent) to every listener subscribed to its
   * class or to one of its supertypes.
   */
  public void post(final LocationMessage message)
  {
    // Targets are copied under the lock and called after it, so a subscription change during
    // delivery affects only later messages.
    List<LocationListener2> targets = new ArrayList<LocationListener2>();
    synchronized (this)
    {
      for (Map.Entry<Class<?>, Set<LocationListener2>> entry : subscribers.entrySet())
      {
        // isInstance also matches supertypes. A listener on LocationMessage gets every message,
        // and one subscribed to both LocationMessage and IntentActionEvent is queued twice for an
        // IntentActionEvent.
        if (entry.getKey().isInstance(message))
        {
          targets.addAll(entry.getValue());
        }
      }
    }
    for (final LocationListener2 listener : targets)
    {
      // Each callback goes to its owner's worker, so an owner that is already unregistered gets
      // nothing.
      post(listener.getOwner(), new Runnable()
      {
        @Override
        public void run()
        {
          listener.onResult(message);
        }
      });
    }
  }

  /**
   * Runs the task on the component's worker. Nothing runs for a component that is not registered.
   */
  public void post(BaseLocationComponent component, Runnable task)
  {
    TaskExecutor worker;
    synchronized (this)
    {
      worker = workers.get(component);
    }
    if (worker != null)
    {
      worker.execute(task);
    }
  }

  /**
   * Sends only to the given listeners, not to subscribers. Null entries are skipped, and the
   * collection itself must not be null.
   */
  public void dispatchResult(final LocationMessage result, Collection<? extends LocationListener2> listeners)
  {
    for (final LocationListener2 listener : listeners)
    {
      if (listener != null)
      {
        post(listener.getOwner(), new Runnable()
        {
          @Override
          public void run()
          {
            listener.onResult(result);
          }
        });
      }
    }
  }

  /**
   * Routes the same way as dispatchResult but calls onError.
   */
  public void dispatchError(final LocationError error, Collection<? extends LocationListener2> listeners)
  {
    for (final LocationListener2 listener : listeners)
    {
      if (listener != null)
      {
        post(listener.getOwner(), new Runnable()
        {
          @Override
          public void run()
          {
            listener.onError(error);
          }
        });
      }
    }
  }
}
