/*
 * Message pairing a collection of cell tower entries with one timestamp. The collection reference
 * is stored as given, so changes made to it afterwards show through the getter, equals and
 * hashCode.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationMessage;

import java.util.Collection;

/**
 * Event broadcast when a new mobile network scan is available
 */
public class MobileNetworkScanEvent
    implements LocationMessage
{

  // Members ------------------------------------------------------------------------------------------------------------------------

  private Collection<CellTowerInfo> mobileNetworkInfo;
  private long timestamp;

  // Constructors and Initializers --------------------------------------------------------------------------------------------------

  public MobileNetworkScanEvent(Collection<CellTowerInfo> mobileNetworkInfo, long bestTimestamp)
  {
    this.mobileNetworkInfo = mobileNetworkInfo;
    // Stored under the name timestamp; the constructor calls it bestTimestamp but does no
    // selection itself.
    this.timestamp = bestTimestamp;
  }

  //Getters -------------------------------------------------------------------------------------------------

  public Collection<CellTowerInfo> getMobileNetworkInfo()
  {
    return mobileNetworkInfo;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  // Helpers  -----------------------------------------------------------------------------------------------------------------------

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {return true;}
    if (o == null || getClass() != o.getClass())
    {return false;}

    MobileNetworkScanEvent that = (MobileNetworkScanEvent)o;

    if (timestamp != that.timestamp)
    {return false;}
    // The collection comparison follows the collection's own equals, so the result depends on the
    // concrete type passed in.
    return mobileNetworkInfo != null ? mobileNetworkInfo.equals(that.mobileNetworkInfo) : that.mobileNetworkInfo == null;
  }

  @Override
  public int hashCode()
  {
    int result = mobileNetworkInfo != null ? mobileNetworkInfo.hashCode() : 0;
    // Folds the 64-bit timestamp into an int by XOR of its two halves. Example: 0x100000002
    // becomes 0x100000003 after the shift and XOR, and its low 32 bits give 3.
    result = 31 * result + (int)(timestamp ^ (timestamp >>> 32));
    return result;
  }

  @Override
  public String toString()
  {
    return "MobileNetworkScanEvent{" + "mobileNetworkInfo=" + mobileNetworkInfo + ", timestamp=" + timestamp + '}';
  }
}
