/*
 * Requests one-shot location updates through LocationProvider with broadcast PendingIntents sent
 * to LocationReceiver under ACTION_LOCATION_UPDATE. The receiver turns that action into a
 * LocationUpdateEvent.
 */
package com.nornera.android.location.alarms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.nornera.android.location.LocationReceiver;
import com.nornera.android.location.private_.LocationProvider;
import com.nornera.android.location.private_.SdkComponents;

/**
 * Location updates delivered by PendingIntent: the system broadcasts the location to
 * LocationReceiver, so an update arrives even when the app's process was not running.
 */
public final class LocationAlarms
{

  public static final String ACTION_LOCATION_UPDATE = "com.nornera.android.location.LOCATION_UPDATE";

  /**
   * The base of the request code; each provider name's hash is added to it, wrapping on int
   * overflow.
   */
  private static final int REQUEST_CODE = 0x6c6f63;

  private LocationAlarms()
  {
  }

  /**
   * Asks every enabled provider, network first, for one fresh location.
   */
  public static void refreshLocation(Context context)
  {
    // Both results are ignored, so a refused network request does not stop the GPS request.
    scheduleAlarm(context, LocationManager.NETWORK_PROVIDER);
    scheduleAlarm(context, LocationManager.GPS_PROVIDER);
  }

  /**
   * Asks the provider for one location, delivered to LocationReceiver. Does nothing when the
   * provider is off.
   */
  public static boolean scheduleAlarm(Context context, String provider)
  {
    LocationProvider locationProvider = SdkComponents.getProviderManagerInstance();
    // Returns requestSingleUpdateIntent's result unchanged.
    return locationProvider.requestSingleUpdateIntent(provider, getUpdateIntent(context, provider));
  }

  static PendingIntent getUpdateIntent(Context context, String provider)
  {
    // Every provider uses the same action and class; only the request code sets them apart.
    // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for the same provider.
    Intent intent = new Intent(ACTION_LOCATION_UPDATE);
    intent.setClass(context, LocationReceiver.class);
    // One PendingIntent per provider, so a second provider does not replace the first request.
    // Mutable: the system adds the location extra.
    return PendingIntent.getBroadcast(context, REQUEST_CODE + provider.hashCode(), intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
  }
}
