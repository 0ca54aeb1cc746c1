/*
 * A request sent over the event bus to GeofenceManager, whose subscriber adds the geofences for
 * type 1 and removes them for type 2, then reports to the listener. Other types, and every event
 * while geofencing is unsupported, are ignored.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationListener2;
import com.nornera.android.location.LocationMessage;

import java.util.Collection;

public class GeofenceEvent implements LocationMessage
{
  private int type;
  private LocationListener2<GeofenceMessage> listener;
  private Collection<GeofenceData> geofences;

  public GeofenceEvent(int type, Collection<GeofenceData> geofences, LocationListener2<GeofenceMessage> listener)
  {
    this.type = type;
    this.listener = listener;
    this.geofences = geofences;
  }

  public LocationListener2<GeofenceMessage> getListener()
  {
    return listener;
  }

  public Collection<GeofenceData> getGeofences()
  {
    return geofences;
  }

  public int getType()
  {
    return type;
  }
}
