/*
 * Serializes a scan as a map in which "ts" holds the timestamp and "aps" holds one
 * WifiApSerializer map per non-null access point.
 */
package com.nornera.android.location.private_;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiScanEventSerializer
{

  /**
   * Timestamp and AP data.
   */
  private long timestamp;
  /**
   * Stored by reference from the constructor; a null collection throws when toMap runs.
   */
  private Collection<NetworkScanResult> accessPoints;

  //-------------------------------------------------------------------------------------------
  /* - Constructors ------------------------------------------------------------------------- */
  //-------------------------------------------------------------------------------------------

  public WifiScanEventSerializer(Collection<NetworkScanResult> accessPoints, long timestamp)
  {
    this.timestamp = timestamp;
    this.accessPoints = accessPoints;
  }

  //-------------------------------------------------------------------------------------------
  /* - Conversions ---------------------------------------------------------------------------- */
  //-------------------------------------------------------------------------------------------

  public Map<String, Serializable> toMap()
  {
    Map<String, Serializable> params = new HashMap<String, Serializable>();
    //
    List<Map<String, Serializable>> aps = new ArrayList<Map<String, Serializable>>(accessPoints.size());
    for (NetworkScanResult ap : this.accessPoints)
    {
      // Null entries are dropped, so "aps" can hold fewer maps than the collection has entries.
      if(ap != null)
      {
        aps.add(new WifiApSerializer(ap).toMap());
      }
    }
    params.put("ts", timestamp);
    // ArrayList is Serializable, which makes this cast hold; the timestamp above is boxed to Long.
    params.put("aps", (Serializable) aps);
    //
    return params;
  }

}
