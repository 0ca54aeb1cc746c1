/*
 * Declares the analytics tracker, which takes component events through LocationEventListener2 and
 * also receives history size, network, cell scan and error reports that it uploads once started.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationError;

/**
 * The analytics tracker of the location SDK: turns what the components report into analytics
 * events and uploads them.
 */
public interface LocationTracker
    extends LocationEventListener2
{
  /** Starts the upload of tracked events. */
  void start();

  /** Records how many fingerprints the visit history holds. */
  void recordHistorySize(int size);

  void track(NetworkConnectionEvent event);

  void track(MobileNetworkScanEvent event);

  void trackError(LocationError error);
}
