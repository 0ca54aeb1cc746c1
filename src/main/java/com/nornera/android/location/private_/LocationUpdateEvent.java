/*
 * Immutable message carrying a location plus two flags, valid and fresh, which the caller sets and
 * this class never checks or derives. Equality needs all three to match.
 */
package com.nornera.android.location.private_;

import android.location.Location;

import com.nornera.android.location.LocationMessage;

/**
 * Message for broadcast to components interested on new events.
 */
public class LocationUpdateEvent
    implements LocationMessage
{

  // Event Data ---------------------------------------------------------------------------------------------------------------------

  /**
   * The reported location.
   */
  private Location location;

  /**
   * Comes from the validEvent constructor argument.
   */
  private boolean valid;

  /**
   * Comes from the newEvent constructor argument.
   */
  private boolean fresh;

  public LocationUpdateEvent(Location location, boolean validEvent, boolean newEvent)
  {
    this.location = location;
    this.valid = validEvent;
    this.fresh = newEvent;
  }

  // Getters ------------------------------------------------------------------------------------------------------------------------

  public Location getLocation()
  {
    return location;
  }

  public boolean isValid()
  {
    return valid;
  }

  public boolean isFresh()
  {
    return fresh;
  }

  // Helpers ------------------------------------------------------------------------------------------------------------------------

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {return true;}
    if (o == null || getClass() != o.getClass())
    {return false;}

    LocationUpdateEvent that = (LocationUpdateEvent)o;

    if (valid != that.valid)
    {return false;}
    if (fresh != that.fresh)
    {return false;}
    // Location equality is whatever Location.equals gives; two null locations compare equal.
    return location != null ? location.equals(that.location) : that.location == null;
  }

  @Override
  public int hashCode()
  {
    int result = location != null ? location.hashCode() : 0;
    result = 31 * result + (valid ? 1 : 0);
    // Example: a null location with valid true and fresh false gives 0, then 31*0+1 = 1, then
    // 31*1+0 = 31.
    result = 31 * result + (fresh ? 1 : 0);
    return result;
  }
}
