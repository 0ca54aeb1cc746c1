package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.network.JsonModel;

/**
 * JSON form of AccessPointMeasure. The key names are short ("con", "auth", "ap_ts") and must match
 * what the server expects.
 */
public class WifiAccessPoint extends JsonModel {

    ///////////////////////////////////////////
    // Variables
    ///////////////////////////////////////////

    @JsonField(name = "bssid")
    private String bssid;

    @JsonField(name = "ssid")
    private String ssid;

    @JsonField(name = "level")
    private int level;

    @JsonField(name = "frequency")
    private int frequency;

    @JsonField(name = "con")
    private boolean connected;

    @JsonField(name = "auth")
    private boolean authenticated;

    /**
     * Boxed so that a missing timestamp stays null instead of becoming 0.
     */
    @JsonField(name = "ap_ts")
    private Long apTimestamp;

    @JsonField(name = "venue_name")
    private String venueName;

    @JsonField(name = "channel_width")
    private String channelWidth;

    ///////////////////////////////////////////
    // Initialization
    ///////////////////////////////////////////

    public WifiAccessPoint() {
    }

    public WifiAccessPoint(@NonNull AccessPointMeasure measure) {
        bssid = measure.getBssid();
        ssid = measure.getSsid();
        level = measure.getLevel();
        frequency = measure.getFrequency();
        connected = measure.getConnected();
        authenticated = measure.getAuthenticated();
        apTimestamp = measure.getTimestamp();
        venueName = measure.getVenueName();
        channelWidth = measure.getChannelWidth();
    }

    public AccessPointMeasure build() {
        return new AccessPointMeasure.AccessPointMeasureBuilder()
                .setBssid(bssid)
                .setSsid(ssid)
                .setLevel(level)
                .setFrequency(frequency)
                .setConnected(connected)
                .setAuthenticated(authenticated)
                .setTimestamp(apTimestamp)
                .setVenueName(venueName)
                .setChannelWidth(channelWidth)
                .build();
    }
}
