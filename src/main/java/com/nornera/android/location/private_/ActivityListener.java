/*
 * Adapts the generic LocationListener2 callbacks to Wi-Fi scan ones. onResult forwards the
 * WifiScanEvent to onWifiScan and onError forwards to onWifiScanError, so subclasses implement
 * only those two.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.LocationListener2;

/**
 * Asks WifiScanProvider (through ResultEvent) for a Wi-Fi scan; gets the scan or its error.
 */
public abstract class ActivityListener
    extends LocationListener2<WifiScanEvent>
{

  public ActivityListener(BaseLocationComponent owner)
  {
    super(owner);
  }

  @Override
  public void onResult(WifiScanEvent result)
  {
    onWifiScan(result);
  }

  @Override
  public void onError(LocationError error)
  {
    onWifiScanError(error);
  }

  public abstract void onWifiScan(WifiScanEvent scan);

  public abstract void onWifiScanError(LocationError error);
}
