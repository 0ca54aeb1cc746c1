/*
 * Message with no setters that describes a visit event: an event id, an event type string, a set
 * of places and the Location where it happened, built through VisitResultBuilder. It implements
 * LocationMessage. All four fields take part in equals, hashCode and toString, although location
 * has no getter here.
 */
package com.nornera.android.location.private_;

import android.location.Location;

import com.nornera.android.location.LocationMessage;

import java.util.Set;

public class VisitResult implements LocationMessage
{

  private String eventId;

  private Set<Place> placeSet;

  private String eventType;

  private Location location;

  /**
   * Class Constructor.
   *
   * @param builder The builder object used to instantiate the {@link VisitResult} object.
   */
  public VisitResult(VisitResultBuilder builder)
  {
    this.eventId = builder.eventId;
    this.placeSet = builder.placeSet;
    this.eventType = builder.eventType;
    this.location = builder.location;

  }

  public String getEventId()
  {
    return eventId;
  }

  public Set<Place> getPlaceSet()
  {
    return placeSet;
  }

  public String getEventType()
  {
    return eventType;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    VisitResult that = (VisitResult) o;

    // Each field is compared null-safely: two values match when both are null or both are equal.
    if (eventId != null ? !eventId.equals(that.eventId) : that.eventId != null)
    {
      return false;
    }
    // Set equality ignores order, so the same places in any order compare equal.
    if (placeSet != null ? !placeSet.equals(that.placeSet) : that.placeSet != null)
    {
      return false;
    }
    if (eventType != null ? !eventType.equals(that.eventType) : that.eventType != null)
    {
      return false;
    }
    return location != null ? location.equals(that.location) : that.location == null;

  }

  @Override
  public int hashCode()
  {
    // Same 31-multiplier fold in the field order of equals, with 0 for null.
    int result = eventId != null ? eventId.hashCode() : 0;
    result = 31 * result + (placeSet != null ? placeSet.hashCode() : 0);
    result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
    result = 31 * result + (location != null ? location.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "VisitResult{" +
        "eventId='" + eventId + '\'' +
        ", placeSet=" + placeSet +
        ", eventType='" + eventType + '\'' +
        ", location=" + location +
        '}';
  }

  public static class VisitResultBuilder
  {

    private String eventId;
    private Set<Place> placeSet;
    private String eventType;
    private Location location;

    public VisitResultBuilder()
    {
    }

    public VisitResultBuilder setEventId(String eventId)
    {
      this.eventId = eventId;
      return this;
    }

    public VisitResultBuilder setPlaceSet(Set<Place> placeSet)
    {
      this.placeSet = placeSet;
      return this;
    }

    public VisitResultBuilder setEventType(String eventType)
    {
      this.eventType = eventType;
      return this;
    }

    public VisitResultBuilder setLocation(Location location)
    {
      this.location = location;
      return this;
    }

    /**
     * build performs no checks, so any unset field is null on the result.
     */
    public VisitResult build()
    {
      return new VisitResult(this);
    }
  }
}
