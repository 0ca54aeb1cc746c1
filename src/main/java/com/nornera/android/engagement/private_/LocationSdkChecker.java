/*
 * Checks by class lookup whether the location SDK is present, and caches the answer for the
 * process.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.util.ReflectionCache;

public class LocationSdkChecker
{
  private static Boolean cachedLocationSdkPresent;

  /**
   * Synchronized, so the lookup runs once. An exception counts as absent, and that result is
   * cached and never retried.
   */
  public static synchronized boolean isLocationSdkPresent()
  {
    if (cachedLocationSdkPresent == null)
    {
      try
      {
        cachedLocationSdkPresent = ReflectionCache.classExists("com.nornera.android.location.InLoco");
      }
      catch (Exception exception)
      {
        cachedLocationSdkPresent = false;
      }
    }

    return cachedLocationSdkPresent;
  }
}
