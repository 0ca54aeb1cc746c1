/*
 * Applies its GPS matchers to the GPS scans of two fingerprints through ScanMatcher.match, which
 * keeps the highest-weighted known result.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import java.util.Collection;

public class GpsScanMatcher
        extends ScanMatcher<GpsScan>
{
    public GpsScanMatcher(@NonNull Collection<Matcher<GpsScan>> matchers, int priority)
    {
        super(matchers, priority);
    }

    @Override
    public MatcherResult compare(@NonNull Fingerprint current, @NonNull Fingerprint lastStored)
    {
        return match(current.getGpsScan(), lastStored.getGpsScan());
    }
}
