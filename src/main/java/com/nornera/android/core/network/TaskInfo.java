/*
 * Describes one background task so that either scheduling path can read it. The alarm fields
 * (alarm code, type, description and receiving class) feed AlarmInfo.fromTaskInfo. The job fields
 * feed JobConverter.toJobParams. The interval, latency, action and extras are shared by both
 * paths. Instances come only from TaskInfoBuilder, where every unset boxed value falls back to 0
 * or false. The periodic flag is stored apart from the interval, and the two consumers read
 * different ones of them.
 */
package com.nornera.android.core.network;

import android.support.annotation.IntDef;

import com.nornera.android.core.util.PersistentBundle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TaskInfo {

    public static final int NETWORK_ANY = 0;
    public static final int NETWORK_UNMETERED = 1;
    public static final int NETWORK_CONNECTED = 2;
    public static final int NETWORK_NOT_ROAMING = 3;
    /**
     * BACKOFF_LINEAR equals the 0 default of an unset backoffPolicy, and NETWORK_ANY likewise
     * equals an unset networkType. Leaving either unset therefore means that policy or type.
     */
    public static final int BACKOFF_LINEAR = 0;
    public static final int BACKOFF_EXPONENTIAL = 1;

    /**
     * AlarmInfo.fromTaskInfo always copies the interval, whereas JobConverter copies it only when
     * periodic is true.
     */
    private long interval;
    private long latency;
    private String action;
    private PersistentBundle extras;
    private int alarmCode;
    private String description;
    private Class<?> alarmReceivingClass;

    /**
     * alarmType goes to AlarmInfo. The fields after it are the ones JobConverter.toJobParams
     * reads.
     */
    private int alarmType;
    private int jobId;
    private int backoffPolicy;
    private int networkType;
    /**
     * Set independently of interval: setPeriodic(true) with no interval is accepted, and
     * JobConverter then passes an interval of 0.
     */
    private boolean periodic;
    private long maxExecutionDelay;
    private boolean requiresCharging;
    private Class<?> jobServiceClass;

    /**
     * Unboxes every builder value with a default of 0 or false. A task built with only an action
     * therefore has zero timing, job id 0, BACKOFF_LINEAR, NETWORK_ANY and alarm type 0, which is
     * TYPE_RTC.
     */
    private TaskInfo(TaskInfoBuilder builder) {
        this.interval = builder.interval != null ? builder.interval : 0;
        this.latency = builder.latency != null ? builder.latency : 0;
        this.action = builder.action;
        this.extras = builder.extras;
        this.alarmCode = builder.alarmCode != null ? builder.alarmCode : 0;
        this.alarmType = builder.alarmType != null ? builder.alarmType : 0;
        this.description = builder.description;
        this.alarmReceivingClass = builder.alarmReceivingClass;
        this.jobId = builder.jobId != null ? builder.jobId : 0;
        this.backoffPolicy = builder.backoffPolicy != null ? builder.backoffPolicy : 0;
        this.networkType = builder.networkType != null ? builder.networkType : 0;
        this.periodic = builder.periodic != null ? builder.periodic : false;
        this.maxExecutionDelay = builder.maxExecutionDelay != null ? builder.maxExecutionDelay : 0;
        this.requiresCharging = builder.requiresCharging != null ? builder.requiresCharging : false;
        this.jobServiceClass = builder.jobServiceClass;
    }

    public int getJobId() {
        return jobId;
    }

    public long getInterval() {
        return interval;
    }

    public long getLatency() {
        return latency;
    }

    public String getAction() {
        return action;
    }

    public PersistentBundle getExtras() {
        return extras;
    }

    public int getAlarmCode() {
        return alarmCode;
    }

    public String getDescription() {
        return description;
    }

    public Class<?> getAlarmReceivingClass() {
        return alarmReceivingClass;
    }

    public int getBackoffPolicy() {
        return backoffPolicy;
    }

    public int getNetworkType() {
        return networkType;
    }

    public boolean isPeriodic() {
        return periodic;
    }

    public long getMaxExecutionDelay() {
        return maxExecutionDelay;
    }

    public boolean isRequiresCharging() {
        return requiresCharging;
    }

    public Class<?> getJobServiceClass() {
        return jobServiceClass;
    }

    public int getAlarmType()
    {
        return alarmType;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Uses instanceof, so an instance of a subclass can compare equal to a plain TaskInfo.
        if (!(o instanceof TaskInfo)) return false;

        TaskInfo taskInfo = (TaskInfo) o;

        if (interval != taskInfo.interval) return false;
        if (latency != taskInfo.latency) return false;
        if (alarmCode != taskInfo.alarmCode) return false;
        if (alarmType != taskInfo.alarmType) return false;
        if (jobId != taskInfo.jobId) return false;
        if (backoffPolicy != taskInfo.backoffPolicy) return false;
        if (networkType != taskInfo.networkType) return false;
        if (periodic != taskInfo.periodic) return false;
        if (maxExecutionDelay != taskInfo.maxExecutionDelay) return false;
        if (requiresCharging != taskInfo.requiresCharging) return false;
        if (action != null ? !action.equals(taskInfo.action) : taskInfo.action != null)
            return false;
        // Unlike JobParams, extras do take part in equality here, decided by
        // PersistentBundle.equals.
        if (extras != null ? !extras.equals(taskInfo.extras) : taskInfo.extras != null)
            return false;
        if (description != null ? !description.equals(taskInfo.description) : taskInfo.description != null)
            return false;
        if (alarmReceivingClass != null ? !alarmReceivingClass.equals(taskInfo.alarmReceivingClass) : taskInfo.alarmReceivingClass != null)
            return false;
        return jobServiceClass != null ? jobServiceClass.equals(taskInfo.jobServiceClass) : taskInfo.jobServiceClass == null;
    }

    @Override
    public int hashCode()
    {
        // Starts from the folded interval rather than from an int field, then chains 31 * result
        // over every field that equals compares.
        int result = (int) (interval ^ (interval >>> 32));
        result = 31 * result + (int) (latency ^ (latency >>> 32));
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        result = 31 * result + alarmCode;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (alarmReceivingClass != null ? alarmReceivingClass.hashCode() : 0);
        result = 31 * result + alarmType;
        result = 31 * result + jobId;
        result = 31 * result + backoffPolicy;
        result = 31 * result + networkType;
        result = 31 * result + (periodic ? 1 : 0);
        result = 31 * result + (int) (maxExecutionDelay ^ (maxExecutionDelay >>> 32));
        result = 31 * result + (requiresCharging ? 1 : 0);
        result = 31 * result + (jobServiceClass != null ? jobServiceClass.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "TaskInfo{" +
                "interval=" + interval +
                ", latency=" + latency +
                ", action='" + action + '\'' +
                ", extras=" + extras +
                ", alarmCode=" + alarmCode +
                ", description='" + description + '\'' +
                ", alarmReceivingClass=" + alarmReceivingClass +
                ", alarmType=" + alarmType +
                ", jobId=" + jobId +
                ", backoffPolicy=" + backoffPolicy +
                ", networkType=" + networkType +
                ", periodic=" + periodic +
                ", maxExecutionDelay=" + maxExecutionDelay +
                ", requiresCharging=" + requiresCharging +
                ", jobServiceClass=" + jobServiceClass +
                '}';
    }

    // [START] Builder ------------------------------------------------------------------------------

        public static class TaskInfoBuilder {

        /**
         * Boxed fields where null marks a value never set; the TaskInfo constructor replaces those
         * nulls with 0 or false, and reference fields stay null.
         */
        private Long interval;
        private Long latency;
        private String action;
        private PersistentBundle extras;
        private Integer alarmCode;
        private String description;
        private Class<?> alarmReceivingClass;
        private Integer alarmType;
        private Integer jobId;
        private Integer backoffPolicy;
        private Integer networkType;
        private Boolean periodic;
        private Long maxExecutionDelay;
        private Boolean requiresCharging;
        private Class<?> jobServiceClass;

        public TaskInfoBuilder setJobId(int jobId) {
            this.jobId = jobId;
            return this;
        }

        public TaskInfoBuilder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public TaskInfoBuilder setLatency(long latency) {
            this.latency = latency;
            return this;
        }

        public TaskInfoBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public TaskInfoBuilder setAlarmReceivingClass(Class<?> alarmReceivingClass) {
            this.alarmReceivingClass = alarmReceivingClass;
            return this;
        }

        public TaskInfoBuilder setExtras(PersistentBundle extras) {
            this.extras = extras;
            return this;
        }

        public TaskInfoBuilder setAlarmCode(int alarmCode) {
            this.alarmCode = alarmCode;
            return this;
        }

        public TaskInfoBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * The annotation is source-retained, so a value outside the constant set compiles with
         * only a lint warning and is stored as given.
         */
        public TaskInfoBuilder setBackoffPolicy(@BackoffPolicyDef int backoffPolicy) {
            this.backoffPolicy = backoffPolicy;
            return this;
        }

        public TaskInfoBuilder setNetworkType(@NetworkTypeDef int networkType) {
            this.networkType = networkType;
            return this;
        }

        /**
         * Sets only the flag: it neither checks nor fills the interval.
         */
        public TaskInfoBuilder setPeriodic(boolean periodic) {
            this.periodic = periodic;
            return this;
        }

        public TaskInfoBuilder setMaxExecutionDelay(long maxExecutionDelay) {
            this.maxExecutionDelay = maxExecutionDelay;
            return this;
        }

        public TaskInfoBuilder setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public TaskInfoBuilder setJobServiceClass(Class<?> jobServiceClass) {
            this.jobServiceClass = jobServiceClass;
            return this;
        }

        public TaskInfoBuilder setAlarmType(@Alarm.AlarmDef int alarmType)
        {
            this.alarmType = alarmType;
            return this;
        }

        /**
         * Each call builds a new TaskInfo from the builder's current state, holding the same
         * extras object as the builder.
         */
        public TaskInfo build() {
            return new TaskInfo(this);
        }
    }

    // [END] Builder --------------------------------------------------------------------------------


    // [START] IntDefs -----------------------------------------------------------------------------

    @IntDef({NETWORK_ANY, NETWORK_CONNECTED, NETWORK_UNMETERED, NETWORK_NOT_ROAMING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface NetworkTypeDef {
    }

    @IntDef({BACKOFF_LINEAR, BACKOFF_EXPONENTIAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BackoffPolicyDef {
    }

    // [END] IntDefs --------------------------------------------------------------------------------

}
