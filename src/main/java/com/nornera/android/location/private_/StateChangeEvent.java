package com.nornera.android.location.private_;

import com.nornera.android.location.LocationMessage;

/**
 * Event for state change notifications.
 */
public class StateChangeEvent
    implements LocationMessage
{

  private SensorState state;

  /**
   * Instances are made only through ofState.
   */
  private StateChangeEvent(SensorState state)
  {
    this.state = state;
  }

  public static StateChangeEvent ofState(SensorState state)
  {
    return new StateChangeEvent(state);
  }

  public SensorState getState()
  {
    return this.state;
  }
}
