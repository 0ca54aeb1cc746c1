/*
 * Turns one BluetoothScanResult into a map with "address" and "rssi".
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.util.MultiValueMaps;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class WifiScanResultSerializer
{
  private String address;
  private int rssi;

  WifiScanResultSerializer(@NonNull BluetoothScanResult scanResult)
  {
    this.address = scanResult.getMacAddress();
    this.rssi = scanResult.getRssi();
  }

  public Map<String, Serializable> toMap()
  {
    Map<String, Serializable> data = new HashMap<String, Serializable>();
    MultiValueMaps.putIfNotNull(data, "address", address);
    // rssi is a primitive, so it is always present, unlike the address, which goes through
    // putIfNotNull.
    data.put("rssi", rssi);
    return data;
  }

}
