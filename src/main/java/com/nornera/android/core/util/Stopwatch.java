/*
 * Measures the milliseconds since construction with SystemClock.elapsedRealtime, which keeps
 * counting through deep sleep.
 */
package com.nornera.android.core.util;

import android.os.SystemClock;

/**
 * Measures from its creation.
 */
public class Stopwatch
{

  private final long start = SystemClock.elapsedRealtime();

  public long elapsedMillis()
  {
    return SystemClock.elapsedRealtime() - start;
  }
}
