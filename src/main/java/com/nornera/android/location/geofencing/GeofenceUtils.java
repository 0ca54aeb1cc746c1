/*
 * Pulls request ids out of stored geofence data or out of Play services Geofence objects. It also
 * checks whether stored geofence data has every field in range before it is handed on.
 */
package com.nornera.android.location.geofencing;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.location.Geofence;
import com.nornera.android.location.private_.GeofenceData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Helpers over geofence ids and geofence data.
 */
public final class GeofenceUtils
{

  private GeofenceUtils()
  {
  }

  public static List<String> getIds(Collection<GeofenceData> geofences)
  {
    List<String> ids = new ArrayList<String>();
    // Ids keep the collection's iteration order, and duplicate or null ids are kept as they are. A
    // null collection throws, unlike getRequestIds.
    for (GeofenceData geofence : geofences)
    {
      ids.add(geofence.getRequestId());
    }
    return ids;
  }

  public static List<String> getRequestIds(List<Geofence> geofences)
  {
    List<String> ids = new ArrayList<String>();
    // A null list gives an empty list, never null, so callers can iterate without a check.
    if (geofences != null)
    {
      for (Geofence geofence : geofences)
      {
        ids.add(geofence.getRequestId());
      }
    }
    return ids;
  }

  /**
   * A geofence Play services accepts: an id, coordinates in range, a positive radius, transition
   * types and, if set, an expiration date (SystemClock.elapsedRealtime based, as the geofence
   * builders set it) still in the future.
   */
  public static boolean isValid(Context context, GeofenceData geofence)
  {
    Double latitude = geofence.getLatitude();
    Double longitude = geofence.getLongitude();
    Double radius = geofence.getRadius();
    Long expiration = geofence.getExpirationDate();
    // Each boxed value is null-checked before it is unboxed, so a missing field returns false
    // instead of throwing. Example: latitude 91.0 fails; expiration null or -1 passes as no
    // expiry; expiration 5000 with elapsedRealtime at 6000 fails because it is already past.
    return geofence.getRequestId() != null && !geofence.getRequestId().isEmpty()
        && latitude != null && latitude >= -90 && latitude <= 90
        && longitude != null && longitude >= -180 && longitude <= 180
        && radius != null && radius > 0
        && geofence.getTransitionTypes() != null && geofence.getTransitionTypes() != 0
        && (expiration == null || expiration < 0 || expiration > SystemClock.elapsedRealtime());
  }
}
