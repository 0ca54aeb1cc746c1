/*
 * Runs Runnables one at a time on a HandlerThread created lazily. execute and schedule go through
 * getHandler, which starts the thread on first use, so a call after stop brings up a fresh thread.
 * start, stop and getHandler share the thread and handler fields under the object's lock. Each
 * task is wrapped: a throwable goes to the exception handler when one was given, and otherwise is
 * rethrown on the worker.
 */
package com.nornera.android.core.util;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.TimeUnit;

/**
 * One named worker thread running the posted Runnables in order. A throwable from a Runnable goes
 * to the exception handler and the worker goes on with the next one. After stop, start runs a new
 * thread.
 */
public class TaskExecutor
{

  private final String name;
  private final Thread.UncaughtExceptionHandler exceptionHandler;
  private HandlerThread thread;
  private Handler handler;

  public TaskExecutor(String name)
  {
    this(name, null);
  }

  public TaskExecutor(String name, Thread.UncaughtExceptionHandler exceptionHandler)
  {
    this.name = name;
    this.exceptionHandler = exceptionHandler;
  }

  public synchronized void start()
  {
    if (handler == null)
    {
      thread = new HandlerThread(name);
      thread.start();
      handler = new Handler(thread.getLooper());
    }
  }

  public synchronized void stop()
  {
    if (handler != null)
    {
      // quitSafely still runs the messages that are already due, then ends the looper; delayed
      // tasks that are not yet due are dropped.
      thread.quitSafely();
      thread = null;
      handler = null;
    }
  }

  /**
   * The worker's handler; starts the worker when it has not been started.
   */
  public synchronized Handler getHandler()
  {
    start();
    return handler;
  }

  public void execute(Runnable runnable)
  {
    getHandler().post(wrap(runnable));
  }

  public void schedule(Runnable runnable, long delay, TimeUnit unit)
  {
    // unit.toMillis converts the delay, so 2 SECONDS posts with 2000 ms, and a sub-millisecond
    // remainder is truncated.
    getHandler().postDelayed(wrap(runnable), unit.toMillis(delay));
  }

  private Runnable wrap(final Runnable runnable)
  {
    return new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          runnable.run();
        }
        catch (Throwable throwable)
        {
          if (exceptionHandler == null)
          {
            // With no handler, the throwable leaves the worker's message loop as an uncaught
            // exception.
            throw throwable;
          }
          exceptionHandler.uncaughtException(Thread.currentThread(), throwable);
        }
      }
    };
  }
}
