/*
 * Converts health snapshots to and from a JSON-backed model: the annotated fields carry the wire
 * key names, one constructor parses a JSONObject through JsonModel and another copies a
 * HealthEvent, toMap builds a key-to-value map with the same key names, and toHealthEvent rebuilds
 * a HealthEvent through its builder. A HealthEvent copied in and converted back yields an event
 * equal to the original, since all fourteen fields pass through both steps unchanged.
 */
package com.nornera.android.location.private_;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.nornera.android.core.network.JsonModel;
import com.nornera.android.core.network.JsonModel.JsonField;
import com.nornera.android.core.network.SerializationException;
import com.nornera.android.core.util.MultiValueMaps;

public class HealthEventJson extends JsonModel
{
    /**
     * Each JsonField name here must match the key written in toMap, or a map-based and a
     * JSON-based copy of the same event will disagree.
     */
    @JsonField(name = "last_error_ts")
    private Long lastErrorTimestamp;

    @JsonField(name = "last_alarm_ts")
    private Long lastAlarmTimestamp;

    @JsonField(name = "last_localization_ts")
    private Long lastLocalizationTimestamp;

    @JsonField(name = "last_visit_ts")
    private Long lastVisitTimestamp;

    @JsonField(name = "last_gps_scan_ts")
    private Long lastGpsScanTimestamp;

    @JsonField(name = "last_wifi_scan_ts")
    private Long lastWifiScanTimestamp;

    @JsonField(name = "last_bluetooth_scan_ts")
    private Long lastBluetoothScanTimestamp;

    @JsonField(name = "location_sensors_ok")
    private Boolean locationSensorsOk;

    @JsonField(name = "wifi_sensors_ok")
    private Boolean wifiSensorsOk;

    @JsonField(name = "static_permissions_ok")
    private Boolean staticPermissionsOk;

    @JsonField(name = "runtime_permissions_ok")
    private Boolean runtimePermissionsOk;

    @JsonField(name = "regular_device")
    private Boolean regularDevice;

    @JsonField(name = "irregularity_info")
    private String irregularityInfo;

    @JsonField(name = "missing_permissions")
    private List<String> missingPermissions;

    /**
     * Parsing is left to JsonModel; a SerializationException it raises propagates to the caller.
     */
    public HealthEventJson(JSONObject jsonObject) throws SerializationException
    {
        super(jsonObject);
    }

    /**
     * Copies values by reference from the getters, nulls included; the missing permissions list is
     * shared with the source event, not copied.
     */
    public HealthEventJson(HealthEvent healthEvent){
        lastErrorTimestamp = healthEvent.getLastErrorTimestamp();
        lastAlarmTimestamp = healthEvent.getLastAlarmTimestamp();
        lastLocalizationTimestamp = healthEvent.getLastLocalizationTimestamp();
        lastVisitTimestamp = healthEvent.getLastVisitTimestamp();
        lastGpsScanTimestamp = healthEvent.getLastGpsScanTimestamp();
        lastWifiScanTimestamp = healthEvent.getLastWifiScanTimestamp();
        lastBluetoothScanTimestamp = healthEvent.getLastBluetoothScanTimestamp();
        locationSensorsOk = healthEvent.getLocationSensorsOk();
        wifiSensorsOk = healthEvent.getWifiSensorsOk();
        staticPermissionsOk = healthEvent.getStaticPermissionsOk();
        runtimePermissionsOk = healthEvent.getRuntimePermissionsOk();
        regularDevice = healthEvent.getRegularDevice();
        irregularityInfo = healthEvent.getIrregularityInfo();
        missingPermissions = healthEvent.getMissingPermissions();
    }

    /**
     * Returns a new HashMap per call. The thirteen scalar fields are added via
     * MultiValueMaps.putIfNotNull, while missing_permissions is always put with map.put, so that
     * key is present in every returned map.
     */
    public Map<String, Serializable> toMap()
    {
        Map<String, Serializable> map = new HashMap<>();

        MultiValueMaps.putIfNotNull(map, "last_error_ts", lastErrorTimestamp);
        MultiValueMaps.putIfNotNull(map, "last_alarm_ts", lastAlarmTimestamp);
        MultiValueMaps.putIfNotNull(map, "last_localization_ts", lastLocalizationTimestamp);
        MultiValueMaps.putIfNotNull(map, "last_visit_ts", lastVisitTimestamp);
        MultiValueMaps.putIfNotNull(map, "last_gps_scan_ts", lastGpsScanTimestamp);
        MultiValueMaps.putIfNotNull(map, "last_wifi_scan_ts", lastWifiScanTimestamp);
        MultiValueMaps.putIfNotNull(map, "last_bluetooth_scan_ts", lastBluetoothScanTimestamp);
        MultiValueMaps.putIfNotNull(map, "location_sensors_ok", locationSensorsOk);
        MultiValueMaps.putIfNotNull(map, "wifi_sensors_ok", wifiSensorsOk);
        MultiValueMaps.putIfNotNull(map, "static_permissions_ok", staticPermissionsOk);
        MultiValueMaps.putIfNotNull(map, "runtime_permissions_ok", runtimePermissionsOk);
        MultiValueMaps.putIfNotNull(map, "regular_device", regularDevice);
        MultiValueMaps.putIfNotNull(map, "irregularity_info", irregularityInfo);
        // A fresh ArrayList is built so the map never holds the field's own list; a null field
        // becomes an empty list, so an empty list and null both yield an empty entry.
        List<String> actualList = new ArrayList<>();
        if(missingPermissions != null){
            actualList.addAll(missingPermissions);
        }
        // The cast holds because actualList was created as an ArrayList, which, unlike the List
        // interface, is Serializable and fits the map's value type.
        map.put("missing_permissions", (ArrayList<String>)actualList);
        return map;
    }

    /**
     * Every builder field is set, null or not, so the result is complete; a field dropped here
     * would come back null.
     */
    public HealthEvent toHealthEvent(){
        return new HealthEvent.HealthEventBuilder()
                .setLastErrorTimestamp(lastErrorTimestamp)
                .setLastAlarmTimestamp(lastAlarmTimestamp)
                .setLastLocalizationTimestamp(lastLocalizationTimestamp)
                .setLastVisitTimestamp(lastVisitTimestamp)
                .setLastGpsScanTimestamp(lastGpsScanTimestamp)
                .setLastWifiScanTimestamp(lastWifiScanTimestamp)
                .setLastBluetoothScanTimestamp(lastBluetoothScanTimestamp)
                .setLocationSensorsOk(locationSensorsOk)
                .setWifiSensorsOk(wifiSensorsOk)
                .setStaticPermissionsOk(staticPermissionsOk)
                .setRuntimePermissionsOk(runtimePermissionsOk)
                .setRegularDevice(regularDevice)
                .setIrregularityInfo(irregularityInfo)
                .setMissingPermissions(missingPermissions)
                .build();
    }
}
