/*
 * Converts a WifiState to JSON or to a map, and back from JSON, through three booleans annotated
 * for JsonModel. toJson and toMap copy the three flags out of a WifiState. fromJson parses a
 * JSONObject into the fields and rebuilds the int state from them.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.network.JsonModel;
import com.nornera.android.core.network.SerializationException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WifiStateJson extends JsonModel
{

    @JsonField(name = "wifi_available")
    private boolean wifiAvailable;

    @JsonField(name = "wifi_enabled")
    private boolean wifiEnabled;

    @JsonField(name = "wifi_background_scan_enabled")
    private boolean wifiBackgroundScanEnabled;

    public WifiStateJson()
    {

    }

    private WifiStateJson(@NonNull JSONObject json) throws SerializationException
    {
        this();
        parseFromJSON(json);
    }

    private WifiStateJson(@NonNull WifiState newState)
    {
        this.wifiAvailable = newState.isAvailable();
        this.wifiEnabled = newState.isEnabled();
        this.wifiBackgroundScanEnabled = newState.isBackgroundScanEnabled();
    }

    public static JSONObject toJson(@NonNull WifiState newState) throws SerializationException
    {
        WifiStateJson json = new WifiStateJson(newState);
        return json.parseToJSON();
    }

    public static Map<String, Serializable> toMap(@NonNull WifiState wifiState)
    {
        WifiStateJson json = new WifiStateJson(wifiState);
        return json.toMap();
    }

    public static WifiState fromJson(JSONObject newState) throws SerializationException
    {
        WifiStateJson plainState = new WifiStateJson(newState);
        return plainState.toWifiState();
    }

    private Map<String, Serializable> toMap()
    {
        Map<String, Serializable> wifiMap = new HashMap<>();
        // When Wi-Fi is unavailable the map is empty, and wifi_available itself is never added.
        // Example: available, enabled, no background scan gives {wifi_enabled=true,
        // wifi_background_scan_enabled=false}.
        if (wifiAvailable)
        {
            wifiMap.put("wifi_enabled", wifiEnabled);
            wifiMap.put("wifi_background_scan_enabled", wifiBackgroundScanEnabled);
        }

        return wifiMap;
    }

    private WifiState toWifiState() throws SerializationException
    {
        // Reverses WifiState's encoding: unavailable gives -1 whatever wifiEnabled holds;
        // otherwise enabled gives 1 and disabled gives 0. Example: available=true, enabled=false
        // gives 0.
        int state = wifiAvailable
                ? (wifiEnabled ? 1 : 0)
                : -1;
        return new WifiState(state, wifiBackgroundScanEnabled);
    }
}
