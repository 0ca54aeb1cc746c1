/*
 * describe returns the action unchanged, so a null action stays null.
 */
package com.nornera.android.location.geofencing;

/**
 * The alarm actions of the location SDK in the alarm records: an action is recorded as it is.
 */
public final class Actions
{

  private Actions()
  {
  }

  public static String describe(String action)
  {
    return action;
  }
}
