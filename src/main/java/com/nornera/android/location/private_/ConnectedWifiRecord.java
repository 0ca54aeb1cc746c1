/*
 * Holds the connected Wi-Fi details (BSSID, SSID, level, frequency, link speed) as a JsonModel.
 * They are copied from a WifiConnectionInfo and rebuilt into a new one through its builder.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.network.JsonModel;

public class ConnectedWifiRecord
        extends JsonModel
{
    @JsonField (name = "bssid")
    private String bssid;

    @JsonField (name = "ssid")
    private String ssid;

    @JsonField (name = "level")
    private int level;

    @JsonField (name = "frequency")
    private int frequency;

    @JsonField (name = "link_speed")
    private int linkSpeed;

    public ConnectedWifiRecord()
    {
    }

    public ConnectedWifiRecord(@NonNull WifiConnectionInfo wifiConnectionInfo)
    {
        bssid = wifiConnectionInfo.getBssid();
        ssid = wifiConnectionInfo.getSsid();
        level = wifiConnectionInfo.getLevel();
        frequency = wifiConnectionInfo.getFrequency();
        linkSpeed = wifiConnectionInfo.getLinkSpeed();
    }

    @NonNull
    public WifiConnectionInfo toWifiConnectionInfo()
    {
        // Every field goes to the builder even when unset, so an unfilled record gives null
        // strings and zero numbers.
        return new WifiConnectionInfo.WifiConnectionInfoBuilder()
                .setBssid(bssid)
                .setSsid(ssid)
                .setLevel(level)
                .setFrequency(frequency)
                .setLinkSpeed(linkSpeed)
                .build();
    }
}
