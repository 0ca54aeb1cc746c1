/*
 * A value pairing a BSSID with an SSID, used as the stored identity of the home and work networks;
 * equality and hash cover exactly those two strings, with null-safe comparison.
 */
package com.nornera.android.location.private_;

import android.text.TextUtils;

/**
 * Identity of an access point: its BSSID and SSID. Two keys with the same pair are equal.
 */
public class WifiKey
{
    private String bssid;
    private String ssid;

    public WifiKey(String bssid, String ssid)
    {
        this.bssid = bssid;
        this.ssid = ssid;
    }

    public String getBssid()
    {
        return bssid;
    }

    public String getSsid()
    {
        return ssid;
    }

    /**
     * A key without a BSSID names no access point.
     */
    public boolean isValid()
    {
        // TextUtils.isEmpty treats null and the empty string alike, so both make the key invalid;
        // the SSID is not checked.
        return !TextUtils.isEmpty(bssid);
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        WifiKey wifiKey = (WifiKey) o;

        if(bssid != null ? !bssid.equals(wifiKey.bssid) : wifiKey.bssid != null) return false;
        return ssid != null ? ssid.equals(wifiKey.ssid) : wifiKey.ssid == null;
    }

    @Override
    public int hashCode()
    {
        // Built from the same two fields as equals, so keys behave correctly in hash sets and
        // maps.
        int result = bssid != null ? bssid.hashCode() : 0;
        result = 31 * result + (ssid != null ? ssid.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "WifiKey{" +
                "bssid='" + bssid + '\'' +
                ", ssid='" + ssid + '\'' +
                '}';
    }
}
