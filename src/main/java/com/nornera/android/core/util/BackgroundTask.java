/*
 * Base for work run on the shared background pool, with a main-thread Handler for posting results
 * back; subclasses implement execute.
 */
package com.nornera.android.core.util;

import android.os.Handler;
import android.os.Looper;

import com.nornera.android.core.network.Task;
import com.nornera.android.core.network.ThreadPools;
import com.nornera.android.core.network.ThrowingRunnable;

public abstract class BackgroundTask {

  private boolean cancelled;
  private boolean started;
  private Handler handler;

  protected BackgroundTask() {
    handler = new Handler(Looper.getMainLooper());
  }

  public final void start() {
    // started is set when start is called, before execute actually runs.
    started = true;
    Task.builder()
        .setScheduler(ThreadPools.getBackgroundPool())
        .addStep(new ThrowingRunnable() {
          @Override public void run() {
            execute();
          }
        })
        .buildAndStart();
  }

  public abstract void execute();

  public final void cancel() {
    // Cancelling only sets the flag and calls onCancel; a running execute keeps going unless it
    // checks isCancelled.
    cancelled = true;
    onCancel();
  }

  protected void onCancel() {}

  public boolean isStarted() {
    return started;
  }

  public boolean isCancelled() {
    return cancelled;
  }

  protected Handler getHandler() {
    return handler;
  }

  protected void post(Runnable runnable) {
    handler.post(runnable);
  }
}
