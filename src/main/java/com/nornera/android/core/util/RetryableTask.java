/*
 * Base for tasks that run runTask with every Throwable routed to onError, and that can be queued
 * on the background pool after a randomized delay; a static flag shared by all instances switches
 * between short and long delays.
 */
package com.nornera.android.core.util;

import android.util.Log;

import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.Task;
import com.nornera.android.core.network.ThreadPools;

import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class RetryableTask
    extends LockedTask {

  static final String TAG = LogTags.getTag(RetryableTask.class);
  private static AtomicBoolean fastMode = new AtomicBoolean(false);

  private final static int FAST_BASE_DELAY = 2, FAST_JITTER_BOUND = 2;

  private final static int SLOW_BASE_DELAY = 20, SLOW_JITTER_BOUND = 10;

  public static void setFastMode(boolean enabled) {

    fastMode.set(enabled);
  }

  protected RetryableTask() { }

  @Override public void execute() {
    try {
      this.runTask();
    } catch (Throwable e) {
      this.onError(e);
    }
  }

  protected abstract void runTask();

  protected abstract void onError(Throwable t);

  public void schedule(String taskName) {

    int baseDelay = fastMode.get() ? FAST_BASE_DELAY : SLOW_BASE_DELAY;
    int jitterBound = fastMode.get() ? FAST_JITTER_BOUND : SLOW_JITTER_BOUND;

    Random random = new Random();
    // Delay is the base plus 0 to jitterBound seconds inclusive: 2 to 4 s in fast mode, 20 to 30 s
    // otherwise.
    long delaySecs = baseDelay + random.nextInt(jitterBound + 1);

    if (SdkConfig.isLoggingEnabled()) {
      Log.i(TAG, "Scheduling task " + taskName + " in " + delaySecs + " seconds");
    }
    // taskName only feeds the log line; the task itself is queued as this object.
    Task.builder()
        .setScheduler(ThreadPools.getBackgroundPool())
        .addRunnableStep(this)
        .setDelay(TimeUnit.SECONDS.toMillis(delaySecs))
        .buildAndStart();
  }
}
