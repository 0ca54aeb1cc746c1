/*
 * Turns an activity reading into an environment level. It returns 2 when the confidence reaches
 * the minimum and the activity type is 0 or 1, and 0 otherwise, including for a null reading.
 */
package com.nornera.android.location.private_;

import android.support.annotation.Nullable;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LocationQualityChecker {

    private static final Set<Integer> allowedStates = Collections.unmodifiableSet( new HashSet<>( Arrays.asList( 0, 1 ) ) );
    private int minLevel;

    public LocationQualityChecker( int minLevel )
    {
        this.minLevel = minLevel;
    }

    public int scoreLocation( @Nullable ActivityReading reading )
    {
        if( reading != null )
        {
            int confidence = reading.getConfidence();
            int activityState = reading.getActivityType();
            // Example: with minLevel 75, confidence 80 and type 1 give 2. Confidence 74, or type
            // 3, gives 0.
            if( confidence >= minLevel && allowedStates.contains( activityState ) )
            {
                return 2;
            }
        }
        return 0;
    }
}
