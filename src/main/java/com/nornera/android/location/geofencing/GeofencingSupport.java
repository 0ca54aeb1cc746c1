/*
 * Answers whether geofences can work on this device. isAvailable chains the other two checks, Play
 * services geofencing and the fine location permission, and then requires a network or GPS
 * provider to be on.
 */
package com.nornera.android.location.geofencing;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.nornera.android.core.util.GooglePlayServices;

/**
 * Whether geofences can be registered on this device.
 */
public final class GeofencingSupport
{

  private GeofencingSupport()
  {
  }

  /**
   * Play services and its geofencing client are present.
   */
  public static boolean isGeofencingSupported(Context context)
  {
    return GooglePlayServices.isGeofencingAvailable(context);
  }

  /**
   * Geofencing needs fine location.
   */
  public static boolean hasPermissions(Context context)
  {
    // checkCallingOrSelfPermission also passes when the app itself holds the permission. Coarse
    // location alone gives false.
    return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Supported, permitted and with location turned on.
   */
  public static boolean isAvailable(Context context)
  {
    // Returns before touching LocationManager when either precondition fails.
    if (!isGeofencingSupported(context) || !hasPermissions(context))
    {
      return false;
    }
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    // Either provider is enough. A null LocationManager counts as unavailable.
    return locationManager != null && (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
  }
}
