/*
 * Serializes a map of named alarms. Each Alarm is wrapped in an AlarmEntity under the same key for
 * JSON, and toAlarms turns the map back into Alarms.
 */
package com.nornera.android.core.network;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlarmsEntity extends JsonModel {

    /**
     * Package-private and keyed by the caller's names; it stays null until the map constructor or
     * parsing fills it.
     */
    @JsonField(name = "alarms")
    HashMap<String, AlarmEntity> alarms;

    // [START] Constructors ------------------------------------------------------------------------

    public AlarmsEntity() {

    }


    public AlarmsEntity(@NonNull JSONObject jsonObject) throws SerializationException {
        this();
        parseFromJSON(jsonObject);
    }

    /**
     * Throws a NullPointerException if alarmMap is null. Null alarm values also fail, inside
     * AlarmEntity.
     */
    public AlarmsEntity(Map<String, Alarm> alarmMap) {
        this.alarms = new HashMap<>();

        for (Map.Entry<String, Alarm> entry : alarmMap.entrySet()) {
            this.alarms.put(entry.getKey(), new AlarmEntity(entry.getValue()));
        }
    }

    // [END] Constructors --------------------------------------------------------------------------


    public Map<String, Alarm> toAlarms() {
        // Always returns a new HashMap. When alarms is null, for instance after the no-argument
        // constructor, the result is empty rather than null.
        Map<String, Alarm> result = new HashMap<>();
        if (alarms != null) {
            for (Map.Entry<String, AlarmEntity> entry : alarms.entrySet()) {
                result.put(entry.getKey(), entry.getValue().toAlarm());
            }
        }
        return result;
    }
}
