package com.nornera.android.ads.private_;

import android.content.Context;
import android.os.Build;

import com.nornera.android.core.profile.Device;

/**
 * A {@link CalendarSupport} is capable of telling whether or not a particular Android device supports calendar
 * events.
 */
public final class CalendarSupport
{
    /**
     * Checks whether or not the device supports calendar insertion.
     * The minimum API level to create events is API level 14 and there should be an application that is able to
     * parse and deal with those events.
     *
     * @param context The application context needed to check if there is an app for the calendar intent.
     *
     * @return whether or not the calendar intent is supported by the device.
     */
    public static boolean isCalendarSupported(final Context context)
    {
        boolean supported = true;

        // Below API 14 the result is false without probing for an app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            supported = false;
        }
        else
        {
            // The minimum level is supported, but it should be checked if the application to deal with
            // the event exists on device.
            if (!Device.canHandleIntent(context, CalendarIntents.createCalendarIntent(null)))
            {
                // The intent is built from null only to ask whether any installed app resolves it.
                supported = false;
            }
        }

        return supported;
    }

}
