/*
 * Builds the broadcast PendingIntent that Play services fires on geofence transitions. Every call
 * returns the same PendingIntent, aimed explicitly at LocationReceiver.
 */
package com.nornera.android.location.geofencing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.location.LocationReceiver;

/**
 * The PendingIntent Play services fires on geofence transitions: a broadcast to LocationReceiver,
 * which hands it to GeofenceManager2.
 */
public final class GeofenceIntents
{

  /**
   * Set as the intent's action. It is public so that code receiving the broadcast can match it.
   */
  public static final String ACTION_GEOFENCE_EVENT = "com.nornera.android.OA2HSMW8HPZXK5Q6RNIW";

  /**
   * Together with the action and the target class, this request code identifies the PendingIntent,
   * so repeated calls get the same one instead of new ones.
   */
  private static final int REQUEST_CODE = 0x67656f;

  private GeofenceIntents()
  {
  }

  public static PendingIntent getPendingIntent(Context context)
  {
    Intent intent = new Intent(ACTION_GEOFENCE_EVENT);
    // setClass makes the intent explicit, so only LocationReceiver gets the broadcast.
    intent.setClass(context, LocationReceiver.class);
    // Mutable: Play services fills in the geofencing event extras.
    return PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
  }
}
