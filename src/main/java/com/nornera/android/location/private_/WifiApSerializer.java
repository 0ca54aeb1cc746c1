/*
 * Copies nine attributes of a NetworkScanResult into boxed fields and emits them as a map. Each
 * value goes through MultiValueMaps.putIfNotNull under a short key such as "ap_ts", "con" or
 * "auth".
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.util.MultiValueMaps;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializer for a {@link com.nornera.android.location.private_.NetworkScanResult}
 */
class WifiApSerializer
{

  private String ssid;
  private String bssid;
  /**
   * Boxed types let a missing value be null, which putIfNotNull can then leave out of the map.
   */
  private Integer level;
  private Integer frequency;
  private Long apTimestamp;
  private Boolean connected;
  private Boolean authenticated;
  private String venueName;
  private String channelWidth;

  /**
   * Reads everything once; a null scanResult throws NullPointerException.
   */
  WifiApSerializer(NetworkScanResult scanResult)
  {
    this.ssid = scanResult.getSsid();
    this.bssid = scanResult.getBssid();
    this.level = scanResult.getLevel();
    this.frequency = scanResult.getFrequency();
    this.apTimestamp = scanResult.getTimestamp();
    this.connected = scanResult.isConnected();
    this.authenticated = scanResult.isAuthenticationEnabled();
    this.venueName = scanResult.getVenueName();
    this.channelWidth = scanResult.getChannelWidth();
  }

  Map<String, Serializable> toMap()
  {
    Map<String, Serializable> data = new HashMap<String, Serializable>();
    //
    MultiValueMaps.putIfNotNull(data, "ssid", ssid);
    MultiValueMaps.putIfNotNull(data, "bssid", bssid);
    MultiValueMaps.putIfNotNull(data, "level", level);
    MultiValueMaps.putIfNotNull(data, "frequency", frequency);
    // The access point timestamp goes under "ap_ts", a different key from the event-level "ts"
    // that WifiScanEventSerializer writes.
    MultiValueMaps.putIfNotNull(data, "ap_ts", apTimestamp);
    MultiValueMaps.putIfNotNull(data, "con", connected);
    MultiValueMaps.putIfNotNull(data, "auth", authenticated);
    MultiValueMaps.putIfNotNull(data, "venue_name", venueName);
    MultiValueMaps.putIfNotNull(data, "channel_width", channelWidth);
    //
    return data;
  }

}
