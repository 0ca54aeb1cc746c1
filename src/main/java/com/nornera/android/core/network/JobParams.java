/*
 * Holds the parameters of one job: id, backoff policy, network type, charging requirement, timing,
 * receiver class, action and extras. The constructor is private, so JobParamsBuilder is the only
 * way to create one. The builder keeps every scalar boxed, and anything left unset becomes 0 or
 * false in the constructor. Several getters and isPeriodic are package-private, so only classes in
 * this package can read those values. equals and hashCode cover every field except extras, which
 * toString still prints.
 */
package com.nornera.android.core.network;

import com.nornera.android.core.util.PersistentBundle;

public class JobParams {

    // [START] Constructor -------------------------------------------------------------------------

    private int jobId;
    private int backoffPolicy;
    private long interval;
    private long maxExecutionDelay;
    private long latency;
    private int networkType;
    private boolean requiresCharging;
    private Class<?> receiverClass;
    private String action;
    private PersistentBundle extras;

    /**
     * Unboxes each builder value with a default: 0 for numbers and false for requiresCharging.
     * action, receiverClass and extras stay null when unset. For example, a builder given only
     * setInterval(900000) yields interval 900000, while latency, maxExecutionDelay, jobId,
     * backoffPolicy and networkType are all 0.
     */
    private JobParams(JobParamsBuilder builder) {
        this.jobId = builder.jobId != null ? builder.jobId : 0;
        this.interval = builder.interval != null ? builder.interval : 0;
        this.latency = builder.latency != null ? builder.latency : 0;
        this.action = builder.action;
        this.receiverClass = builder.receiverClass;
        this.extras = builder.extras;
        this.backoffPolicy = builder.backoffPolicy != null ? builder.backoffPolicy : 0;
        this.networkType = builder.networkType != null ? builder.networkType : 0;
        this.maxExecutionDelay = builder.maxExecutionDelay != null ? builder.maxExecutionDelay : 0;
        this.requiresCharging = builder.requiresCharging != null ? builder.requiresCharging : false;
    }

    // [END] Constructor ---------------------------------------------------------------------------


    // [START] Getters -----------------------------------------------------------------------------

    public int getJobId() {
        return jobId;
    }

    int getBackoffPolicy() {
        return backoffPolicy;
    }

    public long getInterval() {
        return interval;
    }

    long getMaxExecutionDelay() {
        return maxExecutionDelay;
    }

    long getLatency() {
        return latency;
    }

    int getNetworkType() {
        return networkType;
    }

    boolean isRequiresCharging() {
        return requiresCharging;
    }

    Class<?> getReceiverClass() {
        return receiverClass;
    }

    public String getAction() {
        return action;
    }

    public PersistentBundle getExtras() {
        return extras;
    }

    // [END] Getters -------------------------------------------------------------------------------


    // [START] isPeriodic() ------------------------------------------------------------------------

    boolean isPeriodic() {
        // Periodicity is inferred from the interval alone. A one-off job from JobConverter never
        // sets an interval, so it stays 0 and this returns false.
        return interval > 0;
    }

    // [END] isPeriodic() --------------------------------------------------------------------------


    // [START] Equality methods --------------------------------------------------------------------

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so an instance of a subclass never equals a plain
        // JobParams.
        if (o == null || getClass() != o.getClass()) return false;

        JobParams jobParams = (JobParams) o;

        if (jobId != jobParams.jobId) return false;
        if (backoffPolicy != jobParams.backoffPolicy) return false;
        if (interval != jobParams.interval) return false;
        if (maxExecutionDelay != jobParams.maxExecutionDelay) return false;
        if (latency != jobParams.latency) return false;
        if (networkType != jobParams.networkType) return false;
        if (requiresCharging != jobParams.requiresCharging) return false;
        if (receiverClass != null ? !receiverClass.equals(jobParams.receiverClass) : jobParams.receiverClass != null)
            return false;
        // Extras are not compared: two JobParams differing only in extras are equal, and hashCode
        // likewise leaves extras out.
        return action != null ? action.equals(jobParams.action) : jobParams.action == null;
    }

    @Override
    public int hashCode() {
        // Chains 31 * result + each field over the same fields equals compares. Booleans add 1 or
        // 0, and longs are folded as high ^ low halves.
        int result = jobId;
        result = 31 * result + backoffPolicy;
        result = 31 * result + (int) (interval ^ (interval >>> 32));
        result = 31 * result + (int) (maxExecutionDelay ^ (maxExecutionDelay >>> 32));
        result = 31 * result + (int) (latency ^ (latency >>> 32));
        result = 31 * result + networkType;
        result = 31 * result + (requiresCharging ? 1 : 0);
        result = 31 * result + (receiverClass != null ? receiverClass.hashCode() : 0);
        result = 31 * result + (action != null ? action.hashCode() : 0);
        return result;
    }

    // [END] Equality methods -----------------------------------------------------------------------


    // [START] toString method ---------------------------------------------------------------------

    @Override
    public String toString() {
        // The labels printed here differ from the field names, for example mId and
        // mRecipientClass; anything reading this text must expect these labels.
        return "Job{" +
                "mId=" + jobId +
                ", mBackoffPolicy=" + backoffPolicy +
                ", mInterval=" + interval +
                ", mMaxExecutionDelay=" + maxExecutionDelay +
                ", mLatency=" + latency +
                ", mNetworkType=" + networkType +
                ", mRequiresCharging=" + requiresCharging +
                ", mRecipientClass=" + receiverClass +
                ", mAction='" + action + '\'' +
                ", mExtras=" + extras +
                '}';
    }

    // [END] toString method -----------------------------------------------------------------------


    // [START] Builder methods ---------------------------------------------------------------------

    public static class JobParamsBuilder {

        /**
         * Boxed so that null means not set; the JobParams constructor turns each null into 0 or
         * false.
         */
        private Integer jobId;
        private Integer backoffPolicy;
        private Long interval;
        private Long latency;
        private Long maxExecutionDelay;
        private Integer networkType;
        private Boolean requiresCharging;
        private Class<?> receiverClass;
        private String action;
        private PersistentBundle extras;

        public JobParamsBuilder setJobId(int jobId) {
            this.jobId = jobId;
            return this;
        }

        public JobParamsBuilder setBackoffPolicy(@TaskInfo.BackoffPolicyDef int backoffPolicy) {
            this.backoffPolicy = backoffPolicy;
            return this;
        }

        public JobParamsBuilder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public JobParamsBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public JobParamsBuilder setMaxExecutionDelay(long maxExecutionDelay) {
            this.maxExecutionDelay = maxExecutionDelay;
            return this;
        }

        public JobParamsBuilder setLatency(long latency) {
            this.latency = latency;
            return this;
        }

        public JobParamsBuilder setNetworkType(@TaskInfo.NetworkTypeDef int networkType) {
            this.networkType = networkType;
            return this;
        }

        public JobParamsBuilder setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public JobParamsBuilder setReceiverClass(Class<?> receiverClass) {
            this.receiverClass = receiverClass;
            return this;
        }

        public JobParamsBuilder setExtras(PersistentBundle extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Each call creates a new JobParams from the builder's current state. The builder can be
         * reused afterwards, and the new JobParams holds the same extras object.
         */
        public JobParams build() {
            return new JobParams(this);
        }
    }

    // [END] Builder methods -----------------------------------------------------------------------

}
