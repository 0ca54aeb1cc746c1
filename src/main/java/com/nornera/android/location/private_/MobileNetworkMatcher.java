/*
 * Applies its mobile network matchers to the mobile network scans of two fingerprints and returns
 * the highest-weighted known result chosen by ScanMatcher.match.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import java.util.Collection;

public class MobileNetworkMatcher
        extends ScanMatcher<MobileNetworkScan>
{
    public MobileNetworkMatcher(@NonNull Collection<Matcher<MobileNetworkScan>> matchers,
                                int priority)
    {
        super(matchers, priority);
    }

    @Override
    public MatcherResult compare(@NonNull Fingerprint current, @NonNull Fingerprint lastStored)
    {
        return match(current.getMobileNetworkScan(), lastStored.getMobileNetworkScan());
    }
}
