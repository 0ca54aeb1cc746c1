/*
 * Holds a broadcast action and its extras, posted by LocationReceiver for any action it does not
 * parse. The Bundle reference is stored as given, and toString leaves the extras out.
 */
package com.nornera.android.location;

import android.os.Bundle;

/**
 * A broadcast action (alarm, boot, geofence or battery action) handed to the components on the bus.
 */
public class IntentActionEvent
    implements LocationMessage
{

  private final String action;
  private final Bundle extras;

  public IntentActionEvent(String action, Bundle extras)
  {
    this.action = action;
    this.extras = extras;
  }

  public String getAction()
  {
    return action;
  }

  public Bundle getExtras()
  {
    return extras;
  }

  @Override
  public String toString()
  {
    return "IntentActionEvent{action='" + action + "'}";
  }
}
