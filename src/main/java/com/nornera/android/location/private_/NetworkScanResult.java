/*
 * Represents one access point from a Wi-Fi scan as an immutable value. fromScanResult reads a
 * platform ScanResult, derives the authentication flag from its capabilities text and turns its
 * boot-relative timestamp into wall-clock milliseconds. On newer platforms it also adds the venue
 * name and channel width, then hands everything to the Builder. The private constructor copies the
 * Builder's fields once, so later Builder changes do not reach a built result.
 */
package com.nornera.android.location.private_;

import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;

/**
 * One access point seen by a Wi-Fi scan. The timestamp is the wall-clock time (ms) at which the
 * access point was last seen, or null when the platform gives none.
 */
public class NetworkScanResult
{
    private String bssid;
    private String ssid;
    /**
     * Signal strength in dBm, copied from ScanResult.level.
     */
    private int level;
    /**
     * Channel frequency in MHz, copied from ScanResult.frequency.
     */
    private int frequency;
    private Long timestamp;
    private boolean connected;
    private boolean authenticationEnabled;
    /**
     * Null below API 23 or when the platform reports no venue name or an empty one.
     */
    private String venueName;
    /**
     * One of the names from toChannelWidthName, or null below API 23, where it is never set.
     */
    private String channelWidth;

    /**
     * Converts a platform scan result; connected tells whether it is the access point the device
     * is connected to.
     */
    public static NetworkScanResult fromScanResult(@NonNull ScanResult scanResult, boolean connected)
    {
        Builder builder = new Builder()
                .setBssid(scanResult.BSSID)
                .setSsid(scanResult.SSID)
                .setLevel(scanResult.level)
                .setFrequency(scanResult.frequency)
                .setConnected(connected)
                .setAuthenticationEnabled(isAuthenticated(scanResult.capabilities));

        // ScanResult has no timestamp below API 17, and a value of 0 or less counts as missing; in
        // both cases the timestamp stays null.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && scanResult.timestamp > 0)
        {
            // ScanResult.timestamp is in microseconds since boot
            long ageMillis = SystemClock.elapsedRealtime() - scanResult.timestamp / 1000;
            // The scan's age is subtracted from the current wall-clock time. With elapsedRealtime
            // at 100000 ms and a scan timestamp of 95000000 µs (95000 ms), the age is 5000 ms, so
            // the result is now minus 5 s.
            builder.setTimestamp(System.currentTimeMillis() - ageMillis);
        }
        // venueName and channelWidth exist on ScanResult only from API 23, so older platforms
        // leave both fields null.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // An empty venue name becomes null, so consumers need only a null check.
            builder.setVenueName(scanResult.venueName != null && scanResult.venueName.length() > 0
                    ? scanResult.venueName.toString() : null);
            builder.setChannelWidth(toChannelWidthName(scanResult.channelWidth));
        }
        return builder.build();
    }

    /**
     * Counts the access point as secured when its capabilities text names WEP, PSK, EAP or SAE.
     * For example, "[WPA2-PSK-CCMP][ESS]" gives true, while "[ESS]" or null capabilities give
     * false.
     */
    private static boolean isAuthenticated(String capabilities)
    {
        return capabilities != null && (capabilities.contains("WEP")
                || capabilities.contains("PSK")
                || capabilities.contains("EAP")
                || capabilities.contains("SAE"));
    }

    /**
     * Maps the platform channel width constant to the lowercase name kept in the result; any value
     * outside the five known constants becomes "unknown".
     */
    private static String toChannelWidthName(int channelWidth)
    {
        switch(channelWidth)
        {
            case ScanResult.CHANNEL_WIDTH_20MHZ:
                return "20mhz";
            case ScanResult.CHANNEL_WIDTH_40MHZ:
                return "40mhz";
            case ScanResult.CHANNEL_WIDTH_80MHZ:
                return "80mhz";
            case ScanResult.CHANNEL_WIDTH_160MHZ:
                return "160mhz";
            case ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ:
                return "80mhz_plus_80mhz";
            default:
                return "unknown";
        }
    }

    private NetworkScanResult(Builder builder)
    {
        this.bssid = builder.bssid;
        this.ssid = builder.ssid;
        this.level = builder.level;
        this.frequency = builder.frequency;
        this.timestamp = builder.timestamp;
        this.connected = builder.connected;
        this.authenticationEnabled = builder.authenticationEnabled;
        this.venueName = builder.venueName;
        this.channelWidth = builder.channelWidth;
    }

    public String getBssid()
    {
        return bssid;
    }

    public String getSsid()
    {
        return ssid;
    }

    public int getLevel()
    {
        return level;
    }

    public int getFrequency()
    {
        return frequency;
    }

    public Long getTimestamp()
    {
        return timestamp;
    }

    /**
     * Lets a caller check for a missing timestamp without unboxing getTimestamp, which would throw
     * on null.
     */
    public boolean hasTimestamp()
    {
        return timestamp != null;
    }

    public boolean isConnected()
    {
        return connected;
    }

    public boolean isAuthenticationEnabled()
    {
        return authenticationEnabled;
    }

    public String getVenueName()
    {
        return venueName;
    }

    public String getChannelWidth()
    {
        return channelWidth;
    }

    @Override
    public String toString()
    {
        return "NetworkScanResult{" +
                "bssid='" + bssid + '\'' +
                ", ssid='" + ssid + '\'' +
                ", level=" + level +
                ", frequency=" + frequency +
                ", timestamp=" + timestamp +
                ", connected=" + connected +
                '}';
    }

    /**
     * Collects the values for the private constructor. Unset fields keep the Java defaults (null,
     * 0, false), and one Builder can build several results, each taking its values at build time.
     */
    public static class Builder
    {
        private String bssid;
        private String ssid;
        private int level;
        private int frequency;
        private Long timestamp;
        private boolean connected;
        private boolean authenticationEnabled;
        private String venueName;
        private String channelWidth;

        public Builder setBssid(String bssid)
        {
            this.bssid = bssid;
            return this;
        }

        public Builder setSsid(String ssid)
        {
            this.ssid = ssid;
            return this;
        }

        public Builder setLevel(int level)
        {
            this.level = level;
            return this;
        }

        public Builder setFrequency(int frequency)
        {
            this.frequency = frequency;
            return this;
        }

        public Builder setTimestamp(Long timestamp)
        {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setConnected(boolean connected)
        {
            this.connected = connected;
            return this;
        }

        public Builder setAuthenticationEnabled(boolean authenticationEnabled)
        {
            this.authenticationEnabled = authenticationEnabled;
            return this;
        }

        public Builder setVenueName(String venueName)
        {
            this.venueName = venueName;
            return this;
        }

        public Builder setChannelWidth(String channelWidth)
        {
            this.channelWidth = channelWidth;
            return this;
        }

        public NetworkScanResult build()
        {
            return new NetworkScanResult(this);
        }
    }
}
