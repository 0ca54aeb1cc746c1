/*
 * Holds the limits and switches for a data controller: size limits for WWAN transactions,
 * requests, files, memory and database rows, the transmission interval, a free-space threshold,
 * on/off flags, event and topic lists, and the endpoint and database identity. Values come from
 * defaults in one of two ways: the no-argument constructor calls resetDefaults, while
 * ConfigSnapshotBuilder supplies each non-null builder field and falls back to the default for the
 * rest. The endpoint, database name and data-controller id are never set by the builder or by
 * resetDefaults; they start null and change only through their setters. equals and hashCode cover
 * every instance field, including those three.
 */
package com.nornera.android.core.network;

import android.support.annotation.VisibleForTesting;

import java.util.Collections;
import java.util.List;

/**
 * The data controller configuration object.
 */
@SuppressWarnings("unused")
public class ConfigSnapshot
{
    // The default maximum size for a wwan transaction.
    private static final int DEFAULT_LIMIT_WWAN_SIZE = 30 * 1024 /*30KB */;

    // The default maximum interval between two consecutive transactions.
    private static final long DEFAULT_TENTATIVE_INTERVAL = 24 * 60 * 60000L /*24 hours*/;

    // The default limit of minimum free space.
    private static final long DEFAULT_MIN_FREE_SPACE = 10 * 1024 * 1024 /*10MB*/;

    // The default maximum storage memory size.
    private static final int DEFAULT_MAX_MEMORY_SIZE = 10;

    //The default maximum storage file size.
    private static final long DEFAULT_MAX_FILE_SIZE = 1024 * 1024 /*1MB*/;

    // The default maximum rows count.
    private static final int DEFAULT_MAX_DATABASE_ROWS = 500;

    // The default data controller status.
    private static final boolean DEFAULT_ENABLED = true;

    /**
     * Request signing also has a setter, so unlike v2Enabled it can change after construction.
     */
    private static final boolean DEFAULT_REQUEST_SIGNING_ENABLED = true;

    /**
     * A new or reset snapshot, or one built without serverTimestamp, holds 0 here.
     */
    private static final long DEFAULT_SERVER_TIMESTAMP = 0L;

    /**
     * The priority, real-time and forced event lists all default to null, so their getters return
     * null on a default snapshot and callers must check for it; only disabledTopics defaults to a
     * list.
     */
    private static final List<List<String>> DEFAULT_PRIORITY_LIST = null;

    /**
     * Collections.emptyList is immutable, so adding to the list returned by getDisabledTopics on a
     * default snapshot throws UnsupportedOperationException; in equals it still matches any other
     * empty list.
     */
    private static final List<String> DEFAULT_DISABLED_TOPICS = Collections.emptyList();

    private static final List<String> DEFAULT_REAL_TIME_EVENTS = null;

    /**
     * The keys that carry the advertising id.
     */
    private static final List<String> RESTRICTED_KEYS = Collections.singletonList(Keys.DeviceInfoKeys.MAD_ID);

    private static final List<String> DEFAULT_FORCED_EVENTS = null;

    private static final boolean DEFAULT_V2_ENABLED = true;

    private static final long DEFAULT_MAX_REQUEST_SIZE = 300 * 1024 /*300KB*/;

    private static final int DEFAULT_DATABASE_VERSION = 2;

    /**
     * Public, static and not final, so a snapshot takes whatever value this holds when it is
     * constructed or reset; changing it affects later snapshots, not existing ones.
     */
    public static boolean DEFAULT_CONNECTIVITY_CHECK_ENABLED = true;

    /**
     * Defaults to 30 × 1024 = 30,720.
     */
    private int limitWwanSize;

    /**
     * Defaults to 24 × 60 × 60,000 = 86,400,000, which is 24 hours in milliseconds.
     */
    private long tentativeTransmissionsInterval;

    /**
     * Defaults to 10 × 1024 × 1024 = 10,485,760; the product fits in an int before it is widened
     * to long.
     */
    private long minimumFreeSpaceRequired;

    private int maxMemorySize;

    /**
     * Defaults to 1024 × 1024 = 1,048,576.
     */
    private long maxFileSize;

    private int maxDatabaseRows;

    /**
     * Public as well as readable through isEnabled, so other code can change it directly; there is
     * no setter.
     */
    @VisibleForTesting
    public boolean enabled;

    /**
     * Has no setter, so after construction only resetDefaults changes it, back to true.
     */
    @VisibleForTesting
    private boolean v2Enabled;

    private boolean requestSigningEnabled;

    private long serverTimestamp;

    /**
     * Defaults to 300 × 1024 = 307,200.
     */
    private long maxRequestSize;

    /**
     * The constructor, builder and setters store list references as given, so later changes to a
     * passed-in list show through this snapshot and alter its equals and hashCode.
     */
    private List<List<String>> priorityList;

    private List<String> realTimeEvents;

    private List<String> forcedEvents;

    private List<String> disabledTopics;

    /**
     * Not part of the builder; stays null until setService is called, and resetDefaults leaves it
     * unchanged.
     */
    private Endpoint service;

    /**
     * Like service and dataControllerId, set only through its setter and untouched by
     * resetDefaults, so it prints as 'null' in toString until set.
     */
    private String databaseName;

    /**
     * Set to 2 on every construction path and by resetDefaults; setDatabaseVersion can replace it
     * afterwards.
     */
    private int databaseVersion;

    private String dataControllerId;

    /**
     * Comes from the builder or from the public static default at construction;
     * setConnectivityCheckEnabled can change it later.
     */
    private boolean connectivityCheckEnabled;

    /**
     * Initializes the object with default values.
     */
    public ConfigSnapshot()
    {
        // Routes through resetDefaults; the builder constructor repeats the same defaults through
        // its own null fallbacks, so a new default must be added in both places.
        this.resetDefaults();
    }

    /**
     * Takes each builder value that is non-null and otherwise the matching default; service,
     * databaseName and dataControllerId are not read from the builder and stay null.
     */
    public ConfigSnapshot(ConfigSnapshotBuilder configSnapshotBuilder)
    {
        this.limitWwanSize = configSnapshotBuilder.limitWwanSize != null ? configSnapshotBuilder.limitWwanSize :
                DEFAULT_LIMIT_WWAN_SIZE;
        this.tentativeTransmissionsInterval = configSnapshotBuilder.tentativeTransmissionsInterval != null ? configSnapshotBuilder.tentativeTransmissionsInterval :
                DEFAULT_TENTATIVE_INTERVAL;
        this.minimumFreeSpaceRequired = configSnapshotBuilder.minimumFreeSpaceRequired != null ? configSnapshotBuilder.minimumFreeSpaceRequired :
                DEFAULT_MIN_FREE_SPACE;
        this.maxMemorySize = configSnapshotBuilder.maxMemorySize != null ? configSnapshotBuilder.maxMemorySize :
                DEFAULT_MAX_MEMORY_SIZE;
        this.maxFileSize = configSnapshotBuilder.maxFileSize != null ? configSnapshotBuilder.maxFileSize :
                DEFAULT_MAX_FILE_SIZE;
        this.maxDatabaseRows = configSnapshotBuilder.maxDatabaseRows != null ? configSnapshotBuilder.maxDatabaseRows :
                DEFAULT_MAX_DATABASE_ROWS;
        this.enabled = configSnapshotBuilder.enabled != null ? configSnapshotBuilder.enabled :
                DEFAULT_ENABLED;
        this.v2Enabled = configSnapshotBuilder.v2Enabled != null ? configSnapshotBuilder.v2Enabled :
                DEFAULT_V2_ENABLED;
        this.serverTimestamp = configSnapshotBuilder.serverTimestamp != null ? configSnapshotBuilder.serverTimestamp :
                DEFAULT_SERVER_TIMESTAMP;
        // The priorityList default is itself null, so only a non-null list changes the result; an
        // empty list then differs from a default snapshot in equals.
        this.priorityList = configSnapshotBuilder.priorityList != null ? configSnapshotBuilder.priorityList :
                DEFAULT_PRIORITY_LIST;
        this.disabledTopics = configSnapshotBuilder.disabledTopics != null ? configSnapshotBuilder.disabledTopics :
                DEFAULT_DISABLED_TOPICS;
        this.realTimeEvents = configSnapshotBuilder.realTimeEvents != null ? configSnapshotBuilder.realTimeEvents :
                DEFAULT_REAL_TIME_EVENTS;
        this.forcedEvents = configSnapshotBuilder.forcedEvents != null ? configSnapshotBuilder.forcedEvents :
                DEFAULT_FORCED_EVENTS;
        this.requestSigningEnabled = configSnapshotBuilder.requestSigningEnabled != null ? configSnapshotBuilder.requestSigningEnabled :
                DEFAULT_REQUEST_SIGNING_ENABLED;
        this.maxRequestSize = configSnapshotBuilder.maxRequestSize != null ? configSnapshotBuilder.maxRequestSize :
                DEFAULT_MAX_REQUEST_SIZE;
        this.connectivityCheckEnabled = configSnapshotBuilder.connectivityCheckEnabled != null ?
                configSnapshotBuilder.connectivityCheckEnabled : DEFAULT_CONNECTIVITY_CHECK_ENABLED;
        this.databaseVersion = configSnapshotBuilder.databaseVersion != null ? configSnapshotBuilder.databaseVersion : DEFAULT_DATABASE_VERSION;
    }

    /**
     * Restores every field the builder covers, reading DEFAULT_CONNECTIVITY_CHECK_ENABLED as it is
     * at that moment; service, databaseName and dataControllerId keep their current values.
     */
    public void resetDefaults()
    {
        this.databaseVersion = DEFAULT_DATABASE_VERSION;
        this.limitWwanSize = DEFAULT_LIMIT_WWAN_SIZE;
        this.tentativeTransmissionsInterval = DEFAULT_TENTATIVE_INTERVAL;
        this.minimumFreeSpaceRequired = DEFAULT_MIN_FREE_SPACE;
        this.maxMemorySize = DEFAULT_MAX_MEMORY_SIZE;
        this.maxFileSize = DEFAULT_MAX_FILE_SIZE;
        this.maxDatabaseRows = DEFAULT_MAX_DATABASE_ROWS;
        this.enabled = DEFAULT_ENABLED;
        this.v2Enabled = DEFAULT_V2_ENABLED;
        this.serverTimestamp = DEFAULT_SERVER_TIMESTAMP;
        this.priorityList = DEFAULT_PRIORITY_LIST;
        this.forcedEvents = DEFAULT_FORCED_EVENTS;
        this.realTimeEvents = DEFAULT_REAL_TIME_EVENTS;
        this.disabledTopics = DEFAULT_DISABLED_TOPICS;
        this.maxRequestSize = DEFAULT_MAX_REQUEST_SIZE;
        this.requestSigningEnabled = DEFAULT_REQUEST_SIGNING_ENABLED;
        this.connectivityCheckEnabled = DEFAULT_CONNECTIVITY_CHECK_ENABLED;

    }

    public int getLimitWwanSize()
    {
        return limitWwanSize;
    }

    public long getTentativeTransmissionsInterval()
    {
        return tentativeTransmissionsInterval;
    }

    public long getMinimumFreeSpaceRequired()
    {
        return minimumFreeSpaceRequired;
    }

    public int getMaxMemorySize()
    {
        return maxMemorySize;
    }

    public long getMaxFileSize()
    {
        return maxFileSize;
    }

    public int getMaxDatabaseRows()
    {
        return maxDatabaseRows;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public Endpoint getService()
    {
        return service;
    }

    public long getServerTimestamp()
    {
        return serverTimestamp;
    }

    public void setService(Endpoint service)
    {
        this.service = service;
    }

    public String getDatabaseName()
    {
        return databaseName;
    }

    public void setDatabaseName(String databaseName)
    {
        this.databaseName = databaseName;
    }

    public int getDatabaseVersion()
    {
        return databaseVersion;
    }

    /**
     * The only way to change request signing after construction.
     */
    public void setRequestSigningEnabled(boolean requestSigningEnabled)
    {
        this.requestSigningEnabled = requestSigningEnabled;
    }

    public long getMaxRequestSize()
    {
        return this.maxRequestSize;
    }

    public void setDatabaseVersion(int databaseVersion)
    {
        this.databaseVersion = databaseVersion;
    }

    public String getDataControllerId()
    {
        return this.dataControllerId;
    }

    public void setDataControllerId(String dataControllerId)
    {
        this.dataControllerId = dataControllerId;
    }

    public List<List<String>> getPriorityList()
    {
        return priorityList;
    }

    public void setPriorityList(List<List<String>> priorityList)
    {
        this.priorityList = priorityList;
    }

    public List<String> getDisabledTopics()
    {
        return disabledTopics;
    }

    /**
     * The keys removed from stored events when the advertising id may no longer be used.
     */
    public List<String> getRestrictedKeys()
    {
        // Returns the same static singleton list for every snapshot; it is immutable and takes no
        // part in equals, hashCode or toString.
        return RESTRICTED_KEYS;
    }

    public List<String> getRealTimeEvents()
    {
        return realTimeEvents;
    }

    public void setRealTimeEvents(List<String> realTimeEvents)
    {
        this.realTimeEvents = realTimeEvents;
    }

    public List<String> getForcedEvents()
    {
        return forcedEvents;
    }

    public void setForcedEvents(List<String> forcedEvents)
    {
        this.forcedEvents = forcedEvents;
    }

    public boolean isV2Enabled()
    {
        return v2Enabled;
    }

    public boolean isRequestSigningEnabled()
    {
        return requestSigningEnabled;
    }

    public boolean isConnectivityCheckEnabled()
    {
        return connectivityCheckEnabled;
    }

    public void setConnectivityCheckEnabled(boolean connectivityCheckEnabled)
    {
        this.connectivityCheckEnabled = connectivityCheckEnabled;
    }

    /**
     * Compares the primitive fields first and the object fields after, returning false at the
     * first difference; each object field matches when both are null or its equals says so.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ConfigSnapshot that = (ConfigSnapshot) o;

        if (limitWwanSize != that.limitWwanSize)
            return false;
        if (tentativeTransmissionsInterval != that.tentativeTransmissionsInterval)
            return false;
        if (minimumFreeSpaceRequired != that.minimumFreeSpaceRequired)
            return false;
        if (maxMemorySize != that.maxMemorySize)
            return false;
        if (maxFileSize != that.maxFileSize)
            return false;
        if (maxDatabaseRows != that.maxDatabaseRows)
            return false;
        if (enabled != that.enabled)
            return false;
        if (v2Enabled != that.v2Enabled)
            return false;
        if (serverTimestamp != that.serverTimestamp)
            return false;
        if (requestSigningEnabled != that.requestSigningEnabled)
            return false;
        if (maxRequestSize != that.maxRequestSize)
            return false;
        if (databaseVersion != that.databaseVersion)
            return false;
        if (priorityList != null ? !priorityList.equals(that.priorityList) : that.priorityList != null)
            return false;
        if (disabledTopics != null ? !disabledTopics.equals(that.disabledTopics) : that.disabledTopics != null)
            return false;
        if (realTimeEvents != null ? !realTimeEvents.equals(that.realTimeEvents) : that.realTimeEvents != null)
            return false;
        if (forcedEvents != null ? !forcedEvents.equals(that.forcedEvents) : that.forcedEvents != null)
            return false;
        // Endpoint does not override equals, so this matches only the same Endpoint instance or
        // two nulls.
        if (service != null ? !service.equals(that.service) : that.service != null)
            return false;
        if (databaseName != null ? !databaseName.equals(that.databaseName) : that.databaseName != null)
            return false;
        if (connectivityCheckEnabled != that.connectivityCheckEnabled)
            return false;
        return dataControllerId != null ? dataControllerId.equals(that.dataControllerId) : that.dataControllerId == null;

    }

    /**
     * Starts from limitWwanSize and folds in every field equals compares, each long by XOR of its
     * two 32-bit halves and each flag as 1 or 0, so equal snapshots hash the same; for a default
     * snapshot the tentative interval 86,400,000 folds to itself because its upper half is zero.
     */
    @Override
    public int hashCode()
    {
        int result = limitWwanSize;
        result = 31 * result + (int) (tentativeTransmissionsInterval ^ (tentativeTransmissionsInterval >>> 32));
        result = 31 * result + (int) (minimumFreeSpaceRequired ^ (minimumFreeSpaceRequired >>> 32));
        result = 31 * result + maxMemorySize;
        result = 31 * result + (int) (maxFileSize ^ (maxFileSize >>> 32));
        result = 31 * result + maxDatabaseRows;
        result = 31 * result + (enabled ? 1 : 0);
        result = 31 * result + (v2Enabled ? 1 : 0);
        result = 31 * result + (int) (serverTimestamp ^ (serverTimestamp >>> 32));
        result = 31 * result + (priorityList != null ? priorityList.hashCode() : 0);
        result = 31 * result + (disabledTopics != null ? disabledTopics.hashCode() : 0);
        result = 31 * result + (realTimeEvents != null ? realTimeEvents.hashCode() : 0);
        result = 31 * result + (forcedEvents != null ? forcedEvents.hashCode() : 0);
        result = 31 * result + (requestSigningEnabled ? 1 : 0);
        result = 31 * result + (int) (maxRequestSize ^ (maxRequestSize >>> 32));
        result = 31 * result + (service != null ? service.hashCode() : 0);
        result = 31 * result + (databaseName != null ? databaseName.hashCode() : 0);
        result = 31 * result + databaseVersion;
        result = 31 * result + (dataControllerId != null ? dataControllerId.hashCode() : 0);
        result = 31 * result + (connectivityCheckEnabled ? 1 : 0);
        return result;
    }

    /**
     * Prints every instance field by name, quoting the two string fields; the restricted keys are
     * not included.
     */
    @Override
    public String toString()
    {
        return "DataControllerConfig{" +
                "limitWWANSize=" + limitWwanSize +
                ", tentativeTransmissionsInterval=" + tentativeTransmissionsInterval +
                ", minimumFreeSpaceRequired=" + minimumFreeSpaceRequired +
                ", maxMemorySize=" + maxMemorySize +
                ", maxFileSize=" + maxFileSize +
                ", maxDatabaseRows=" + maxDatabaseRows +
                ", enabled=" + enabled +
                ", v2Enabled=" + v2Enabled +
                ", serverTimestamp=" + serverTimestamp +
                ", priorityList=" + priorityList +
                ", disabledTopics=" + disabledTopics +
                ", realTimeEvents=" + realTimeEvents +
                ", forcedEvents=" + forcedEvents +
                ", requestSigningEnabled=" + requestSigningEnabled +
                ", maxRequestSize=" + maxRequestSize +
                ", service=" + service +
                ", databaseName='" + databaseName + '\'' +
                ", databaseVersion=" + databaseVersion +
                ", dataControllerId='" + dataControllerId + '\'' +
                ", connectivityCheckEnabled=" + connectivityCheckEnabled +
                '}';
    }

    /**
     * Holds values as wrapper types and lists so that null means not given; each build call
     * creates a new snapshot from the current values, so one builder can produce several.
     */
    public static class ConfigSnapshotBuilder
    {
        private Integer limitWwanSize;

        private Long tentativeTransmissionsInterval;

        private Long minimumFreeSpaceRequired;

        private Integer maxMemorySize;

        private Long maxFileSize;

        private Integer maxDatabaseRows;

        private Boolean enabled;

        private Boolean v2Enabled;

        private Long serverTimestamp;

        private List<List<String>> priorityList;

        private List<String> disabledTopics;

        private List<String> realTimeEvents;

        private List<String> forcedEvents;

        private Boolean requestSigningEnabled;

        private Long maxRequestSize;

        private Boolean connectivityCheckEnabled;

        private Integer databaseVersion;

        /**
         * Like every setter here, storing null makes the built snapshot use the default for that
         * field.
         */
        public ConfigSnapshotBuilder limitWwanSize(Integer limitWwanSize)
        {
            this.limitWwanSize = limitWwanSize;
            return this;
        }

        public ConfigSnapshotBuilder tentativeTransmissionsInterval(Long tentativeTransmissionsInterval)
        {
            this.tentativeTransmissionsInterval = tentativeTransmissionsInterval;
            return this;
        }

        public ConfigSnapshotBuilder minimumFreeSpaceRequired(Long minimumFreeSpaceRequired)
        {
            this.minimumFreeSpaceRequired = minimumFreeSpaceRequired;
            return this;
        }

        public ConfigSnapshotBuilder maxMemorySize(Integer maxMemorySize)
        {
            this.maxMemorySize = maxMemorySize;
            return this;
        }

        public ConfigSnapshotBuilder maxFileSize(Long maxFileSize)
        {
            this.maxFileSize = maxFileSize;
            return this;
        }

        public ConfigSnapshotBuilder maxDatabaseRows(Integer maxDatabaseRows)
        {
            this.maxDatabaseRows = maxDatabaseRows;
            return this;
        }

        public ConfigSnapshotBuilder enabled(Boolean enabled)
        {
            this.enabled = enabled;
            return this;
        }

        public ConfigSnapshotBuilder v2Enabled(Boolean v2Enabled)
        {
            this.v2Enabled = v2Enabled;
            return this;
        }

        public ConfigSnapshotBuilder serverTimestamp(Long serverTimestamp)
        {
            this.serverTimestamp = serverTimestamp;
            return this;
        }

        public ConfigSnapshotBuilder priorityList(List<List<String>> priorityList)
        {
            this.priorityList = priorityList;
            return this;
        }

        public ConfigSnapshotBuilder disabledTopics(List<String> disabledTopics)
        {
            this.disabledTopics = disabledTopics;
            return this;
        }

        public ConfigSnapshotBuilder realTimeEvents(List<String> realTimeEvents)
        {
            this.realTimeEvents = realTimeEvents;
            return this;
        }

        public ConfigSnapshotBuilder forcedEvents(List<String> forcedEvents)
        {
            this.forcedEvents = forcedEvents;
            return this;
        }

        public ConfigSnapshotBuilder requestSigningEnabled(Boolean requestSigningEnabled)
        {
            this.requestSigningEnabled = requestSigningEnabled;
            return this;
        }

        public ConfigSnapshotBuilder maxRequestSize(Long maxRequestSize)
        {
            this.maxRequestSize = maxRequestSize;
            return this;
        }

        public ConfigSnapshotBuilder connectivityCheckEnabled(Boolean connectivityCheckEnabled)
        {
            this.connectivityCheckEnabled = connectivityCheckEnabled;
            return this;
        }

        public ConfigSnapshotBuilder databaseVersion(Integer databaseVersion)
        {
            this.databaseVersion = databaseVersion;
            return this;
        }

        /**
         * All defaulting happens in the ConfigSnapshot constructor, not here.
         */
        public ConfigSnapshot build()
        {
            return new ConfigSnapshot(this);
        }
    }
}
