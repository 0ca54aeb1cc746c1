/*
 * Pairs a collection of Bluetooth scan results with one capture timestamp and gives the pair value
 * equality. The collection is stored by reference, not copied, so later changes the caller makes
 * to it show up in the getters, equals and hashCode.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import java.util.Collection;

/**
 * Object containing a collection of BluetoothScanResult(s) and also the Timestamp
 * when those signals were captured.
 */
public class BluetoothScan
{

  private Collection<BluetoothScanResult> bluetoothScanResults;

  private long timestamp;

  public BluetoothScan(@NonNull Collection<BluetoothScanResult> bluetoothScanResults, long timestamp)
  {
    this.bluetoothScanResults = bluetoothScanResults;
    this.timestamp = timestamp;
  }

  public Collection<BluetoothScanResult> getBluetoothScanResults()
  {
    return bluetoothScanResults;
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

    BluetoothScan that = (BluetoothScan) o;

    if (timestamp != that.timestamp)
    {
      return false;
    }
    return bluetoothScanResults.equals(that.bluetoothScanResults);

  }

  @Override
  public int hashCode()
  {
    int result = bluetoothScanResults.hashCode();
    // Folds the 64-bit timestamp into 32 bits by XOR of its two halves; for a timestamp of 2^32 +
    // 5, the halves 1 and 5 give 4.
    result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
    return result;
  }

  @Override
  public String toString()
  {
    return "BluetoothScan{" +
        "bluetoothScanResults=" + bluetoothScanResults +
        ", timestamp=" + timestamp +
        '}';
  }
}
