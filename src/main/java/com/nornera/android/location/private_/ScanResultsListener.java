/*
 * Typed LocationListener2 for WifiScanResultsEvent. It unpacks each event into its result
 * collection and timestamp for onScanResults, and forwards errors to onScanError.
 */
package com.nornera.android.location.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.LocationListener2;

import java.util.Collection;

/**
 * Listener that splits scan events into results and errors.
 */
public abstract class ScanResultsListener
    extends LocationListener2<WifiScanResultsEvent>
{

  /**
   * Passes the component straight to LocationListener2.
   */
  public ScanResultsListener(BaseLocationComponent component)
  {
    super(component);
  }

  @Override
  public void onResult(WifiScanResultsEvent event)
  {
    // A null event throws NullPointerException; the collection reference is passed on as the event
    // holds it.
    onScanResults(event.getResults(), event.getTimestamp());
  }

  @Override
  public void onError(LocationError error)
  {
    // Errors are passed on unchanged to onScanError.
    onScanError(error);
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
  public abstract void onScanResults(Collection<BluetoothScanResult> results, long timestamp);

  @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
  public abstract void onScanError(LocationError error);

}
