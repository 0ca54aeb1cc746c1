package com.nornera.android.location.private_;

import com.nornera.android.location.LocationError;

/**
 * Components that report errors occurring while processing messages or perceiving the environment.
 */
public interface LocationCallback
{

  /**
   * Reports a new error affecting this component.
   *
   * @param error the indication of the error that occurred and its source
   */
  void onLocationEvent(LocationError error);
}
