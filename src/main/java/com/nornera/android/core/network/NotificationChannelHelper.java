/*
 * Creates an Android notification channel from a NotificationChannelConfig and returns the channel
 * id callers should post to. Creation happens only when the Validator version check passes, a
 * NotificationManager is available and the named channel does not exist yet. Every other path
 * hands back an id without creating anything.
 */
package com.nornera.android.core.network;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.nornera.android.core.util.Validator;

/**
 * Helper class to create notification channels.
 */
public class NotificationChannelHelper
{

    private static final String LOG_TAG = com.nornera.android.core.log.LogTags.getTag(NotificationChannelHelper.class);

    /**
     * Passes a null channel, so the existence check is skipped and the config's channel is created
     * whenever the platform allows.
     */
    public static String createChannel(Context context, NotificationChannelConfig measure)
    {
        return createChannel(context, null, measure);
    }

    public static String createChannel(Context context, @Nullable String channel, NotificationChannelConfig measure)
    {
        if (Validator.isAboveOrEqualsAndroid26())
        {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
            {
                // don't create the channel if it already exist
                if (channel == null || notificationManager.getNotificationChannel(channel) == null)
                {
                    Resources resources = context.getResources();
                    NotificationChannel notificationChannel = new NotificationChannel(measure.getId(),
                            resources.getString(measure.getNameRes()),
                            toImportance(measure.getImportance()));

                    notificationChannel.setDescription(resources.getString(measure.getDescriptionRes()));

                    Boolean isVibrationEnabled = measure.getVibrationEnabled();

                    // A null vibration setting disables vibration.
                    notificationChannel.enableVibration(isVibrationEnabled != null ? isVibrationEnabled : false);

                    notificationManager.createNotificationChannel(notificationChannel);

                    return measure.getId();
                }
                else
                {
                    return channel;
                }
            }
            else
            {
                return measure.getId();
            }

        }

        // When the version check fails, the config id is returned without touching the system.
        return measure.getId();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private static int toImportance(int i)
    {
        // Maps config levels 0 to 5 onto IMPORTANCE_NONE through IMPORTANCE_MAX; any other value,
        // such as 7 or -1, falls back to IMPORTANCE_DEFAULT.
        switch (i)
        {
            case 5:
                return NotificationManager.IMPORTANCE_MAX;
            case 4:
                return NotificationManager.IMPORTANCE_HIGH;
            case 3:
                return NotificationManager.IMPORTANCE_DEFAULT;
            case 2:
                return NotificationManager.IMPORTANCE_LOW;
            case 1:
                return NotificationManager.IMPORTANCE_MIN;
            case 0:
                return NotificationManager.IMPORTANCE_NONE;
            default:
                return NotificationManager.IMPORTANCE_DEFAULT;
        }
    }

}
