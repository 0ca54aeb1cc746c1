/*
 * Groups several matchers for one scan type and picks the best result between fingerprints. match
 * runs each matcher, skips unknown results and keeps the result from the highest-weighted matcher,
 * recording that weight in bestWeight. findBestMatch runs every scan matcher against each stored
 * fingerprint and reads bestWeight right after compare. So compare must go through match, with no
 * other compare on the same instance in between.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public abstract class ScanMatcher<T>
{
    private Set<Matcher<T>> matchers;

    private int bestWeight;

    private int priority;

    ScanMatcher(@NonNull Collection<Matcher<T>> matchers, int priority)
    {
        // Copied into a HashSet, so matchers that are equal collapse to one and the iteration
        // order is unspecified; ties on weight go to whichever the set yields first.
        this.matchers = new HashSet<Matcher<T>>(matchers);
        this.priority = priority;
    }

    private int getBestWeight()
    {
        return bestWeight;
    }

    public int getPriority()
    {
        return priority;
    }

    /* Compares the scans of two snapshots; implemented by subclasses */
    public abstract MatcherResult compare(@NonNull Fingerprint current,
                                        @NonNull Fingerprint lastStored);

    MatcherResult match(@Nullable T firstScan, @Nullable T secondScan)
    {
        MatcherResult bestMatchResult = new MatcherResult("unknown", 0);
        // Reset on each call so the weight reflects only this comparison; it stays 0 when every
        // result is unknown.
        bestWeight = 0;

        for (Matcher<T> matcher : matchers)
        {
            MatcherResult result = matcher.match(firstScan, secondScan);

            // Skip unknown results and keep going until you find a non unknown
            if (result.isUnknown())
            {
                continue;
            }

            int weight = matcher.getWeight();

            // Strictly greater, so a matcher with weight 0 can never replace the initial unknown
            // result.
            if (weight > bestWeight)
            {
                bestWeight = weight;
                bestMatchResult = result;
            }
        }

        return bestMatchResult;
    }

    public static MatcherResult findBestMatch(@NonNull Set<ScanMatcher> scanMatcher, @NonNull Collection<Fingerprint> stored, @Nullable Fingerprint current)
    {
        int bestPriority = -1;
        int bestWeight = 0;
        MatcherResult bestMatchResult = new MatcherResult("unknown", 0);

        if (current == null)
        {
            return bestMatchResult;
        }

        for (Fingerprint snapshot : stored)
        {
            // Protect the matching procedure from being interrupted by potential null entries on
            // the last seen scans
            if (snapshot == null)
            {
                continue;
            }

            for (ScanMatcher matcher : scanMatcher)
            {
                MatcherResult matchResult = matcher.compare(snapshot, current);
                int weight = matcher.getBestWeight();
                int priority = matcher.getPriority();

                // Skip unknown match results
                if (matchResult.isUnknown())
                {
                    continue;
                }

                // Favor higher priority matches if weights are equal
                if (weight > bestWeight ||
                        (weight == bestWeight && priority > bestPriority))
                {
                    bestWeight = weight;
                    bestMatchResult = matchResult;
                    bestPriority = priority;
                }
            }
        }

        return bestMatchResult;
    }
}
