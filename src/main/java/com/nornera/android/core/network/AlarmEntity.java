/*
 * JSON-mapped form of an Alarm, filled from a JSONObject by JsonModel.parseFromJSON or copied from
 * an Alarm; toAlarm rebuilds the Alarm through the nested AlarmInfoEntity.
 */
package com.nornera.android.core.network;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public class AlarmEntity extends JsonModel {

    @JsonField(name = "alarm_info")
    private AlarmInfoEntity alarmInfo;

    @JsonField(name = "trigger_time")
    private long triggerTime;

    // [START] Constructors ------------------------------------------------------------------------

    public AlarmEntity() {

    }


    public AlarmEntity(@NonNull JSONObject jsonObject) throws SerializationException {
        this();
        parseFromJSON(jsonObject);
    }

    public AlarmEntity(@NonNull Alarm alarm) {
        this.alarmInfo = new AlarmInfoEntity(alarm.getAlarmInfo());
        this.triggerTime = alarm.getTriggerTime();
    }

    // [END] Constructors --------------------------------------------------------------------------

    public Alarm toAlarm() {
        // Needs alarmInfo to be set: an entity made by the no-argument constructor and left
        // unfilled throws NullPointerException here.
        return new Alarm(alarmInfo.toAlarmInfo(), triggerTime);
    }
}
