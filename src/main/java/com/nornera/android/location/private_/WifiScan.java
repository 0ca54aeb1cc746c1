/*
 * Describes one Wi-Fi scan: the measured access points, details of the current connection, a
 * timestamp and whether the 5 GHz band is supported. WifiScanBuilder collects the values, and
 * build passes the measure collection to Validator.notNull and the timestamp to
 * Validator.isPositive before calling the private constructor. Equality covers all four fields, so
 * scans with the same measures but different timestamps are unequal.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.util.Validator;

import java.util.Collection;
import java.util.Collections;

public class WifiScan
{

  private Collection<AccessPointMeasure> accessPointMeasures;

  private WifiConnectionInfo connectedInfo;

  private long timestamp;

  /**
   * Boxed so that a value never set stays null, separate from both true and false.
   */
  private Boolean fiveGHzBandSupported;

  private WifiScan(WifiScanBuilder builder)
  {
    // Falls back to Collections.emptyList, which is immutable, when no collection was given;
    // otherwise the caller's collection is stored by reference.
    this.accessPointMeasures = builder.accessPointMeasures != null ? builder.accessPointMeasures : Collections.<AccessPointMeasure>emptyList();
    this.connectedInfo = builder.connectedInfo;
    this.timestamp = builder.timestamp;
    this.fiveGHzBandSupported = builder.fiveGHzBandSupported;
  }

  public Collection<AccessPointMeasure> getAccessPointMeasures()
  {
    return accessPointMeasures;
  }

  public WifiConnectionInfo getConnectedInfo()
  {
    return connectedInfo;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  public Boolean getFiveGHzBandSupported()
  {
    return fiveGHzBandSupported;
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

    WifiScan wifiScan = (WifiScan) o;

    if (timestamp != wifiScan.timestamp)
    {
      return false;
    }
    // For List collections this comparison is order-sensitive, so the same access points in a
    // different order make two scans unequal; the ArrayList returned by
    // AccessPointMeasure.fromScanResults is such a list.
    if (accessPointMeasures != null ? !accessPointMeasures.equals(wifiScan.accessPointMeasures) : wifiScan.accessPointMeasures != null)
    {
      return false;
    }
    if (connectedInfo != null ? !connectedInfo.equals(wifiScan.connectedInfo) : wifiScan.connectedInfo != null)
    {
      return false;
    }
    return fiveGHzBandSupported != null ? fiveGHzBandSupported.equals(wifiScan.fiveGHzBandSupported) : wifiScan.fiveGHzBandSupported == null;

  }

  @Override
  public int hashCode()
  {
    int result = accessPointMeasures != null ? accessPointMeasures.hashCode() : 0;
    result = 31 * result + (connectedInfo != null ? connectedInfo.hashCode() : 0);
    // Folds the timestamp by XOR of its upper and lower 32 bits, as Long.hashCode does.
    result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
    result = 31 * result + (fiveGHzBandSupported != null ? fiveGHzBandSupported.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "WifiScan{" +
        "accessPointMeasures=" + accessPointMeasures +
        ", connectedInfo=" + connectedInfo +
        ", timestamp=" + timestamp +
        ", fiveGHzBandSupported=" + fiveGHzBandSupported +
        '}';
  }

  public static class WifiScanBuilder
  {
    private Collection<AccessPointMeasure> accessPointMeasures;
    private WifiConnectionInfo connectedInfo;
    private long timestamp;
    private Boolean fiveGHzBandSupported;

    public WifiScanBuilder setAccessPointMeasures(Collection<AccessPointMeasure> accessPointMeasures)
    {
      this.accessPointMeasures = accessPointMeasures;
      return this;
    }

    public WifiScanBuilder setConnectedInfo(WifiConnectionInfo connectedInfo)
    {
      this.connectedInfo = connectedInfo;
      return this;
    }

    public WifiScanBuilder setTimestamp(long timestamp)
    {
      this.timestamp = timestamp;
      return this;
    }

    public WifiScanBuilder setFiveGHzBandSupported(Boolean fiveGHzBandSupported)
    {
      this.fiveGHzBandSupported = fiveGHzBandSupported;
      return this;
    }

    /**
     * The checks run on the builder's current values just before construction, so the setters can
     * be called in any order.
     */
    public WifiScan build()
    {
      Validator.notNull(accessPointMeasures, "Access Point Measures");
      Validator.isPositive(timestamp, "Timestamp");
      return new WifiScan(this);
    }
  }
}
