/*
 * A result sent to a listener, carrying its type and the geofences concerned; GeofenceManager uses
 * type 1 after adds succeed and type 2 after removes succeed.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationMessage;

import java.util.Collection;

public class GeofenceMessage implements LocationMessage
{
  private int type;
  private Collection<GeofenceData> geofences;

  public GeofenceMessage(int type, Collection<GeofenceData> geofences)
  {
    this.type = type;
    this.geofences = geofences;
  }
}
