/*
 * Holds a Wi-Fi access point's BSSID and SSID as a JsonModel, built from a WifiKey or parsed from
 * a JSONObject, and converts back to a WifiKey.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.network.JsonModel;
import com.nornera.android.core.network.SerializationException;

import org.json.JSONObject;

public class WifiAccessPointRecord
        extends JsonModel
{
    @JsonField(name = "bssid")
    private String bssid;

    @JsonField(name = "ssid")
    private String ssid;

    public WifiAccessPointRecord()
    {
    }

    public WifiAccessPointRecord(@NonNull JSONObject jsonObject)
            throws SerializationException
    {
        // Runs the empty constructor before parseFromJSON; a parse failure comes out as
        // SerializationException.
        this();

        parseFromJSON(jsonObject);
    }

    public WifiAccessPointRecord(@NonNull WifiKey wifiAccessPoint)
    {
        bssid = wifiAccessPoint.getBssid();
        ssid = wifiAccessPoint.getSsid();
    }

    @NonNull
    public WifiKey toAccessPoint()
    {
        return new WifiKey(bssid, ssid);
    }
}
