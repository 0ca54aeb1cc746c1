/*
 * Carries one geofence trigger: the transition code, the location where it happened and the
 * matching GeofenceData. GeofenceManager2 builds one of these per registered listener with only
 * that owner's geofences, plus one with every triggered geofence that it posts on the event bus.
 * Equality and hashing use all three fields and accept nulls.
 */
package com.nornera.android.location.private_;

import android.location.Location;

import com.nornera.android.location.LocationMessage;

import java.util.Collection;

/**
 * Wrapper for some geofencing event triggered by Google Play Services.
 * Holds the geofence transition, the location where the transition occurred and the
 * {@link GeofenceData} that were triggered.
 */
public class GeofencingEventWrapper
        implements LocationMessage
{

  private int transitionType;

  private Location triggeringLocation;

  private Collection<GeofenceData> triggeringGeofences;

  /**
   * The argument order (location, transition, geofences) differs from the field order. The
   * location may be null, since GeofenceManager2 passes the event's triggering location unchecked.
   */
  public GeofencingEventWrapper(Location triggeringLocation, int transitionType, Collection<GeofenceData> triggeringGeofences)
  {
    this.transitionType = transitionType;
    this.triggeringLocation = triggeringLocation;
    this.triggeringGeofences = triggeringGeofences;
  }

  public int getTransitionType()
  {
    return transitionType;
  }

  public Location getTriggeringLocation()
  {
    return triggeringLocation;
  }

  public Collection<GeofenceData> getTriggeringGeofences()
  {
    return triggeringGeofences;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    GeofencingEventWrapper that = (GeofencingEventWrapper) o;

    if (transitionType != that.transitionType) return false;
    // Null-aware: two null locations count as equal, and null against non-null counts as unequal.
    if (triggeringLocation != null ? !triggeringLocation.equals(that.triggeringLocation) : that.triggeringLocation != null)
      return false;
    // The collections are compared with the held collection's own equals, so whether order matters
    // depends on the collection type passed in.
    return !(triggeringGeofences != null ? !triggeringGeofences.equals(that.triggeringGeofences) : that.triggeringGeofences != null);

  }

  @Override
  public int hashCode()
  {
    int result = transitionType;
    // Uses the same fields as equals, which keeps the two consistent. For example, transition 1
    // with both fields null gives 31 * (31 * 1 + 0) + 0 = 961.
    result = 31 * result + (triggeringLocation != null ? triggeringLocation.hashCode() : 0);
    result = 31 * result + (triggeringGeofences != null ? triggeringGeofences.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "GeofencingEventWrapper{" +
            "transitionType=" + transitionType +
            ", triggeringLocation=" + triggeringLocation +
            ", triggeringGeofences=" + triggeringGeofences +
            '}';
  }
}
