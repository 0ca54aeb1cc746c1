/*
 * A bus message carrying one ActivityReading and when it arrived. ActivityRecognitionProvider
 * answers its waiting reading requests with it.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationMessage;

/**
 * An activity reading and the time it was received.
 */
public class ActivityReadingEvent
    implements LocationMessage
{

  private final ActivityReading activityReading;
  /**
   * The clock and unit of this value are set by whoever builds the event.
   */
  private final long timestamp;

  public ActivityReadingEvent(ActivityReading activityReading, long timestamp)
  {
    this.activityReading = activityReading;
    this.timestamp = timestamp;
  }

  public ActivityReading getActivityReading()
  {
    return activityReading;
  }

  public long getTimestamp()
  {
    return timestamp;
  }
}
