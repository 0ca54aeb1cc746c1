/*
 * Immutable snapshot of one Wi-Fi access point reading, copied field by field out of a
 * NetworkScanResult through a nested builder. fromScanResult maps a single result and
 * fromScanResults maps a collection, dropping null entries; both go through
 * AccessPointMeasureBuilder, whose build hands itself to the private constructor. The constructor
 * is the only place values are fixed, and it replaces a missing channel width with "unknown", so
 * every built instance has a non-null width. equals and hashCode cover all nine fields, so two
 * measures match only when every reading, including the timestamp and the connection flags, is the
 * same.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;

public class AccessPointMeasure
{

  private String bssid;

  private String ssid;

  private int level;

  private int frequency;

  /**
   * Boxed so that an absent timestamp stays null rather than becoming 0; equals and hashCode
   * handle the null case explicitly.
   */
  private Long timestamp;

  private boolean connected;

  private boolean authenticated;

  private String venueName;

  private String channelWidth;

  public static AccessPointMeasure fromScanResult(@NonNull NetworkScanResult networkScanResult)
  {
    return new AccessPointMeasureBuilder()
        .setBssid(networkScanResult.getBssid())
        .setSsid(networkScanResult.getSsid())
        .setLevel(networkScanResult.getLevel())
        .setFrequency(networkScanResult.getFrequency())
        .setTimestamp(networkScanResult.getTimestamp())
        .setConnected(networkScanResult.isConnected())
        .setAuthenticated(networkScanResult.isAuthenticationEnabled())
        .setVenueName(networkScanResult.getVenueName())
        .setChannelWidth(networkScanResult.getChannelWidth())
        .build();
  }

  /**
   * Returns a new ArrayList in the iteration order of the input. An empty input gives an empty
   * list, and the input collection itself must not be null.
   */
  public static Collection<AccessPointMeasure> fromScanResults(@NonNull Collection<NetworkScanResult> scanResults)
  {
    Collection<AccessPointMeasure> measures = new ArrayList<>();
    AccessPointMeasure measure;
    for (NetworkScanResult scanResult : scanResults)
    {
      // Null elements are skipped silently, so the result can be shorter than the input: three
      // results with one null among them give two measures.
      if (scanResult != null)
      {
        measure = AccessPointMeasure.fromScanResult(scanResult);
        measures.add(measure);
      }
    }

    return measures;
  }

  /**
   * private constructor used by the builder
   */
  private AccessPointMeasure(AccessPointMeasureBuilder builder)
  {
    this.bssid = builder.bssid;
    this.ssid = builder.ssid;
    this.level = builder.level;
    this.frequency = builder.frequency;
    this.timestamp = builder.timestamp;
    this.connected = builder.connected;
    this.authenticated = builder.authenticated;
    this.venueName = builder.venueName;
    // Substituting "unknown" here is what lets getChannelWidth carry @NonNull; any non-null width
    // set on the builder is kept as it is.
    this.channelWidth = builder.channelWidth != null ? builder.channelWidth : "unknown";
  }

  public String getBssid()
  {
    return bssid;
  }

  public String getSsid()
  {
    return ssid;
  }

  public int getLevel()
  {
    return level;
  }

  public int getFrequency()
  {
    return frequency;
  }

  public Long getTimestamp()
  {
    return timestamp;
  }

  public boolean getConnected()
  {
    return connected;
  }

  public boolean getAuthenticated()
  {
    return authenticated;
  }

  public String getVenueName()
  {
    return venueName;
  }

  @NonNull
  public String getChannelWidth()
  {
    return channelWidth;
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

    AccessPointMeasure that = (AccessPointMeasure) o;

    if (level != that.level)
    {
      return false;
    }
    if (frequency != that.frequency)
    {
      return false;
    }
    if (connected != that.connected)
    {
      return false;
    }
    if (authenticated != that.authenticated)
    {
      return false;
    }
    if (bssid != null ? !bssid.equals(that.bssid) : that.bssid != null)
    {
      return false;
    }
    if (ssid != null ? !ssid.equals(that.ssid) : that.ssid != null)
    {
      return false;
    }
    if (timestamp != null ? !timestamp.equals(that.timestamp) : that.timestamp != null)
    {
      return false;
    }
    if (venueName != null ? !venueName.equals(that.venueName) : that.venueName != null)
    {
      return false;
    }
    return channelWidth != null ? channelWidth.equals(that.channelWidth) : that.channelWidth == null;

  }

  @Override
  public int hashCode()
  {
    // Standard fold with multiplier 31 over the same fields as equals, using 0 for each null
    // field; a field added to one method has to be added to the other as well.
    int result = bssid != null ? bssid.hashCode() : 0;
    result = 31 * result + (ssid != null ? ssid.hashCode() : 0);
    result = 31 * result + level;
    result = 31 * result + frequency;
    result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
    result = 31 * result + (connected ? 1 : 0);
    result = 31 * result + (authenticated ? 1 : 0);
    result = 31 * result + (venueName != null ? venueName.hashCode() : 0);
    result = 31 * result + (channelWidth != null ? channelWidth.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "AccessPointMeasure{" +
        "bssid='" + bssid + '\'' +
        ", ssid='" + ssid + '\'' +
        ", level=" + level +
        ", frequency=" + frequency +
        ", timestamp=" + timestamp +
        ", connected=" + connected +
        ", authenticated=" + authenticated +
        ", venueName='" + venueName + '\'' +
        ", channelWidth='" + channelWidth + '\'' +
        '}';
  }

  /**
   * Unset fields keep Java defaults (null, 0 and false), and each call to build creates a new
   * measure from the builder's current values.
   */
  public static class AccessPointMeasureBuilder
  {
    private String bssid;
    private String ssid;
    private int level;
    private int frequency;
    private Long timestamp;
    private boolean connected;
    private boolean authenticated;
    private String venueName;
    private String channelWidth;

    public AccessPointMeasureBuilder()
    {
    }

    public AccessPointMeasureBuilder setBssid(String bssid)
    {
      this.bssid = bssid;
      return this;
    }

    public AccessPointMeasureBuilder setSsid(String ssid)
    {
      this.ssid = ssid;
      return this;
    }

    public AccessPointMeasureBuilder setLevel(int level)
    {
      this.level = level;
      return this;
    }

    public AccessPointMeasureBuilder setFrequency(int frequency)
    {
      this.frequency = frequency;
      return this;
    }

    public AccessPointMeasureBuilder setTimestamp(Long timestamp)
    {
      this.timestamp = timestamp;
      return this;
    }

    public AccessPointMeasureBuilder setConnected(boolean connected)
    {
      this.connected = connected;
      return this;
    }

    public AccessPointMeasureBuilder setAuthenticated(boolean authenticated)
    {
      this.authenticated = authenticated;
      return this;
    }

    public AccessPointMeasureBuilder setVenueName(String venueName)
    {
      this.venueName = venueName;
      return this;
    }

    public AccessPointMeasureBuilder setChannelWidth(String channelWidth)
    {
      this.channelWidth = channelWidth;
      return this;
    }

    public AccessPointMeasure build()
    {
      return new AccessPointMeasure(this);
    }
  }
}
