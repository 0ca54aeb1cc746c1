/*
 * A value message combining battery info with two optional action codes, which are set by chaining
 * calls after construction. Equality covers all three fields, so events with the same info and
 * codes compare equal.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationMessage;

/**
 * Battery state posted by BatteryMonitor: the sticky battery info plus the last power connection
 * (3 connected, 4 disconnected) and battery state (1 low, 2 okay) actions, 0 when unknown.
 */
public class BatteryEvent
    implements LocationMessage
{

  private final BatteryInfo batteryInfo;
  /**
   * Not final because the setters fill them after construction. Both stay 0 until set.
   */
  private int powerConnection;
  private int batteryState;

  public BatteryEvent(BatteryInfo batteryInfo)
  {
    this.batteryInfo = batteryInfo;
  }

  /**
   * Returns this so calls chain, for example new
   * BatteryEvent(info).setPowerConnection(3).setBatteryState(1).
   */
  public BatteryEvent setPowerConnection(int powerConnection)
  {
    this.powerConnection = powerConnection;
    return this;
  }

  public BatteryEvent setBatteryState(int batteryState)
  {
    this.batteryState = batteryState;
    return this;
  }

  public int getPowerConnection()
  {
    return powerConnection;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof BatteryEvent)) return false;
    BatteryEvent that = (BatteryEvent) o;
    // batteryInfo may be null: two events with null info and equal codes are equal.
    return powerConnection == that.powerConnection && batteryState == that.batteryState
        && (batteryInfo != null ? batteryInfo.equals(that.batteryInfo) : that.batteryInfo == null);
  }

  @Override
  public int hashCode()
  {
    // Null info hashes as 0, matching the null case in equals.
    int result = batteryInfo != null ? batteryInfo.hashCode() : 0;
    result = 31 * result + powerConnection;
    return 31 * result + batteryState;
  }
}
