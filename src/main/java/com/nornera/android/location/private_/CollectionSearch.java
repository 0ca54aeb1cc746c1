/*
 * Linear searches over Wi-Fi scan data. They find the first connected access point, build a key
 * from the first connected scan result, or test whether any network name contains one of the given
 * keywords, ignoring case. Each search returns on its first hit, so the iteration order of the
 * collection decides which entry wins.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class CollectionSearch
{
    @Nullable
    public static AccessPointMeasure findFirstActive(@NonNull Collection<AccessPointMeasure> accessPoints)
    {
        for (AccessPointMeasure apMeasure : accessPoints)
        {
            if (apMeasure.getConnected())
            {
                return apMeasure;
            }
        }
        return null;
    }

    @Nullable
    public static WifiKey findEnabledEntry(@NonNull Collection<NetworkScanResult> accessPoints)
    {
        for (NetworkScanResult apMeasure : accessPoints)
        {
            if (apMeasure.isConnected())
            {
                // The key is built from the BSSID and SSID of the first connected entry. Null
                // means no entry is connected or the collection is empty.
                return new WifiKey(apMeasure.getBssid(), apMeasure.getSsid());
            }
        }
        return null;
    }

    public static boolean containsAnyKeyword(@NonNull Collection<NetworkScanResult> accessPoints, @NonNull List<String> keywords)
    {
        for (NetworkScanResult apMeasure : accessPoints)
        {
            String ssid = apMeasure.getSsid();
            // Entries without an SSID are skipped instead of compared.
            if (ssid != null && containsIgnoreCase(ssid, keywords))
            {
                return true;
            }
        }
        return false;
    }

    private static boolean containsIgnoreCase(@NonNull String ssid, @NonNull List<String> keywords)
    {
        for (String keyword : keywords)
        {
            // Both sides are lowered with the default locale, so the keyword "Cafe" matches the
            // SSID "MyCAFE_Guest". An empty keyword matches every non-null SSID.
            if (ssid.toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault())))
            {
                return true;
            }
        }
        return false;
    }
}
