/*
 * Immutable message for one Wi-Fi scan: the access point results, a timestamp, the current
 * connection and whether the 5 GHz band is supported. Instances come only from the nested Builder,
 * whose build checks the results and timestamp before calling the private constructor. So
 * scanResults has passed that check whenever equals and hashCode dereference it, while the
 * connection info and the 5 GHz flag may stay null.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.util.Validator;
import com.nornera.android.location.LocationMessage;

import java.util.Collection;

/**
 * Message for broadcasting new Wi-Fi scan results to listeners.
 */
public class WifiScanEvent
    implements LocationMessage
{

  @NonNull
  private Collection<NetworkScanResult> scanResults;
  private long timestamp;
  private WifiConnectionInfo connectedInfo;
  /**
   * Boxed, so it is null when the builder never set it; equals and hashCode handle that case.
   */
  private Boolean fiveGHzBandSupported;

  /**
   * Copies the builder's fields; the collection reference is shared, not copied.
   */
  private WifiScanEvent(Builder builder)
  {
    scanResults = builder.scanResults;
    timestamp = builder.timestamp;
    connectedInfo = builder.connectedInfo;
    fiveGHzBandSupported = builder.fiveGHzBandSupported;
  }

  // Getters ---------------------------------------------------------------------------------------------------------------------------

  @NonNull
  public Collection<NetworkScanResult> getScanResults()
  {
    return scanResults;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  public WifiConnectionInfo getConnectedInfo()
  {
    return connectedInfo;
  }

  public Boolean getFiveGHzBandSupported()
  {
    return fiveGHzBandSupported;
  }

  // Helpers  ------------------------------------------------------------------------------------------------------------------------

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {return true;}
    if (o == null || getClass() != o.getClass())
    {return false;}

    WifiScanEvent that = (WifiScanEvent)o;

    if (timestamp != that.timestamp)
    {return false;}
    // No null check here, since build already ran Validator.notNull on the results.
    if (!scanResults.equals(that.scanResults))
    {return false;}
    if (connectedInfo != null ? !connectedInfo.equals(that.connectedInfo) : that.connectedInfo != null)
    {return false;}
    return fiveGHzBandSupported != null ?
        fiveGHzBandSupported.equals(that.fiveGHzBandSupported) :
        that.fiveGHzBandSupported == null;
  }

  @Override
  public int hashCode()
  {
    int result = scanResults.hashCode();
    // Same 64-bit fold as in the other events: the two halves of the timestamp are XORed, then
    // cast to int.
    result = 31 * result + (int)(timestamp ^ (timestamp >>> 32));
    result = 31 * result + (connectedInfo != null ? connectedInfo.hashCode() : 0);
    result = 31 * result + (fiveGHzBandSupported != null ? fiveGHzBandSupported.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "WifiScanEvent{" +
        "scanResults=" + scanResults +
        ", timestamp=" + timestamp +
        ", connectedInfo=" + connectedInfo +
        ", fiveGHzBandSupported=" + fiveGHzBandSupported +
        '}';
  }

  /**
   * Each setter returns this same builder for chaining; values left unset stay null, or 0 for the
   * timestamp.
   */
  public static class Builder
  {
    private Collection<NetworkScanResult> scanResults;
    private long timestamp;
    private WifiConnectionInfo connectedInfo;
    private Boolean fiveGHzBandSupported;

    public Builder setScanResults(Collection<NetworkScanResult> scanResults)
    {
      this.scanResults = scanResults;
      return this;
    }

    public Builder setTimestamp(long timestamp)
    {
      this.timestamp = timestamp;
      return this;
    }

    public Builder setConnectedInfo(WifiConnectionInfo connectedInfo)
    {
      this.connectedInfo = connectedInfo;
      return this;
    }

    public Builder setFiveGHzBandSupported(Boolean fiveGHzBandSupported)
    {
      this.fiveGHzBandSupported = fiveGHzBandSupported;
      return this;
    }

    public WifiScanEvent build()
    {
      Validator.notNull(scanResults, "Scan Results");
      // Both checks run before construction, so no event exists without passing them; a builder
      // whose setTimestamp was never called passes 0 here.
      Validator.isPositive(timestamp, "Timestamp");
      return new WifiScanEvent(this);
    }
  }
}
