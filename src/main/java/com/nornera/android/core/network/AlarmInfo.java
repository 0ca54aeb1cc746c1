/*
 * Describes an alarm: its request code, action, receiver class, description, extras, alarm type,
 * latency and repeat interval. It has no setters and is filled only from an AlarmInfoBuilder,
 * either directly or through fromTaskInfo. The builder keeps latency and interval as nullable
 * Longs, so unset values become 0 in the constructor. isPeriodic then treats any positive interval
 * as repeating. equals and hashCode both cover every field.
 */
package com.nornera.android.core.network;

import com.nornera.android.core.util.PersistentBundle;

public class AlarmInfo {

    // [START] Constructor -------------------------------------------------------------------------

    private int code;
    /**
     * Latency and interval are 0 whenever the builder never set them.
     */
    private long latency;
    private long interval;
    private String action;
    private Class<?> receiverClass;
    private String description;
    private PersistentBundle extras;
    private int alarmType;

    /**
     * Copies the builder's values. code and alarmType are already ints, defaulting to 0. The boxed
     * latency and interval are unboxed, with 0 as the fallback. Reference fields stay null when
     * unset, and extras is kept as the same object the builder held.
     */
    public AlarmInfo(AlarmInfoBuilder builder) {
        this.code = builder.code;
        this.latency = builder.latency != null ? builder.latency : 0;
        this.interval = builder.interval != null ? builder.interval : 0;
        this.action = builder.action;
        this.receiverClass = builder.receiverClass;
        this.description = builder.description;
        this.extras = builder.extras;
        this.alarmType = builder.alarmType;
    }

    // [END] Constructor ---------------------------------------------------------------------------


    // [START] Equality methods --------------------------------------------------------------------

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than a class match, so an instance of a subclass can equal a
        // plain AlarmInfo.
        if (!(o instanceof AlarmInfo)) return false;

        AlarmInfo that = (AlarmInfo) o;

        if (code != that.code) return false;
        if (latency != that.latency) return false;
        if (interval != that.interval) return false;
        if (alarmType != that.alarmType) return false;
        if (action != null ? !action.equals(that.action) : that.action != null)
            return false;
        if (receiverClass != null ? !receiverClass.equals(that.receiverClass) : that.receiverClass != null)
            return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        // Equality of extras is decided by PersistentBundle.equals; two nulls count as equal.
        return extras != null ? extras.equals(that.extras) : that.extras == null;
    }

    @Override
    public int hashCode() {
        // Chains 31 * result + the next field's hash over exactly the fields equals compares. Long
        // fields are folded as high ^ low halves, so a latency of 3000 adds 3000.
        int result = code;
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + (receiverClass != null ? receiverClass.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (int) (latency ^ (latency >>> 32));
        result = 31 * result + (int) (interval ^ (interval >>> 32));
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        result = 31 * result + alarmType;
        return result;
    }

    @Override
    public String toString() {
        return "AlarmInfo{" +
                "code=" + code +
                ", action='" + action + '\'' +
                ", receiverClass=" + receiverClass +
                ", description='" + description + '\'' +
                ", latency=" + latency +
                ", interval=" + interval +
                ", extras=" + extras +
                ", alarmType=" + alarmType +
                '}';
    }

    // [END] Equality methods -----------------------------------------------------------------------

    // [START] Getters -----------------------------------------------------------------------------

    public int getCode() {
        return code;
    }

    public String getAction() {
        return action;
    }

    public Class<?> getReceiverClass() {
        return receiverClass;
    }

    public String getDescription() {
        return description;
    }

    public long getInterval() {
        return interval;
    }

    public long getLatency() {
        return latency;
    }

    public PersistentBundle getExtras() {
        return extras;
    }

    public int getAlarmType() {
        return alarmType;
    }

    // [END] Getters -----------------------------------------------------------------------------

    // [START] isPeriodic() ------------------------------------------------------------------------

    public boolean isPeriodic() {
        // Only a positive interval counts. 0, which is also the value when no interval was set,
        // and negative values are not periodic.
        return interval > 0;
    }

    // [END] isPeriodic() --------------------------------------------------------------------------


    // [START] static Builders ---------------------------------------------------------------------

    public static AlarmInfo fromTaskInfo(TaskInfo taskInfo) {
        // Copies the alarm-side fields of a TaskInfo and drops the job fields, such as jobId,
        // backoffPolicy and networkType. TaskInfo's periodic flag is not read, so isPeriodic on
        // the result depends on the interval alone.
        return new AlarmInfoBuilder()
                .setCode(taskInfo.getAlarmCode())
                .setInterval(taskInfo.getInterval())
                .setLatency(taskInfo.getLatency())
                .setAction(taskInfo.getAction())
                .setDescription(taskInfo.getDescription())
                .setReceiverClass(taskInfo.getAlarmReceivingClass())
                .setExtras(taskInfo.getExtras())
                .setAlarmType(taskInfo.getAlarmType())
                .build();
    }

    // [END] static Builders -----------------------------------------------------------------------


    // [START] Builder -----------------------------------------------------------------------------

    public static class AlarmInfoBuilder {

        /**
         * Until their setters run, the int fields hold 0 and the reference and Long fields hold
         * null.
         */
        private int code;
        private Long latency;
        private Long interval;
        private String action;
        private Class<?> receiverClass;
        private String description;
        private PersistentBundle extras;
        private int alarmType;

        /**
         * Each call builds a new AlarmInfo from the current values. Later setter calls on this
         * builder do not change an AlarmInfo already built.
         */
        public AlarmInfo build() {
            return new AlarmInfo(this);
        }

        public AlarmInfoBuilder setCode(int code) {
            this.code = code;
            return this;
        }

        public AlarmInfoBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public AlarmInfoBuilder setReceiverClass(Class<?> receiverClass) {
            this.receiverClass = receiverClass;
            return this;
        }

        public AlarmInfoBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * Boxing into a Long marks latency as set; the AlarmInfo constructor reads null as 0.
         */
        public AlarmInfoBuilder setLatency(long latency) {
            this.latency = latency;
            return this;
        }

        public AlarmInfoBuilder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public AlarmInfoBuilder setExtras(PersistentBundle extras) {
            this.extras = extras;
            return this;
        }

        public AlarmInfoBuilder setAlarmType(@Alarm.AlarmDef int alarmType) {
            this.alarmType = alarmType;
            return this;
        }
    }

    // [END] Builder -------------------------------------------------------------------------------
}
