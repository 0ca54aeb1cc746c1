/*
 * Immutable value object for one geofence. It holds ten nullable boxed fields that a nested
 * Builder collects, through chained setters or its public fields, and that build() copies once
 * into final fields. A null field means the value was never set: GeofenceDatabase stores it as SQL
 * NULL, and GeofenceManager leaves the matching Geofence.Builder option at its default. equals and
 * hashCode cover every field with null-safe checks.
 */
package com.nornera.android.location.private_;

public class GeofenceData
{
  private final String requestId;
  private final Double latitude;
  private final Double longitude;
  /**
   * Used only when latitude, longitude and radius are all non-null, and narrowed to float at that
   * point.
   */
  private final Double radius;
  /**
   * An absolute time in milliseconds on the SystemClock.elapsedRealtime clock, not a duration;
   * GeofenceManager subtracts the current elapsed time when building the Geofence.
   */
  private final Long expirationDate;
  private final Integer transitionTypes;
  private final Integer initialTrigger;
  private final Integer monitoredTransition;
  private final Integer loiteringDelay;
  private final Integer responsivenessDelay;

  /**
   * Private, so instances come only from Builder.build(). The builder's values are read once here,
   * so changing the builder later does not affect an instance already built.
   */
  private GeofenceData(Builder builder)
  {
    requestId = builder.requestId;
    latitude = builder.latitude;
    longitude = builder.longitude;
    radius = builder.radius;
    expirationDate = builder.expirationDate;
    transitionTypes = builder.transitionTypes;
    initialTrigger = builder.initialTrigger;
    monitoredTransition = builder.monitoredTransition;
    loiteringDelay = builder.loiteringDelay;
    responsivenessDelay = builder.responsivenessDelay;
  }

  public String getRequestId()
  {
    return requestId;
  }

  public Double getLatitude()
  {
    return latitude;
  }

  public Double getLongitude()
  {
    return longitude;
  }

  public Double getRadius()
  {
    return radius;
  }

  public Long getExpirationDate()
  {
    return expirationDate;
  }

  public Integer getTransitionTypes()
  {
    return transitionTypes;
  }

  public Integer getInitialTrigger()
  {
    return initialTrigger;
  }

  public Integer getMonitoredTransition()
  {
    return monitoredTransition;
  }

  public Integer getLoiteringDelay()
  {
    return loiteringDelay;
  }

  public Integer getResponsivenessDelay()
  {
    return responsivenessDelay;
  }

  /**
   * Each call returns a fresh Builder whose fields all start as null.
   */
  public static Builder builder()
  {
    return new Builder();
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    GeofenceData that = (GeofenceData) o;

    // Each pair of fields matches when both are null or when equals holds. Double.equals compares
    // bit patterns, so NaN equals NaN while 0.0 and -0.0 differ.
    if (requestId != null ? !requestId.equals(that.requestId) : that.requestId != null)
      return false;
    if (latitude != null ? !latitude.equals(that.latitude) : that.latitude != null)
      return false;
    if (longitude != null ? !longitude.equals(that.longitude) : that.longitude != null)
      return false;
    if (radius != null ? !radius.equals(that.radius) : that.radius != null)
      return false;
    if (expirationDate != null ? !expirationDate.equals(that.expirationDate) : that.expirationDate != null)
      return false;
    if (transitionTypes != null ? !transitionTypes.equals(that.transitionTypes) : that.transitionTypes != null)
      return false;
    if (initialTrigger != null ? !initialTrigger.equals(that.initialTrigger) : that.initialTrigger != null)
      return false;
    if (monitoredTransition != null ? !monitoredTransition.equals(that.monitoredTransition) : that.monitoredTransition != null)
      return false;
    if (loiteringDelay != null ? !loiteringDelay.equals(that.loiteringDelay) : that.loiteringDelay != null)
      return false;
    return responsivenessDelay != null ? responsivenessDelay.equals(that.responsivenessDelay) : that.responsivenessDelay == null;

  }

  @Override
  public int hashCode()
  {
    // Folds the fields in the same order that equals checks them, multiplying by 31 before each
    // one and counting null as 0. An instance with every field null hashes to 0, and equal objects
    // always give equal hashes because they combine the same values.
    int result = requestId != null ? requestId.hashCode() : 0;
    result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
    result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
    result = 31 * result + (radius != null ? radius.hashCode() : 0);
    result = 31 * result + (expirationDate != null ? expirationDate.hashCode() : 0);
    result = 31 * result + (transitionTypes != null ? transitionTypes.hashCode() : 0);
    result = 31 * result + (initialTrigger != null ? initialTrigger.hashCode() : 0);
    result = 31 * result + (monitoredTransition != null ? monitoredTransition.hashCode() : 0);
    result = 31 * result + (loiteringDelay != null ? loiteringDelay.hashCode() : 0);
    result = 31 * result + (responsivenessDelay != null ? responsivenessDelay.hashCode() : 0);
    return result;
  }

  /**
   * Mutable collector with public fields, so callers may assign fields directly instead of using
   * the setters. A Builder may be reused, and each build() takes its current values.
   */
  public static class Builder
  {
    public String requestId;
    public Double latitude;
    public Double longitude;
    public Double radius;
    public Long expirationDate;
    public Integer transitionTypes;
    public Integer monitoredTransition;
    public Integer initialTrigger;
    public Integer loiteringDelay;
    public Integer responsivenessDelay;

    public GeofenceData build()
    {
      return new GeofenceData(this);
    }

    /**
     * Every setter stores its argument, null included, and returns this so that calls can be
     * chained before build().
     */
    public Builder setRequestId(String requestId)
    {
      this.requestId = requestId;
      return this;
    }

    public Builder setLatitude(Double latitude)
    {
      this.latitude = latitude;
      return this;
    }

    public Builder setLongitude(Double longitude)
    {
      this.longitude = longitude;
      return this;
    }

    public Builder setRadius(Double radius)
    {
      this.radius = radius;
      return this;
    }

    public Builder setExpirationDate(Long expirationDate)
    {
      this.expirationDate = expirationDate;
      return this;
    }

    public Builder setTransitionTypes(Integer transitionTypes)
    {
      this.transitionTypes = transitionTypes;
      return this;
    }

    public Builder setMonitoredTransition(Integer monitoredTransition)
    {
      this.monitoredTransition = monitoredTransition;
      return this;
    }

    public Builder setInitialTrigger(Integer initialTrigger)
    {
      this.initialTrigger = initialTrigger;
      return this;
    }

    public Builder setLoiteringDelay(Integer loiteringDelay)
    {
      this.loiteringDelay = loiteringDelay;
      return this;
    }

    public Builder setResponsivenessDelay(Integer responsivenessDelay)
    {
      this.responsivenessDelay = responsivenessDelay;
      return this;
    }
  }
}
