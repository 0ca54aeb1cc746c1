/*
 * Converts an AlarmInfo to and from a JSON-mappable form. The receiver class is stored as its name
 * and resolved again with Class.forName. Extras are held as a String-to-String HashMap, taken from
 * a PersistentBundle and wrapped back into one. The fields are filled either from an AlarmInfo or
 * by JsonModel.parseFromJSON on a JSONObject.
 */
package com.nornera.android.core.network;

import android.support.annotation.NonNull;
import android.util.Log;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.PersistentBundle;

import java.util.HashMap;

import org.json.JSONObject;

public class AlarmInfoEntity extends JsonModel {

    private static final String TAG = LogTags.getTag(AlarmInfoEntity.class);

    @JsonField(name = "code")
    private int code;

    @JsonField(name = "action")
    private String action;

    @JsonField(name = "receiver_class")
    private String receiverClass;

    @JsonField(name = "description")
    private String description;

    @JsonField(name = "latency")
    private long latency;

    @JsonField(name = "interval")
    private long interval;

    /**
     * Holds the bundle's contents as plain string pairs, which is the shape that JSON mapping uses
     * here.
     */
    @JsonField(name = "extras")
    private HashMap<String, String> extras;

    @JsonField(name = "alarm_type")
    private int alarmType;


    // [START] Constructors ------------------------------------------------------------------------

    public AlarmInfoEntity() {

    }


    public AlarmInfoEntity(@NonNull JSONObject jsonObject) throws SerializationException {
        this();
        parseFromJSON(jsonObject);
    }

    public AlarmInfoEntity(@NonNull AlarmInfo alarmInfo) {
        this.code = alarmInfo.getCode();
        this.action = alarmInfo.getAction();
        // Stores the binary name (Outer$Inner for nested classes), which Class.forName can
        // resolve on restore.
        this.receiverClass = (alarmInfo.getReceiverClass() != null) ? alarmInfo.getReceiverClass().getName() : null;
        this.description = alarmInfo.getDescription();
        this.latency = alarmInfo.getLatency();
        this.interval = alarmInfo.getInterval();
        // Null extras stay null, so toAlarmInfo then builds no bundle either.
        this.extras = (alarmInfo.getExtras() != null) ? alarmInfo.getExtras().getMap() : null;
        this.alarmType = alarmInfo.getAlarmType();
    }

    // [END] Constructors --------------------------------------------------------------------------

    public AlarmInfo toAlarmInfo() {
        // A class that cannot be loaded is logged and left null rather than failing the whole
        // conversion. The rebuilt AlarmInfo then has no receiver class.
        PersistentBundle extrasBundle = (extras != null) ? new PersistentBundle(extras) : null;
        Class<?> receiverClass = null;
        if (this.receiverClass != null) {
            try {
                receiverClass = Class.forName(this.receiverClass);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "Could not find class " + this.receiverClass, e);
            }
        }
        // latency and interval are always passed to the builder, so stored zeros come back as 0
        // and isPeriodic follows the stored interval.
        return new AlarmInfo.AlarmInfoBuilder()
                .setCode(code)
                .setInterval(interval)
                .setLatency(latency)
                .setAction(action)
                .setDescription(description)
                .setReceiverClass(receiverClass)
                .setExtras(extrasBundle)
                .setAlarmType(alarmType)
                .build();
    }
}
