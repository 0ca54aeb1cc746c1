package com.nornera.android.location.private_;

import android.support.annotation.Nullable;

/**
 * The generic interface that defines a matcher. It can be used to determine if a match between two
 * items is to be considered.
 *
 * @param <T> the type of items that will be matched.
 */
public interface Matcher<T>
{
    /**
     * The weight used to rank this matcher's results against those of the other matchers.
     */
    int getWeight();

    /**
     * Determines if two items considered a match.
     *
     * @param lastItem     the first item to match.
     * @param currentItem the second item to match.
     * @return the {@link MatcherResult} of the comparison.
     */
    MatcherResult match(@Nullable T lastItem, @Nullable T currentItem);
}
