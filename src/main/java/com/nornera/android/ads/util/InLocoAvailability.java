/*
 * Reports whether a location class is present at runtime, checking once by reflection and caching
 * the answer, with any exception counted as absent. Geofencing counts as available only when that
 * class is present and its own check passes.
 */
package com.nornera.android.ads.util;

import android.content.Context;

import com.nornera.android.core.util.ReflectionCache;
import com.nornera.android.location.InLocoPrivate;

public class InLocoAvailability
{
    private static Boolean inLocoAvailable;

    /**
     * Synchronized so concurrent first calls cannot run the reflection check at the same time.
     */
    public synchronized static boolean isInLocoAvailable()
    {
        if (inLocoAvailable == null)
        {
            try
            {
                inLocoAvailable = ReflectionCache.classExists("com.nornera." + "android" + "." + "location" + "." + "InLoco");
            }
            catch (Exception e)
            {
                inLocoAvailable = false;
            }

        }

        return inLocoAvailable;
    }

    public static boolean isGeofencingAvailable(Context context)
    {
        return isInLocoAvailable() && InLocoPrivate.Geofencing.isAvailable(context);
    }
}
