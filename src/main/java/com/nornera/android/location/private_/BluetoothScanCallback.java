package com.nornera.android.location.private_;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanCallback;
import android.os.Build;

/**
 * Base of the LE scan callbacks that hand the platform callbacks on to a delegate callback.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class BluetoothScanCallback
    extends ScanCallback
{
  /**
   * The callback that receives the scan results.
   */
  protected ScanCallback delegate;
}
