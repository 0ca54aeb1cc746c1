/*
 * Turns activity data delivered by Google Play Services, given as an Intent action plus its
 * extras, into the library's ActivityReading and ActivityTransitionEvent2 values, and turns
 * ActivityTransitionInfo filters into ActivityTransition objects. Both parse methods first check
 * that activity recognition is available. They then rebuild an Intent so the library's
 * extractResult can read it, and pass each activity type through a fixed list that maps every
 * unsupported type to UNKNOWN. The class holds no fields, so one instance can serve any number of
 * calls.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.nornera.android.core.network.TimeProvider;
import com.nornera.android.core.util.GooglePlayServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ActivityResultParser
{

    /**
     * Returns null when activity recognition is unavailable or the extras hold no recognition
     * result; otherwise keeps only the most probable activity, with its type filtered through
     * mapActivityType and its confidence passed on unchanged.
     */
    @Nullable
    public ActivityReading parseActivityRecognition(Context context, String action, Bundle extras)
    {
        if (GooglePlayServices.isActivityRecognitionAvailable(context))
        {
            final ActivityRecognitionResult result = extractRecognitionResult(action, extras);
            if (result != null)
            {
                final DetectedActivity activity = result.getMostProbableActivity();
                // Any type outside the seven that mapActivityType keeps becomes
                // DetectedActivity.UNKNOWN.
                final int type = mapActivityType(context, activity.getType());
                return new ActivityReading(type, activity.getConfidence());
            }
        }
        return null;
    }

    /**
     * Builds one ActivityTransition per set entry, in the set's iteration order; an empty set
     * yields an empty list.
     */
    @NonNull
    public List<ActivityTransition> toActivityTransitions(@NonNull Set<ActivityTransitionInfo> transitions)
    {
        List<ActivityTransition> result = new ArrayList<>();
        for (ActivityTransitionInfo t : transitions)
        {
            int activityType = normalizeActivityType(t.getActivityType());
            // A state of 0 becomes ACTIVITY_TRANSITION_ENTER; 1, -1 or any other value becomes
            // ACTIVITY_TRANSITION_EXIT.
            int transitionType = toTransitionType(t.getTransitionType());
            result.add(new ActivityTransition.Builder()
                    .setActivityType(activityType)
                    .setActivityTransition(transitionType)
                    .build());
        }
        return result;
    }

    /**
     * Collapses every transition event of one result into a single event; the timestamp is the
     * provider's current time, not the time of any event. Returns null when recognition is
     * unavailable or the extras carry no transition result.
     */
    @Nullable
    public ActivityTransitionEvent2 parseActivityTransition(Context context, TimeProvider timeProvider,
                                                            String action, Bundle extras)
    {
        if (GooglePlayServices.isActivityRecognitionAvailable(context))
        {
            final ActivityTransitionResult result = extractTransitionResult(action, extras);
            if (result != null)
            {
                // Both start as UNKNOWN, so a result with only ENTER events keeps previous
                // UNKNOWN, and a result with no events still yields an event with both types
                // UNKNOWN.
                int previous = DetectedActivity.UNKNOWN, current = DetectedActivity.UNKNOWN;
                for (ActivityTransitionEvent event : result.getTransitionEvents())
                {
                    // Later events overwrite earlier ones: EXIT WALKING followed by ENTER
                    // IN_VEHICLE gives previous WALKING and current IN_VEHICLE.
                    if (event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                    {
                        previous = mapActivityType(context, event.getActivityType());
                        // An EXIT event never also counts as an ENTER; events of any other
                        // transition type fail both checks and are ignored.
                        continue;
                    }

                    if (event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    {
                        current = mapActivityType(context, event.getActivityType());
                    }
                }
                return new ActivityTransitionEvent2.ActivityTransitionEventBuilder()
                        .setPreviousType(previous)
                        .setCurrentType(current)
                        .setTimestamp(timeProvider.getCurrentTime())
                        .build();
            }
        }
        return null;
    }


    // Keeps the supported DetectedActivity types and maps any other one to unknown
    private int mapActivityType(Context context, int googleActivityType)
    {
        // When recognition is unavailable, every type maps to UNKNOWN, not only the unsupported
        // ones.
        if (GooglePlayServices.isActivityRecognitionAvailable(context))
        {
            switch (googleActivityType)
            {
                case DetectedActivity.WALKING:
                    return DetectedActivity.WALKING;

                case DetectedActivity.ON_BICYCLE:
                    return DetectedActivity.ON_BICYCLE;

                case DetectedActivity.IN_VEHICLE:
                    return DetectedActivity.IN_VEHICLE;

                case DetectedActivity.RUNNING:
                    return DetectedActivity.RUNNING;

                case DetectedActivity.ON_FOOT:
                    return DetectedActivity.ON_FOOT;

                case DetectedActivity.STILL:
                    return DetectedActivity.STILL;

                case DetectedActivity.TILTING:
                    return DetectedActivity.TILTING;

                default:
                    return DetectedActivity.UNKNOWN;

            }
        }
        return DetectedActivity.UNKNOWN;
    }

    /**
     * ActivityRecognitionResult.extractResult reads from an Intent, so one is rebuilt from the
     * action and extras; it yields null when the intent holds no recognition result.
     */
    @VisibleForTesting
    ActivityRecognitionResult extractRecognitionResult(String action, Bundle extras)
    {
        Intent intent = new Intent(action);
        intent.putExtras(extras);
        return ActivityRecognitionResult.extractResult(intent);
    }

    /**
     * Same rebuild for transition results; null comes back when the intent holds no transition
     * result.
     */
    @VisibleForTesting
    ActivityTransitionResult extractTransitionResult(String action, Bundle extras)
    {
        Intent intent = new Intent(action);
        intent.putExtras(extras);
        return ActivityTransitionResult.extractResult(intent);
    }

    /**
     * Uses the same list of kept types as mapActivityType but without the Play Services check, so
     * building transition requests does not depend on availability.
     */
    private int normalizeActivityType(int googleActivityType)
    {
        switch (googleActivityType)
        {
            case DetectedActivity.ON_BICYCLE:
                return DetectedActivity.ON_BICYCLE;

            case DetectedActivity.IN_VEHICLE:
                return DetectedActivity.IN_VEHICLE;

            case DetectedActivity.WALKING:
                return DetectedActivity.WALKING;

            case DetectedActivity.RUNNING:
                return DetectedActivity.RUNNING;

            case DetectedActivity.TILTING:
                return DetectedActivity.TILTING;

            case DetectedActivity.STILL:
                return DetectedActivity.STILL;

            case DetectedActivity.ON_FOOT:
                return DetectedActivity.ON_FOOT;

            case DetectedActivity.UNKNOWN:
            default:
                return DetectedActivity.UNKNOWN;
        }
    }

    /**
     * Only 0 maps to ENTER; every other value, negatives included, maps to EXIT.
     */
    private int toTransitionType(int state)
    {
        return (state == 0) ?
                ActivityTransition.ACTIVITY_TRANSITION_ENTER :
                ActivityTransition.ACTIVITY_TRANSITION_EXIT;
    }
}
