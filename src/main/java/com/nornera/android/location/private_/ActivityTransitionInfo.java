/*
 * An immutable activity-and-transition pair with value equality. ActivityRecognitionProvider can
 * keep subscriptions in a HashSet, where the same pair added twice is stored once and removal
 * matches by value.
 */
package com.nornera.android.location.private_;

/**
 * One activity transition: an activity type (DetectedActivity codes) and a transition type
 * (0 enter, 1 exit).
 */
public class ActivityTransitionInfo
{

  private final int activityType;
  private final int transitionType;

  public ActivityTransitionInfo(int activityType, int transitionType)
  {
    this.activityType = activityType;
    this.transitionType = transitionType;
  }

  public int getActivityType()
  {
    return activityType;
  }

  public int getTransitionType()
  {
    return transitionType;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof ActivityTransitionInfo)) return false;
    ActivityTransitionInfo that = (ActivityTransitionInfo) o;
    return activityType == that.activityType && transitionType == that.transitionType;
  }

  @Override
  public int hashCode()
  {
    // Example: activity 7 with transition 1 hashes to 31*7+1 = 218. Different pairs can collide,
    // and equals tells them apart.
    return 31 * activityType + transitionType;
  }

  @Override
  public String toString()
  {
    return "ActivityTransitionInfo{activityType=" + activityType + ", transitionType=" + transitionType + '}';
  }
}
