/*
 * Captures five fields of a platform ScanResult as a comparable value, so two sets of scan results
 * can be compared entry by entry through equals and hashCode. Instances come only from
 * fromScanResult, which copies the fields at once, so later changes to the ScanResult have no
 * effect on the entry.
 */
package com.nornera.android.location.private_;

import android.net.wifi.ScanResult;
import android.support.annotation.NonNull;

/**
 * The fields of a platform scan result that tell two scans apart; used to compare result sets.
 */
public class WifiScanEntry
{
    private String bssid;
    private String ssid;
    private int level;
    private int frequency;
    private long timestamp;

    public static WifiScanEntry fromScanResult(@NonNull ScanResult scanResult)
    {
        return new WifiScanEntry(scanResult.BSSID, scanResult.SSID, scanResult.level,
                scanResult.frequency, scanResult.timestamp);
    }

    private WifiScanEntry(String bssid, String ssid, int level, int frequency, long timestamp)
    {
        this.bssid = bssid;
        this.ssid = ssid;
        this.level = level;
        this.frequency = frequency;
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        WifiScanEntry that = (WifiScanEntry) o;

        if(level != that.level) return false;
        if(frequency != that.frequency) return false;
        // Including the timestamp makes the same access point seen in two different scans unequal,
        // even at the same level and frequency.
        if(timestamp != that.timestamp) return false;
        if(bssid != null ? !bssid.equals(that.bssid) : that.bssid != null) return false;
        return ssid != null ? ssid.equals(that.ssid) : that.ssid == null;
    }

    @Override
    public int hashCode()
    {
        int result = bssid != null ? bssid.hashCode() : 0;
        result = 31 * result + (ssid != null ? ssid.hashCode() : 0);
        result = 31 * result + level;
        result = 31 * result + frequency;
        // Folds the 64-bit timestamp into an int by XORing its high and low halves, as
        // Long.hashCode does.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }
}
