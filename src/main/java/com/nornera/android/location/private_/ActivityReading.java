/*
 * An immutable pair of activity type and confidence with value equality. Two readings with the
 * same numbers compare equal and hash alike in sets and maps.
 */
package com.nornera.android.location.private_;

/**
 * The most probable activity of one activity recognition result (DetectedActivity type and its
 * confidence, 0-100).
 */
public class ActivityReading
{

  private final int activityType;
  private final int confidence;

  public ActivityReading(int activityType, int confidence)
  {
    this.activityType = activityType;
    this.confidence = confidence;
  }

  public int getActivityType()
  {
    return activityType;
  }

  public int getConfidence()
  {
    return confidence;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof ActivityReading)) return false;
    ActivityReading that = (ActivityReading) o;
    return activityType == that.activityType && confidence == that.confidence;
  }

  @Override
  public int hashCode()
  {
    // Example: type 3 with confidence 80 hashes to 31*3+80 = 173. Equal readings always give equal
    // hashes, which equals needs in hashed collections.
    return 31 * activityType + confidence;
  }

  @Override
  public String toString()
  {
    return "ActivityReading{activityType=" + activityType + ", confidence=" + confidence + '}';
  }
}
