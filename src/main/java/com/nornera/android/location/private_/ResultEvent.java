/*
 * Wraps one ActivityListener so it can travel as a message, and is built only through ofListener.
 * It has no equality of its own, so two events for the same listener are not equal.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationMessage;

/**
 * Event for request dispatching.
 */
public class ResultEvent
    implements LocationMessage
{

  private ActivityListener listener;

  private ResultEvent(ActivityListener listener)
  {
    this.listener = listener;
  }

  public static ResultEvent ofListener(ActivityListener listener)
  {
    return new ResultEvent(listener);
  }

  public ActivityListener getListener()
  {
    return listener;
  }
}
