/*
 * Applies its Wi-Fi matchers to the Wi-Fi scans of two fingerprints and returns the
 * highest-weighted known result picked by ScanMatcher.match.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import java.util.Collection;

public class WifiScanMatcher
        extends ScanMatcher<WifiScan>
{
    public WifiScanMatcher(@NonNull Collection<Matcher<WifiScan>> matchers, int priority)
    {
        super(matchers, priority);
    }

    @Override
    public MatcherResult compare(@NonNull Fingerprint current, @NonNull Fingerprint lastStored)
    {
        return match(current.getWifiScan(), lastStored.getWifiScan());
    }
}
