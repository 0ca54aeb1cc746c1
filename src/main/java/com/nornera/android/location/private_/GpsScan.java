/*
 * Wraps one position reading: a GpsFix plus horizontal, vertical, bearing and speed accuracies, a
 * timestamp, an optional address and a mock-provider flag. fromLocation copies an Android Location
 * into this form, and toLocation rebuilds a Location from it; optional values travel as null in
 * this class and as unset fields on the Location. The three extra accuracies are read and written
 * only when Validator.isAboveOrEqualsAndroid26() passes, since Location offers their accessors
 * only from API level 26. The address and the mock flag are not part of either conversion; they
 * are filled in afterwards through setAddress and setFromMockProvider, which means a scan can
 * still change after it is built.
 */
package com.nornera.android.location.private_;

import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;

import com.nornera.android.core.util.Validator;
import com.nornera.android.location.models.SerializableAddress;

public class GpsScan
{

  private GpsFix gpsFix;

  /**
   * The measure of accuracy in meters
   */
  private float accuracy;

  /**
   * THe measure of accuracy in meters of the altitude fix
   */
  private Float verticalAccuracy;

  /**
   * The measure of accuracy in degrees of the bearing fix
   */
  private Float bearingAccuracy;

  /**
   * The measure of accuracy in meters per second of the speed fix
   */
  private Float speedAccuracy;

  /**
   * Copied from Location.getTime on the way in and written back with setTime, so it keeps the
   * Location's milliseconds since the epoch.
   */
  private long timestamp;

  /**
   * Null until setAddress is called; fromLocation never sets it, and toLocation does not carry it
   * into the Location.
   */
  private SerializableAddress address;

  /**
   * False unless it is set; like the address, it is left out of both conversions.
   */
  private boolean isFromMockProvider;

  public static GpsScan fromLocation(@NonNull Location location)
  {
    // Each optional fix value is copied only when its has-flag is set, so a Location without
    // altitude gives a fix whose getAltitude is null, not 0.0.
    GpsFix gpsFix = new GpsFix.GpsFixBuilder()
        .setLatitude(location.getLatitude())
        .setLongitude(location.getLongitude())
        .setAltitude(location.hasAltitude() ? location.getAltitude() : null)
        .setBearing(location.hasBearing() ? location.getBearing() : null)
        .setSpeed(location.hasSpeed() ? location.getSpeed() : null)
        .build();

    // Each extra accuracy is checked for support before its getter is called, because those
    // getters do not exist below API level 26 and the Location may also lack the value; in either
    // case null is stored.
    return new GpsScanBuilder()
        .setGpsFix(gpsFix)
        .setAccuracy(location.getAccuracy())
        .setVerticalAccuracy(isVerticalAccuracySupported(location) ? location.getVerticalAccuracyMeters() : null)
        .setBearingAccuracy(isBearingAccuracySupported(location) ? location.getBearingAccuracyDegrees() : null)
        .setSpeedAccuracy(isSpeedAccuracySupported(location) ? location.getSpeedAccuracyMetersPerSecond() : null)
        .setTimestamp(location.getTime())
        .build();
  }

  /**
   * Builds a fresh Location that is always tagged with the network provider name. The scan's fix
   * must be non-null, since its fields are read without a guard.
   */
  public static Location toLocation(@NonNull GpsScan gpsScan)
  {
    GpsFix gpsFix = gpsScan.getGpsFix();

    Location location = new Location(LocationManager.NETWORK_PROVIDER);
    location.setLatitude(gpsFix.getLatitude());
    location.setLongitude(gpsFix.getLongitude());
    // Optional values are set only when present, so the Location's own has-flags stay false
    // otherwise and a null is never unboxed.
    if (gpsFix.hasAltitude())
    {
      location.setAltitude(gpsFix.getAltitude());
    }
    if (gpsFix.hasBearing())
    {
      location.setBearing(gpsFix.getBearing());
    }
    if (gpsFix.hasSpeed())
    {
      location.setSpeed(gpsFix.getSpeed());
    }
    location.setAccuracy(gpsScan.getAccuracy());
    // Guarded by both API level and presence: on an older device a stored vertical accuracy is
    // dropped, and getVerticalAccuracy is never unboxed when it is null.
    if (shouldApplyVerticalAccuracy(gpsScan))
    {
      location.setVerticalAccuracyMeters(gpsScan.getVerticalAccuracy());
    }
    if (shouldApplyBearingAccuracy(gpsScan))
    {
      location.setBearingAccuracyDegrees(gpsScan.getBearingAccuracy());
    }
    if (shouldApplySpeedAccuracy(gpsScan))
    {
      location.setSpeedAccuracyMetersPerSecond(gpsScan.getSpeedAccuracy());
    }
    location.setTime(gpsScan.getTimestamp());
    return location;
  }

  private GpsScan(GpsScanBuilder builder)
  {
    gpsFix = builder.gpsFix;
    accuracy = builder.accuracy;
    verticalAccuracy = builder.verticalAccuracy;
    bearingAccuracy = builder.bearingAccuracy;
    speedAccuracy = builder.speedAccuracy;
    timestamp = builder.timestamp;
    address = builder.address;
    isFromMockProvider = builder.isFromMockProvider;
  }

  public GpsFix getGpsFix()
  {
    return gpsFix;
  }

  public float getAccuracy()
  {
    return accuracy;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  public SerializableAddress getAddress()
  {
    return address;
  }

  public Float getVerticalAccuracy()
  {
    return verticalAccuracy;
  }

  public Float getBearingAccuracy()
  {
    return bearingAccuracy;
  }

  public Float getSpeedAccuracy()
  {
    return speedAccuracy;
  }

  public boolean hasVerticalAccuracy()
  {
    return verticalAccuracy != null;
  }

  public boolean hasBearingAccuracy()
  {
    return bearingAccuracy != null;
  }

  public boolean hasSpeedAccuracy()
  {
    return speedAccuracy != null;
  }

  public boolean isFromMockProvider()
  {
    return isFromMockProvider;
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

    GpsScan gpsScan = (GpsScan) o;

    // Float.compare treats two NaN accuracies as equal and separates 0.0 from -0.0, in line with
    // floatToIntBits in hashCode.
    if (Float.compare(gpsScan.accuracy, accuracy) != 0)
    {
      return false;
    }
    if (timestamp != gpsScan.timestamp)
    {
      return false;
    }
    if (gpsFix != null ? !gpsFix.equals(gpsScan.gpsFix) : gpsScan.gpsFix != null)
    {
      return false;
    }
    if (verticalAccuracy != null ? !verticalAccuracy.equals(gpsScan.verticalAccuracy) : gpsScan.verticalAccuracy != null)
    {
      return false;
    }
    if (bearingAccuracy != null ? !bearingAccuracy.equals(gpsScan.bearingAccuracy) : gpsScan.bearingAccuracy != null)
    {
      return false;
    }
    if (speedAccuracy != null ? !speedAccuracy.equals(gpsScan.speedAccuracy) : gpsScan.speedAccuracy != null)
    {
      return false;
    }
    if (isFromMockProvider != gpsScan.isFromMockProvider)
    {
      return false;
    }
    return address != null ? address.equals(gpsScan.address) : gpsScan.address == null;

  }

  @Override
  public int hashCode()
  {
    int result = gpsFix != null ? gpsFix.hashCode() : 0;
    // The != test is false for both zeros, so 0.0f and -0.0f both hash to 0. They are unequal
    // under Float.compare, but unequal objects may share a hash, so equals and hashCode stay
    // consistent.
    result = 31 * result + (accuracy != +0.0f ? Float.floatToIntBits(accuracy) : 0);
    result = 31 * result + (verticalAccuracy != null ? verticalAccuracy.hashCode() : 0);
    result = 31 * result + (bearingAccuracy != null ? bearingAccuracy.hashCode() : 0);
    result = 31 * result + (speedAccuracy != null ? speedAccuracy.hashCode() : 0);
    result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
    result = 31 * result + (address != null ? address.hashCode() : 0);
    result = 31 * result + (isFromMockProvider ? 1 : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "GpsScan{" +
        "gpsFix=" + gpsFix +
        ", accuracy=" + accuracy +
        ", verticalAccuracy=" + verticalAccuracy +
        ", bearingAccuracy=" + bearingAccuracy +
        ", speedAccuracy=" + speedAccuracy +
        ", timestamp=" + timestamp +
        ", address=" + address +
        ", isFromMockProvider=" + isFromMockProvider +
        '}';
  }

  /**
   * Changing the address alters equals and hashCode, so a scan should not be changed while it sits
   * in a hash-based collection.
   */
  public void setAddress(SerializableAddress address)
  {
    this.address = address;
  }

  public void setFromMockProvider(boolean isFromMockProvider)
  {
    this.isFromMockProvider = isFromMockProvider;
  }

  /**
   * True only when the API-level check passes and the Location reports a vertical accuracy;
   * fromLocation uses this to choose between the reading and null.
   */
  public static boolean isVerticalAccuracySupported(@NonNull Location location)
  {
    return Validator.isAboveOrEqualsAndroid26() && location.hasVerticalAccuracy();
  }

  public static boolean isBearingAccuracySupported(@NonNull Location location)
  {
    return Validator.isAboveOrEqualsAndroid26() && location.hasBearingAccuracy();
  }

  public static boolean isSpeedAccuracySupported(@NonNull Location location)
  {
    return Validator.isAboveOrEqualsAndroid26() && location.hasSpeedAccuracy();
  }

  /**
   * Counterpart of the public checks for the reverse direction: it tests the scan's stored value
   * instead of a Location's flag before toLocation writes it.
   */
  private static boolean shouldApplyVerticalAccuracy(@NonNull GpsScan gpsScan)
  {
    return Validator.isAboveOrEqualsAndroid26() && gpsScan.hasVerticalAccuracy();
  }

  private static boolean shouldApplyBearingAccuracy(@NonNull GpsScan gpsScan)
  {
    return Validator.isAboveOrEqualsAndroid26() && gpsScan.hasBearingAccuracy();
  }

  private static boolean shouldApplySpeedAccuracy(@NonNull GpsScan gpsScan)
  {
    return Validator.isAboveOrEqualsAndroid26() && gpsScan.hasSpeedAccuracy();
  }

  /**
   * Unset fields keep Java defaults: null fix and optional accuracies, 0 for accuracy and
   * timestamp, no address and a false mock flag.
   */
  public static class GpsScanBuilder
  {

    private GpsFix gpsFix;
    private float accuracy;
    private Float verticalAccuracy;
    private Float bearingAccuracy;
    private Float speedAccuracy;
    private long timestamp;
    private SerializableAddress address;
    private boolean isFromMockProvider;

    public GpsScanBuilder setGpsFix(GpsFix gpsFix)
    {
      this.gpsFix = gpsFix;
      return this;
    }

    public GpsScanBuilder setAccuracy(float accuracy)
    {
      this.accuracy = accuracy;
      return this;
    }

    public GpsScanBuilder setVerticalAccuracy(Float verticalAccuracy)
    {
      this.verticalAccuracy = verticalAccuracy;
      return this;
    }

    public GpsScanBuilder setBearingAccuracy(Float bearingAccuracy)
    {
      this.bearingAccuracy = bearingAccuracy;
      return this;
    }

    public GpsScanBuilder setSpeedAccuracy(Float speedAccuracy)
    {
      this.speedAccuracy = speedAccuracy;
      return this;
    }

    public GpsScanBuilder setTimestamp(long timestamp)
    {
      this.timestamp = timestamp;
      return this;
    }

    public GpsScanBuilder setAddress(SerializableAddress address)
    {
      this.address = address;
      return this;
    }

    public GpsScanBuilder setFromMockProvider(boolean isFromMockProvider)
    {
      this.isFromMockProvider = isFromMockProvider;
      return this;
    }

    public GpsScan build()
    {
      return new GpsScan(this);
    }
  }
}
