/*
 * Adapts LocationListener2 callbacks into two abstract hooks. Results go to onLocationChanged
 * after a cast, and errors go unchanged to onLocationError.
 */
package com.nornera.android.location.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.LocationListener2;
import com.nornera.android.location.LocationMessage;

/**
 * Listener that splits location messages into location updates and errors.
 */
public abstract class LocationEventListener
    extends LocationListener2
{

  @Override
  public void onResult(Object data)
  {
    // The payload must be a LocationUpdateEvent or null; any other type throws ClassCastException
    // here.
    dispatchLocation((LocationUpdateEvent) data);
  }

  public LocationEventListener(BaseLocationComponent component)
  {
    super(component);
  }

  public void dispatchLocation(LocationUpdateEvent event)
  {
    // Public so that an event can be fed in directly, without going through the cast in onResult.
    onLocationChanged(event);
  }

  @Override
  public void onError(LocationError error)
  {
    onLocationError(error);
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
  public abstract void onLocationChanged(LocationUpdateEvent event);

  @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
  public abstract void onLocationError(LocationError error);

}
