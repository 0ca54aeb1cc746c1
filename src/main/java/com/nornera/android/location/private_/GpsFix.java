/*
 * Immutable geographic fix built through GpsFixBuilder. Latitude and longitude are always present
 * as primitives, while altitude, bearing and speed are boxed and are null when the source had no
 * value. The hasX methods only test for null, and GpsScan.toLocation relies on them to decide
 * whether to copy each optional reading.
 */
package com.nornera.android.location.private_;

public class GpsFix
{

  private double latitude;

  private double longitude;

  /**
   * Null means no altitude was supplied; hasAltitude reports this, and getAltitude returns null
   * rather than 0 in that case.
   */
  private Double altitude;

  private Float bearing;

  private Float speed;

  private GpsFix(GpsFixBuilder builder)
  {
    latitude = builder.latitude;
    longitude = builder.longitude;
    altitude = builder.altitude;
    bearing = builder.bearing;
    speed = builder.speed;
  }

  public double getLatitude()
  {
    return latitude;
  }

  public double getLongitude()
  {
    return longitude;
  }

  public Double getAltitude()
  {
    return altitude;
  }

  public Float getBearing()
  {
    return bearing;
  }

  public Float getSpeed()
  {
    return speed;
  }

  public boolean hasAltitude()
  {
    return altitude != null;
  }

  public boolean hasBearing()
  {
    return bearing != null;
  }

  public boolean hasSpeed()
  {
    return speed != null;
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

    GpsFix gpsFix = (GpsFix) o;

    // Double.compare is used instead of ==, so two NaN coordinates count as equal while 0.0 and
    // -0.0 do not, which matches the bit-based hash below.
    if (Double.compare(gpsFix.latitude, latitude) != 0)
    {
      return false;
    }
    if (Double.compare(gpsFix.longitude, longitude) != 0)
    {
      return false;
    }
    if (altitude != null ? !altitude.equals(gpsFix.altitude) : gpsFix.altitude != null)
    {
      return false;
    }
    if (bearing != null ? !bearing.equals(gpsFix.bearing) : gpsFix.bearing != null)
    {
      return false;
    }
    return speed != null ? speed.equals(gpsFix.speed) : gpsFix.speed == null;

  }

  @Override
  public int hashCode()
  {
    int result;
    long temp;
    // doubleToLongBits followed by an XOR of the two halves turns each coordinate into an int, the
    // same way Double.hashCode does.
    temp = Double.doubleToLongBits(latitude);
    result = (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(longitude);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + (altitude != null ? altitude.hashCode() : 0);
    result = 31 * result + (bearing != null ? bearing.hashCode() : 0);
    result = 31 * result + (speed != null ? speed.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "GpsFix{" +
        "latitude=" + latitude +
        ", longitude=" + longitude +
        ", altitude=" + altitude +
        ", bearing=" + bearing +
        ", speed=" + speed +
        '}';
  }

  public static class GpsFixBuilder
  {
    /**
     * Primitive builder fields default to 0.0, so a fix built without setting latitude or
     * longitude sits at 0,0 rather than failing.
     */
    private double latitude;
    private double longitude;
    private Double altitude;
    private Float bearing;
    private Float speed;

    public GpsFixBuilder setLatitude(double latitude)
    {
      this.latitude = latitude;
      return this;
    }

    public GpsFixBuilder setLongitude(double longitude)
    {
      this.longitude = longitude;
      return this;
    }

    public GpsFixBuilder setAltitude(Double altitude)
    {
      this.altitude = altitude;
      return this;
    }

    public GpsFixBuilder setBearing(Float bearing)
    {
      this.bearing = bearing;
      return this;
    }

    public GpsFixBuilder setSpeed(Float speed)
    {
      this.speed = speed;
      return this;
    }

    public GpsFix build()
    {
      return new GpsFix(this);
    }
  }
}
