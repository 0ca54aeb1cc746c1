/*
 * Runs a tree of start steps, where each stage is both a unit of work and a node with
 * dependencies. initialize first recurses into every dependency outside this stage's lock. It then
 * checks the state and runs its own steps inside the lock. Two volatile flags carry the state that
 * other stages read: enabled, which disable or onError clears, and initialized, which is set once
 * inside the lock. Subclasses supply the work by overriding onPreRun and onRun, and may override
 * onError.
 */
package com.nornera.android.core;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.log.LogTags;

/**
 * One step of an SDK's start. initialize runs the dependencies first, then onPreRun and onRun of
 * this stage, once; later calls do nothing. A stage whose dependency did not complete is not run.
 * A throwable from a step goes to onError, which disables the stage. A stage is also the category
 * an error is logged under.
 */
public abstract class SdkStage<T>
{

  private static final String TAG = LogTags.getTag(SdkStage.class);

  private final String name;
  private final SdkStage<T>[] dependencies;
  /**
   * Only cleared, by disable; no method sets it back to true.
   */
  private volatile boolean enabled = true;
  private volatile boolean initialized = false;

  @SafeVarargs
  public SdkStage(String name, SdkStage<T>... dependencies)
  {
    this.name = name;
    this.dependencies = dependencies;
  }

  public String getName()
  {
    return name;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  public void disable()
  {
    enabled = false;
  }

  public boolean isInitialized()
  {
    return initialized;
  }

  public void initialize(Context context, T params)
  {
    // A dependency shared by two stages runs only once, because its own initialized flag turns the
    // second call into a no-op.
    for (SdkStage<T> dependency : dependencies)
    {
      dependency.initialize(context, params);
    }
    synchronized (this)
    {
      if (initialized || !isEnabled())
      {
        return;
      }
      // This check comes after the recursive calls, so a dependency that failed (onError disabled
      // it) or was disabled beforehand makes this stage return without being marked initialized.
      for (SdkStage<T> dependency : dependencies)
      {
        if (!dependency.isInitialized() || !dependency.isEnabled())
        {
          return;
        }
      }
      // Marked first, so a step that reaches this stage again does not run it twice.
      initialized = true;
      try
      {
        onPreRun(context, params);
        onRun(context, params);
      }
      catch (Throwable throwable)
      {
        // A throw from onPreRun skips onRun. Because initialized is already true, the stage is not
        // run again on a later call.
        onError(throwable);
      }
    }
  }

  protected void onPreRun(Context context, Object params)
  {
  }

  protected void onRun(Context context, Object params)
  {
  }

  protected void onError(Throwable throwable)
  {
    Log.e(TAG, "Stage " + name + " failed", throwable);
    disable();
  }

  @Override
  public String toString()
  {
    return name;
  }
}
