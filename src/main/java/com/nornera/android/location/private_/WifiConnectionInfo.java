/*
 * A value holding the connected access point's BSSID, SSID, signal level, frequency and link
 * speed. It is filled in by the nested builder and created only through build(); it has no
 * setters. Equality and hash cover all five fields, so two readings of the same network that
 * differ only in level or link speed are unequal. WifiKey compares by BSSID and SSID alone.
 */
package com.nornera.android.location.private_;

/**
 * The access point the device is connected to, as read from the Wi-Fi service.
 */
public class WifiConnectionInfo
{
    private String bssid;
    private String ssid;
    private int level;
    private int frequency;
    private int linkSpeed;

    private WifiConnectionInfo(WifiConnectionInfoBuilder builder)
    {
        // Copies the builder's fields at build time, so later builder calls do not change objects
        // already built.
        this.bssid = builder.bssid;
        this.ssid = builder.ssid;
        this.level = builder.level;
        this.frequency = builder.frequency;
        this.linkSpeed = builder.linkSpeed;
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

    public int getLinkSpeed()
    {
        return linkSpeed;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        WifiConnectionInfo that = (WifiConnectionInfo) o;

        if(level != that.level) return false;
        if(frequency != that.frequency) return false;
        if(linkSpeed != that.linkSpeed) return false;
        // Null-safe comparison: two null BSSIDs are equal, and null differs from any string; the
        // SSID line below works the same way.
        if(bssid != null ? !bssid.equals(that.bssid) : that.bssid != null) return false;
        return ssid != null ? ssid.equals(that.ssid) : that.ssid == null;
    }

    @Override
    public int hashCode()
    {
        // Uses the 31-multiplier combination over the same five fields that equals compares, so
        // equal objects always hash alike.
        int result = bssid != null ? bssid.hashCode() : 0;
        result = 31 * result + (ssid != null ? ssid.hashCode() : 0);
        result = 31 * result + level;
        result = 31 * result + frequency;
        result = 31 * result + linkSpeed;
        return result;
    }

    @Override
    public String toString()
    {
        return "WifiConnectionInfo{" +
                "bssid='" + bssid + '\'' +
                ", ssid='" + ssid + '\'' +
                ", level=" + level +
                ", frequency=" + frequency +
                ", linkSpeed=" + linkSpeed +
                '}';
    }

    /**
     * Unset strings stay null and unset ints stay 0; build() does no checks, so an object can lack
     * a BSSID.
     */
    public static class WifiConnectionInfoBuilder
    {
        private String bssid;
        private String ssid;
        private int level;
        private int frequency;
        private int linkSpeed;

        public WifiConnectionInfoBuilder setBssid(String bssid)
        {
            this.bssid = bssid;
            return this;
        }

        public WifiConnectionInfoBuilder setSsid(String ssid)
        {
            this.ssid = ssid;
            return this;
        }

        public WifiConnectionInfoBuilder setLevel(int level)
        {
            this.level = level;
            return this;
        }

        public WifiConnectionInfoBuilder setFrequency(int frequency)
        {
            this.frequency = frequency;
            return this;
        }

        public WifiConnectionInfoBuilder setLinkSpeed(int linkSpeed)
        {
            this.linkSpeed = linkSpeed;
            return this;
        }

        public WifiConnectionInfo build()
        {
            // Each call makes a new object, so one builder can produce several.
            return new WifiConnectionInfo(this);
        }
    }
}
