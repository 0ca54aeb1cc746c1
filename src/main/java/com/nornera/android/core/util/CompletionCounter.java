/*
 * Counts calls down and runs onComplete once when the count reaches zero; setCount rearms it.
 */
package com.nornera.android.core.util;

/**
 * Calls onComplete once, when countDown has been called count times.
 */
public abstract class CompletionCounter
{

  private int count;
  private boolean completed;

  public synchronized void setCount(int count)
  {
    this.count = count;
    this.completed = false;
  }

  public void countDown()
  {
    synchronized (this)
    {
      // Example: count 2, first call leaves 1 and returns, second reaches 0 and completes; later
      // calls are ignored. A count of 0 or less completes on the first call.
      if (completed || --count > 0)
      {
        return;
      }
      completed = true;
    }
    // Called outside the lock, so onComplete may call setCount or countDown without deadlock.
    onComplete();
  }

  protected abstract void onComplete();
}
