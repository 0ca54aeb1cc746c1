package com.nornera.android.location.private_;

import com.nornera.android.location.LocationMessage;

import java.util.Collection;

/**
 * Result of a geofencing add or remove request.
 * This object is sent to the {@link com.nornera.android.location.LocationListener2} of the request,
 * holding the {@link #getGeofences()} that were processed.
 */
public class GeofenceUpdate
        implements LocationMessage
{

  private int type;

  private Collection<GeofenceData> geofences;


  /**
   * GeofenceManager2 sends type 1 after a successful add and type 2 after a successful removal.
   */
  public GeofenceUpdate(int type, Collection<GeofenceData> geofences)
  {
    this.type = type;
    this.geofences = geofences;
  }

  public Collection<GeofenceData> getGeofences()
  {
    return geofences;
  }
}
