/*
 * Message carrying one SensorState, stored in a field named listener and created only through
 * ofListener; it has no equality of its own.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationMessage;

/**
 * Event for state change notifications.
 */
public class StateChangeEvent
    implements LocationMessage
{

  private SensorState listener;

  private StateChangeEvent(SensorState listener)
  {
    this.listener = listener;
  }

  public static StateChangeEvent ofListener(SensorState listener)
  {
    return new StateChangeEvent(listener);
  }

  public SensorState getListener()
  {
    return this.listener;
  }
}
