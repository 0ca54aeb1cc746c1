/*
 * Wraps the Wi-Fi and GPS reads the location components need: readiness, connection, band support,
 * scan results and starting a scan, all behind one interface.
 */
package com.nornera.android.location.private_;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * The device's Wi-Fi and GPS state as the location components read it.
 */
public interface ActivityDetector
{
  /** Wi-Fi is on (or scanning is always available) and its state can be read. */
  boolean isReady();

  /** The access point the device is connected to, or null. */
  WifiConnectionInfo getConnectionInfo();

  /** Null when unknown. */
  Boolean isFiveGHzBandSupported();

  List<ScanResult> getScanResults();

  /**
   * Lets a caller check for results before asking for the list.
   */
  boolean hasScanResults();

  /** Asks for a Wi-Fi scan; false when it could not be started. */
  boolean startScan();

  boolean isGpsEnabled();
}
