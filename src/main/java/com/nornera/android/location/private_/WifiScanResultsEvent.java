/*
 * Message pairing a collection of BluetoothScanResult with a timestamp. The collection reference
 * is kept as given, and the class has no equality of its own.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationMessage;

import java.util.Collection;

/**
 * Message for broadcasting new scan results.
 */
public class WifiScanResultsEvent
    implements LocationMessage
{

  private Collection<BluetoothScanResult> results;
  /**
   * Set only by the constructor and returned unchanged; its unit is whatever the caller supplies.
   */
  private long timestamp;

  // getters -----------------------------------------------------------------------------------------------------------------------------

  public Collection<BluetoothScanResult> getResults()
  {
    return results;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  public WifiScanResultsEvent(Collection<BluetoothScanResult> results, long timestamp)
  {
    this.results = results;
    this.timestamp = timestamp;
  }
}
