/*
 * Matches a single activity reading against a confidence floor. It returns a result under
 * activity_recognition_trigger with code 1 for a match and 0 otherwise, and only the newer reading
 * is consulted.
 */
package com.nornera.android.location.private_;

import android.support.annotation.Nullable;

public class ActivityRecognitionMatcher
{
    private int minConfidence;

    public ActivityRecognitionMatcher(int minConfidence)
    {
        this.minConfidence = minConfidence;
    }

    public MatcherResult match(@Nullable ActivityReading lastActivity, @Nullable ActivityReading newActivity)
    {
        // A missing reading gives code 0, the same as a non-match.
        if(newActivity == null)
        {
            return new MatcherResult("activity_recognition_trigger", 0);
        }

        int newType = newActivity.getActivityType();
        int newConfidence = newActivity.getConfidence();

        // Only activity types 0 and 1 with enough confidence count as a match
        if ((newType == 0 || newType == 1) &&
                newConfidence >= minConfidence)
        {
            return new MatcherResult("activity_recognition_trigger", 1);

        }

        return new MatcherResult("activity_recognition_trigger", 0);
    }
}
