/*
 * Reports whether any non-null place in the set carries at least one of the given tags among its
 * labels. Both loops return on the first hit.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import java.util.List;
import java.util.Set;

public class TagMatcher
{
    public static boolean matchesAny(@NonNull Set<Place> places, @NonNull List<String> tags)
    {
        for (Place place : places)
        {
            if (place != null && containsAny(place, tags))
            {
                return true;
            }
        }
        return false;
    }

    private static boolean containsAny(@NonNull Place place, @NonNull List<String> labels)
    {
        Set<String> placeLabels = place.getLabelSet();
        // A place without a label set matches nothing.
        if (placeLabels != null)
        {
            for (String label : labels)
            {
                // The match is an exact, case-sensitive set lookup.
                if (placeLabels.contains(label))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
