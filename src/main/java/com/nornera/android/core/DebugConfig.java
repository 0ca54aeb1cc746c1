/*
 * Reads the context from CoreContext, so it returns false until a context has been set. After that
 * it checks the debuggable flag in the ApplicationInfo flags.
 */
package com.nornera.android.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Debug output is on when the host application is built debuggable.
 */
public final class DebugConfig
{

  private DebugConfig()
  {
  }

  public static boolean isDebugEnabled()
  {
    Context context = CoreContext.getContext();
    // The bitwise test isolates FLAG_DEBUGGABLE from the other application flags.
    return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }
}
