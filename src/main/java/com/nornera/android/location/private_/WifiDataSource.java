/*
 * Adapts the platform WifiManager and LocationManager to the ActivityDetector calls. Both services
 * are fetched from the application context once, at construction. Every method checks for a
 * missing service and answers false or null instead of throwing. getConnectionInfo turns the
 * platform WifiInfo into a WifiConnectionInfo with the SSID's quotes removed.
 */
package com.nornera.android.location.private_;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Reads the Wi-Fi and GPS state from WifiManager and LocationManager.
 */
public class WifiDataSource
    implements ActivityDetector
{

  private final WifiManager wifiManager;
  private final LocationManager locationManager;

  public WifiDataSource(Context context)
  {
    Context appContext = context.getApplicationContext();
    this.wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
    this.locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
  }

  @Override
  public boolean isReady()
  {
    // Scanning counts as ready even with Wi-Fi off when the system allows scans at all times.
    return wifiManager != null && (wifiManager.isWifiEnabled() || wifiManager.isScanAlwaysAvailable());
  }

  /**
   * Null when Wi-Fi is off or the device is not connected to an access point.
   */
  @SuppressLint("MissingPermission")
  @Override
  public WifiConnectionInfo getConnectionInfo()
  {
    if (wifiManager == null)
    {
      return null;
    }
    WifiInfo info = wifiManager.getConnectionInfo();
    // A network id of -1 means no configured network is associated, so that case returns null,
    // like a missing BSSID.
    if (info == null || info.getBSSID() == null || info.getNetworkId() == -1)
    {
      return null;
    }
    String ssid = info.getSSID();
    // The framework quotes UTF-8 SSIDs.
    if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\""))
    {
      // For example, Home wrapped in double quotes becomes Home; a lone quote character has length
      // 1 and is kept as it is.
      ssid = ssid.substring(1, ssid.length() - 1);
    }
    return new WifiConnectionInfo.WifiConnectionInfoBuilder()
        .setBssid(info.getBSSID())
        .setSsid(ssid)
        .setLevel(info.getRssi())
        .setFrequency(info.getFrequency())
        .setLinkSpeed(info.getLinkSpeed())
        .build();
  }

  @Override
  public Boolean isFiveGHzBandSupported()
  {
    // Boxed so that null can mean unknown when there is no Wi-Fi service, as distinct from false.
    return wifiManager != null ? wifiManager.is5GHzBandSupported() : null;
  }

  @SuppressLint("MissingPermission")
  @Override
  public List<ScanResult> getScanResults()
  {
    return wifiManager != null ? wifiManager.getScanResults() : null;
  }

  @Override
  public boolean hasScanResults()
  {
    // Queries getScanResults again, so the answer reflects the results at call time.
    List<ScanResult> results = getScanResults();
    return results != null && !results.isEmpty();
  }

  @SuppressLint("MissingPermission")
  @Override
  public boolean startScan()
  {
    // False both when there is no service and when the system refuses to start the scan.
    return wifiManager != null && wifiManager.startScan();
  }

  @Override
  public boolean isGpsEnabled()
  {
    return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }
}
