/*
 * A request message that can only be built through Builder, because the constructor is private.
 * GeofenceManager2 reads eventType from it: 1 registers the geofences under the geofencing
 * listener's owner, and 2 removes geofences. Any other value, including the Builder's default of
 * 0, is ignored. A remove request that has a geofencing listener removes every stored geofence of
 * that listener's owner and ignores the geofences field.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationListener2;
import com.nornera.android.location.LocationMessage;

import java.util.Collection;

/**
 * Object sent to the GeofenceManager that represents a request for adding or removing geofences.
 * <p>For the registered {@link GeofenceData}, this object has a separate
 * listener to be called back when the user triggers some event, besides the listener of the request itself.</p>
 */
public class GeofencingRequest2
        implements LocationMessage
{

  /**
   * 1 means add and 2 means remove. Nothing checks the value when the request is built.
   */
  private int eventType;

  private LocationListener2<GeofenceUpdate> requestListener;

  /**
   * For an add, GeofenceManager2 reads this listener's owner without a null check, so add requests
   * need it set. On a remove, setting it switches the request to remove-by-owner.
   */
  private LocationListener2<GeofencingEventWrapper> geofencingListener;

  private Collection<GeofenceData> geofences;


  /**
   * Copies references only, so the built request shares the geofence collection with the Builder
   * and with the caller.
   */
  private GeofencingRequest2(final Builder builder)
  {
    eventType = builder.eventType;
    requestListener = builder.requestListener;
    geofencingListener = builder.geofencingListener;
    geofences = builder.geofences;
  }

  /**
   * Gets the {@link LocationListener2} responsible for listening geofencing triggers.
   */
  public LocationListener2<GeofencingEventWrapper> getGeofencingListener()
  {
    return geofencingListener;
  }

  /**
   * Gets the {@link LocationListener2} responsible for listening the result of this request.
   */
  public LocationListener2<GeofenceUpdate> getRequestListener()
  {
    return requestListener;
  }

  public Collection<GeofenceData> getGeofences()
  {
    return geofences;
  }

  public int getEventType()
  {
    return eventType;
  }

  @Override
  public String toString()
  {
    return "GeofencingRequest{" +
            "eventType=" + eventType +
            ", requestListener=" + requestListener +
            ", geofencingListener=" + geofencingListener +
            ", geofences=" + geofences +
            '}';
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    GeofencingRequest2 that = (GeofencingRequest2) o;

    if (eventType != that.eventType) return false;
    if (requestListener != null ? !requestListener.equals(that.requestListener) : that.requestListener != null)
      return false;
    if (geofencingListener != null ? !geofencingListener.equals(that.geofencingListener) : that.geofencingListener != null)
      return false;
    // Listeners count as equal only by their own equals; two requests with distinct but equivalent
    // listener instances may differ.
    return geofences != null ? geofences.equals(that.geofences) : that.geofences == null;

  }

  @Override
  public int hashCode()
  {
    // Combined in the same field order as equals. For example, eventType 2 with all other fields
    // null gives 2 * 31 * 31 * 31 = 59582.
    int result = eventType;
    result = 31 * result + (requestListener != null ? requestListener.hashCode() : 0);
    result = 31 * result + (geofencingListener != null ? geofencingListener.hashCode() : 0);
    result = 31 * result + (geofences != null ? geofences.hashCode() : 0);
    return result;
  }

  public static class Builder
  {
    private int eventType;

    private LocationListener2<GeofenceUpdate> requestListener;

    private LocationListener2<GeofencingEventWrapper> geofencingListener;

    private Collection<GeofenceData> geofences;

    /**
     * Can be called more than once, and every request built this way shares the same collection
     * reference.
     */
    public GeofencingRequest2 build()
    {
      return new GeofencingRequest2(this);
    }

    public Builder setEventType(int eventType)
    {
      this.eventType = eventType;
      return this;
    }

    public Builder setRequestListener(LocationListener2<GeofenceUpdate> requestListener)
    {
      this.requestListener = requestListener;
      return this;
    }

    public Builder setGeofencingListener(LocationListener2<GeofencingEventWrapper> geofencingListener)
    {
      this.geofencingListener = geofencingListener;
      return this;
    }

    public Builder setGeofences(Collection<GeofenceData> geofences)
    {
      this.geofences = geofences;
      return this;
    }
  }
}
