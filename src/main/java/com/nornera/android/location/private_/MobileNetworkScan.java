/*
 * Pairs a collection of CellTowerInfo readings with one capture timestamp and gives the pair value
 * equality. Unlike BluetoothScan, a null collection is accepted and handled in equals and
 * hashCode, so two scans with null collections and equal timestamps are equal.
 */
package com.nornera.android.location.private_;

import java.util.Collection;

/**
 * Object containing a collection of MobileNetworkInfo(s) and also the Timestamp
 * when those signals were captured.
 */
public class MobileNetworkScan
{

  private Collection<CellTowerInfo> mobileNetworkInfo;

  private long timestamp;

  /**
   * The collection is kept by reference, so later changes the caller makes to it alter what equals
   * and hashCode see.
   */
  public MobileNetworkScan(Collection<CellTowerInfo> mobileNetworkInfo, long timestamp)
  {
    this.mobileNetworkInfo = mobileNetworkInfo;
    this.timestamp = timestamp;
  }

  public Collection<CellTowerInfo> getMobileNetworkInfo()
  {
    return mobileNetworkInfo;
  }

  public long getTimestamp()
  {
    return timestamp;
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

    MobileNetworkScan that = (MobileNetworkScan) o;

    if (timestamp != that.timestamp)
    {
      return false;
    }
    return mobileNetworkInfo != null ? mobileNetworkInfo
        .equals(that.mobileNetworkInfo) : that.mobileNetworkInfo == null;

  }

  @Override
  public int hashCode()
  {
    int result = mobileNetworkInfo != null ? mobileNetworkInfo.hashCode() : 0;
    result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
    return result;
  }

  @Override
  public String toString()
  {
    return "MobileNetworkScan{" +
        "mobileNetworkInfo=" + mobileNetworkInfo +
        ", timestamp=" + timestamp +
        '}';
  }
}
