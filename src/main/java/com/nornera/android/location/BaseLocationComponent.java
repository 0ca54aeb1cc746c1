/*
 * Base for location components tied to one bus object. onStart registers the component and release
 * unregisters it; the other lifecycle hooks do nothing until a subclass overrides them. The
 * component also serves as its own uncaught exception handler, logging what it receives under the
 * subclass's tag at error level. getDispatcher exposes the same bus to collaborators.
 */
package com.nornera.android.location;

import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.location.private_.SdkComponents;

/**
 * A location component: it subscribes to bus messages and runs them, and its own work, on one
 * worker thread of the bus. The start of the SDK drives its lifecycle hooks.
 */
public abstract class BaseLocationComponent
    implements Thread.UncaughtExceptionHandler
{

  /**
   * Fixed at construction, and used both to register and to unregister this component.
   */
  protected final LocationComponentConfig eventBus;

  public BaseLocationComponent(LocationComponentConfig eventBus)
  {
    this.eventBus = eventBus;
  }

  public LocationComponentConfig getDispatcher()
  {
    return eventBus;
  }

  // Lifecycle ---------------------------------------------------------------------------------

  /**
   * Called once when the component starts. Subclasses subscribe their listeners after calling
   * super.onStart(), which gives the component its worker.
   */
  public void onStart()
  {
    // Registers this component with the bus. release is the matching unregister, so a subclass
    // that overrides onStart without calling super is never registered.
    eventBus.register(this);
  }

  /** Called when the component becomes active (the SDK is enabled). */
  public void onResume()
  {
  }

  /** Called when the component becomes inactive (the SDK is disabled). */
  public void onPause()
  {
  }

  /** Called once when the component stops. Subclasses end with release(). */
  public void onStop()
  {
  }

  /**
   * Called when the SDK's state must be taken again from scratch: components drop what they keep
   * (alarms, geofences) or re-read the state they report.
   */
  public void onRefresh()
  {
  }

  /** Restores the state saved by an earlier run, before onStart. */
  public void restoreState()
  {
  }

  /** Called when the location settings changed. */
  public void onConfigUpdated()
  {
  }

  /** Hands the last results to the requests still waiting. */
  public void flushPendingResults()
  {
  }

  /**
   * Unregisters the component from the bus and stops its worker.
   */
  public void release()
  {
    eventBus.unregister(this);
  }

  /**
   * Reports that the component has stopped: it leaves the bus, as release() does.
   */
  public void reportState()
  {
    release();
  }

  /**
   * Tells whether a stop is still to be reported (see reportState); none by default.
   */
  public boolean hasPendingChanges()
  {
    return false;
  }

  /**
   * Called at the end of a pause. The component keeps its worker, so it can resume.
   */
  public void finish()
  {
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex)
  {
    // The tag comes from the concrete subclass, so errors from different components can be told
    // apart; the thread argument is not logged.
    SdkComponents.getLogger().logError(LogTags.getTag(getClass()), ex, SdkConfig.LogLevels.ERROR);
  }
}
