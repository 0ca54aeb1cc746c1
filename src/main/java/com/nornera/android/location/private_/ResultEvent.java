package com.nornera.android.location.private_;

import com.nornera.android.location.LocationMessage;

/**
 * Event for request dispatching.
 */
public class ResultEvent
    implements LocationMessage
{

  /**
   * Despite the field name, this holds the listener making the request.
   */
  private ActivityListener event;

  private ResultEvent(ActivityListener event)
  {
    this.event = event;
  }

  /**
   * Wraps a listener so that it can be dispatched as a request message.
   */
  public static ResultEvent ofEvent(ActivityListener event)
  {
    return new ResultEvent(event);
  }

  public ActivityListener getEvent()
  {
    return event;
  }
}
