/*
 * Reports a development request by testing the FLAG_DEBUGGABLE bit of the app's ApplicationInfo
 * flags, true when the bit is set.
 */
package com.nornera.android.ads.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Ads requested by a debuggable app are development requests.
 */
public final class DevelopmentParams
{
    private DevelopmentParams()
    {
    }

    public static boolean build(Context context)
    {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
