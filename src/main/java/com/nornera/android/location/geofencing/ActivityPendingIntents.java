/*
 * Builds the two broadcast PendingIntents handed to Play services for activity recognition. Each
 * carries its own action, so LocationReceiver can tell updates from transitions and parse each one
 * its own way.
 */
package com.nornera.android.location.geofencing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.location.LocationReceiver;

/**
 * The PendingIntents Play services fires with activity recognition updates and transitions:
 * broadcasts to LocationReceiver.
 */
public final class ActivityPendingIntents
{

  public static final String ACTION_ACTIVITY_UPDATES = "com.nornera.android.location.ACTIVITY_UPDATES";
  public static final String ACTION_ACTIVITY_TRANSITIONS = "com.nornera.android.location.ACTIVITY_TRANSITIONS";

  /**
   * Distinct request codes, together with the distinct actions, keep the two PendingIntents from
   * replacing each other.
   */
  private static final int UPDATES_REQUEST_CODE = 0x616375;
  private static final int TRANSITIONS_REQUEST_CODE = 0x616374;

  private ActivityPendingIntents()
  {
  }

  public static PendingIntent getActivityUpdatesIntent(Context context)
  {
    return getBroadcast(context, ACTION_ACTIVITY_UPDATES, UPDATES_REQUEST_CODE);
  }

  public static PendingIntent getActivityTransitionsIntent(Context context)
  {
    return getBroadcast(context, ACTION_ACTIVITY_TRANSITIONS, TRANSITIONS_REQUEST_CODE);
  }

  /**
   * For the same action and request code, FLAG_UPDATE_CURRENT returns a PendingIntent equal to any
   * earlier one, so a later call can replace or cancel the request already registered.
   */
  private static PendingIntent getBroadcast(Context context, String action, int requestCode)
  {
    Intent intent = new Intent(action);
    intent.setClass(context, LocationReceiver.class);
    // Mutable: Play services fills in the recognition result extras.
    return PendingIntent.getBroadcast(context, requestCode, intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
  }
}
