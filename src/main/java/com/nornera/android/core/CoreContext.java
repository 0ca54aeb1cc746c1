/*
 * The volatile static makes the latest context visible on every thread. A null argument is
 * ignored, so an earlier value stays, and getContext returns null until the first call.
 */
package com.nornera.android.core;

import android.content.Context;

/**
 * Holds the application context for the whole SDK. Every entry point sets it before anything reads
 * it; the application context is kept, so an Activity passed in is never retained.
 */
public final class CoreContext
{

  private static volatile Context context;

  private CoreContext()
  {
  }

  public static void setContext(Context newContext)
  {
    if (newContext != null)
    {
      Context appContext = newContext.getApplicationContext();
      // When getApplicationContext yields null, the given context itself is kept.
      context = appContext != null ? appContext : newContext;
    }
  }

  public static Context getContext()
  {
    return context;
  }
}
