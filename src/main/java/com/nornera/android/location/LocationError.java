/*
 * Pairs the failing source with one of five TYPE_ codes. The constructor is private, so the static
 * factories are the only way to build one and type is always 1 to 5, while source is not checked.
 * equals and hashCode use both fields, so errors compare by value: ofTimeout(4) equals any other
 * ofTimeout(4), and its hash is 31 * 4 + 2 = 126.
 */
package com.nornera.android.location;

/**
 * An error delivered to a LocationListener2 instead of a result. The source says which part of the
 * SDK failed (4: Wi-Fi scan, 6: geofencing, 10: mobile network scan).
 */
public class LocationError
{

  public static final int TYPE_FAILURE = 1;
  public static final int TYPE_TIMEOUT = 2;
  public static final int TYPE_UNCHANGED_RESULTS = 3;
  public static final int TYPE_NOT_AVAILABLE = 4;
  public static final int TYPE_INVALID_REQUEST = 5;

  private final int source;
  private final int type;

  private LocationError(int source, int type)
  {
    this.source = source;
    this.type = type;
  }

  public static LocationError ofFailure(int source)
  {
    return new LocationError(source, TYPE_FAILURE);
  }

  public static LocationError ofTimeout(int source)
  {
    return new LocationError(source, TYPE_TIMEOUT);
  }

  public static LocationError ofUnchangedResults(int source)
  {
    return new LocationError(source, TYPE_UNCHANGED_RESULTS);
  }

  public static LocationError notAvailable(int source)
  {
    return new LocationError(source, TYPE_NOT_AVAILABLE);
  }

  public static LocationError invalidRequest(int source)
  {
    return new LocationError(source, TYPE_INVALID_REQUEST);
  }

  public int getSource()
  {
    return source;
  }

  public int getType()
  {
    return type;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof LocationError)) return false;
    LocationError that = (LocationError) o;
    return source == that.source && type == that.type;
  }

  @Override
  public int hashCode()
  {
    return 31 * source + type;
  }

  @Override
  public String toString()
  {
    return "LocationError{source=" + source + ", type=" + type + '}';
  }
}
