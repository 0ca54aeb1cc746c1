/*
 * Describes one network connection snapshot for tracking: a type code and a state code, plus
 * either the Wi-Fi identifier and link speed or the mobile subtype and operator list, and a
 * timestamp. The factories fill only the fields that fit the type. typeOf and stateOf map
 * Android's NetworkInfo onto the codes, and toMap turns the event into the tracking payload. The
 * connectivity tracker uses equals to skip repeated events.
 */
package com.nornera.android.location.private_;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nornera.android.core.util.Validator;
import com.nornera.android.location.LocationMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkConnectionEvent implements LocationMessage {

    /**
     * Type codes 1 to 4 and state codes 5 to 7 are separate ranges, and toMap, typeName and
     * stateName rely on these exact values.
     */
    static final int NONE = 1;
    static final int WIFI = 2;
    static final int MOBILE = 3;
    static final int BLUETOOTH = 4;

    static final int UNKNOWN = 5;
    static final int CONNECTED = 6;
    static final int DISCONNECTED = 7;

    /**
     * With these defaults a bare new instance reports NONE with UNKNOWN, which fallbackEvent
     * relies on.
     */
    private int connectionType = NONE;
    private int connectionState = UNKNOWN;

    /**
     * Holds whatever identifier ofWifi receives; the connectivity tracker passes the BSSID.
     */
    private String ssid;
    private int linkSpeed;

    private List<String> networkOperators;
    private String subtype;

    /**
     * Zero until setTimestamp is called; left out of toMap but part of equals and hashCode.
     */
    private long timestamp;

    public static NetworkConnectionEvent ofWifi(int connectionState, String ssid, int linkSpeed) {
        NetworkConnectionEvent event = new NetworkConnectionEvent();

        event.connectionType = WIFI;
        event.connectionState = connectionState;

        event.ssid = ssid;
        event.linkSpeed = linkSpeed;

        return event;
    }

    public static NetworkConnectionEvent ofMobile(int connectionState, String subtype, List<String> networkOperators) {
        NetworkConnectionEvent event = new NetworkConnectionEvent();

        event.connectionType = MOBILE;
        event.connectionState = connectionState;

        event.subtype = subtype;
        event.networkOperators = networkOperators;

        return event;
    }

    public static NetworkConnectionEvent create(int connectionType, int connectionState) {
        NetworkConnectionEvent event = new NetworkConnectionEvent();

        event.connectionType = connectionType;
        event.connectionState = connectionState;

        return event;
    }

    @Override
    public Map<String, Serializable> toMap() {

        Map<String, Serializable> map = new HashMap<>();

        // Zero or negative speeds, and null or empty strings and lists, are omitted rather than
        // sent as empty values.
        if (linkSpeed > 0) {
            map.put("link_speed", linkSpeed);
        }

        if (!Validator.isNullOrEmpty(ssid)) {
            map.put("ssid", ssid);
        }

        if (!Validator.isNullOrEmpty(subtype)) {
            map.put("subtype", subtype);
        }

        if (!Validator.isNullOrEmpty(networkOperators)) {
            // The operator list is copied into an ArrayList so the map holds a Serializable value.
            map.put("network_operator_list", new ArrayList<Serializable>(networkOperators));
        }

        // Every type and state constant has a label, so both keys are present for events built
        // from these constants; a code outside them would leave its key out.
        switch (connectionType) {
            case NONE:
                map.put("connection_type", "no_connection");
                break;
            case WIFI:
                map.put("connection_type", "wifi");
                break;
            case MOBILE:
                map.put("connection_type", "mobile");
                break;
            case BLUETOOTH:
                map.put("connection_type", "bluetooth");
                break;
        }

        switch (connectionState) {
            case CONNECTED:
                map.put("connection_state", "connected");
                break;
            case DISCONNECTED:
                map.put("connection_state", "disconnected");
                break;
            case UNKNOWN:
                map.put("connection_state", "unknown");
                break;
        }

        return map;
    }

    static int stateOf(NetworkInfo info) {

        if (info == null) return UNKNOWN;

        NetworkInfo.State state = info.getState();

        // Intermediate states such as CONNECTING or SUSPENDED map to UNKNOWN.
        if (state == NetworkInfo.State.CONNECTED) {
            return CONNECTED;
        } else if (state == NetworkInfo.State.DISCONNECTED) {
            return DISCONNECTED;
        }

        return UNKNOWN;
    }

    static int typeOf(NetworkInfo info) {

        if (info == null) return NONE;

        int type = info.getType();

        // Any other network type, such as Ethernet, maps to NONE, the same as no network.
        if (type == ConnectivityManager.TYPE_WIFI) {
            return WIFI;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            return MOBILE;
        } else if (type == ConnectivityManager.TYPE_BLUETOOTH) {
            return BLUETOOTH;
        }

        return NONE;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        NetworkConnectionEvent other = (NetworkConnectionEvent) o;

        if (connectionType != other.connectionType) return false;
        if (connectionState != other.connectionState) return false;
        if (linkSpeed != other.linkSpeed) return false;
        // Two otherwise identical events with different timestamps are not equal.
        if (timestamp != other.timestamp) return false;

        if (ssid != null ? !ssid.equals(other.ssid) : other.ssid != null)
            return false;

        if (networkOperators != null ? !networkOperators.equals(other.networkOperators) : other.networkOperators != null)
            return false;

        return subtype != null ? subtype.equals(other.subtype) : other.subtype == null;

    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals, with 31 as the multiplier, so equal events hash
        // alike; setTimestamp changes the hash, so an event should not be re-timestamped while
        // stored in a hashed collection.
        int result = connectionType;

        result = 31 * result + connectionState;
        result = 31 * result + (ssid != null ? ssid.hashCode() : 0);
        result = 31 * result + linkSpeed;
        result = 31 * result + (networkOperators != null ? networkOperators.hashCode() : 0);
        result = 31 * result + (subtype != null ? subtype.hashCode() : 0);
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));

        return result;
    }

    @Override
    public String toString()  {

        // The Wi-Fi identifier is printed as "identifier"; the timestamp and link speed are not
        // printed.
        return "NetworkConnectionEvent{" +
                "connectionType=" + typeName() +
                ", connectionState=" + stateName() +
                (ssid != null ? ", identifier=" + ssid: "") +
                (networkOperators != null ? ", networkOperators=" + networkOperators: "") +
                (subtype != null ? ", subtype=" + subtype : "") +
                '}';

    }

    private String stateName() {
        if (connectionState == UNKNOWN) {
            return "UNKNOWN";
        } else if (connectionState == CONNECTED) {
            return "CONNECTED";
        } else {
            // Any value other than UNKNOWN or CONNECTED prints as DISCONNECTED; typeName likewise
            // falls back to BLUETOOTH.
            return "DISCONNECTED";
        }
    }

    private String typeName() {
        if (connectionType == NONE) {
            return "NONE";
        } else if (connectionType == WIFI) {
            return "WIFI";
        } else if (connectionType == MOBILE) {
            return "MOBILE";
        } else {
            return "BLUETOOTH";
        }
    }

    int getConnectionType() {
        return connectionType;
    }

    /**
     * Changes the event after construction; ConnectivityTracker calls it just before storing and
     * posting.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
