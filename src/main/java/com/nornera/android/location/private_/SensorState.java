/*
 * Gives VisitManager's cell scan listener an owner-bound LocationListener2 base whose subclasses
 * implement the result and error callbacks for MobileNetworkScanEvent.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.LocationListener2;

/**
 * Asks for the mobile network scan taken on a state change (carried by StateChangeEvent); gets the
 * scan or its error.
 */
public abstract class SensorState
    extends LocationListener2<MobileNetworkScanEvent>
{

  public SensorState(BaseLocationComponent owner)
  {
    super(owner);
  }
}
