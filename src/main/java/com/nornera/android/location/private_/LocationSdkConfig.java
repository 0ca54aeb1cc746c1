/*
 * Gathers the scan, service, app, visit manager and environment detector configs together with
 * analytics and critical-error log snapshots, a session update interval and an opt-out flag.
 * Instances come only from the nested Builder; the private constructor swaps each null builder
 * value for a new default object or constant. The critical-error snapshot always starts empty,
 * because the Builder has no setter for it. The two snapshot getters fill a missing service,
 * database name, controller id, version and, for analytics, event lists by calling setters on the
 * snapshot held in the field, so the first call changes stored state; equals and hashCode compare
 * all nine fields as stored.
 */
package com.nornera.android.location.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.network.AppsSettings;
import com.nornera.android.core.network.ConfigSnapshot;
import com.nornera.android.core.network.Endpoint;
import com.nornera.android.core.network.ErrorEndpoints;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocationSdkConfig
{

    /**
     * Seven days: 7 × 24 × 3,600 × 1,000 = 604,800,000 ms, used when the builder leaves the
     * interval null.
     */
    public static final long DEFAULT_SESSION_UPDATE_INTERVAL = TimeUnit.DAYS.toMillis(7);

    /**
     * Both default endpoints are resolved once, when the class is initialised.
     */
    private static final Endpoint DEFAULT_CRITICAL_ERROR_LOG_CONFIG = ErrorEndpoints.defaultEndpoint();

    private static final Endpoint DEFAULT_ANALYTICS_LOG_CONFIG = Endpoints.getAnalyticsEndpoint();

    /**
     * Given as forced events only to a snapshot that has none; the same list object is handed to
     * each such snapshot.
     */
    private static final List<String> MINIMAL_ANALYTICS_EVENTS = Arrays.asList("data_collection_disabled_event",
            "privacy_event",
            "health_event");

    /**
     * Given as real-time events only to a snapshot that has none; it shares the first two names
     * with the minimal list but lacks "health_event".
     */
    private static final List<String> FULL_ANALYTICS_EVENTS = Arrays.asList("data_collection_disabled_event",
            "privacy_event",
            "custom_event",
            "user_session_event",
            "screen_view_event");

    private ScanConfig scanConfig;
    private ServiceConfig serviceConfig;
    private AppsSettings userApplicationsConfig;
    private VisitManagerConfig visitManagerConfig;
    private EnvironmentDetectorConfig environmentDetectorConfig;

    /**
     * Public and writable; if it is set to null, getLocationAnalyticsConfig builds and fills a new
     * snapshot on each call instead.
     */
    @VisibleForTesting
    public ConfigSnapshot locationAnalyticsConfig;

    @VisibleForTesting
    public ConfigSnapshot criticalErrorConfig;

    /**
     * Package-private, so code in this package can overwrite it, even with null, which the getter
     * then returns unchanged.
     */
    @VisibleForTesting
    Long sessionUpdateInterval;

    /**
     * Never null after construction, but like sessionUpdateInterval it can be overwritten from
     * this package.
     */
    Boolean optOut;

    /**
     * Each default object is created per build, not shared, so two configs built from empty
     * Builders hold distinct sub-config instances.
     */
    private LocationSdkConfig(Builder builder)
    {
        this.scanConfig = builder.scanConfig != null ?
                builder.scanConfig:
                new ScanConfig();
        this.serviceConfig = builder.serviceConfig != null ?
                builder.serviceConfig:
                new ServiceConfig();
        this.userApplicationsConfig = builder.userApplicationsConfig != null ?
                builder.userApplicationsConfig:
                new AppsSettings();
        this.visitManagerConfig = builder.visitManagerConfig != null ?
                builder.visitManagerConfig:
                new VisitManagerConfig();
        this.locationAnalyticsConfig = builder.locationAnalyticsConfig != null ?
                builder.locationAnalyticsConfig:
                new ConfigSnapshot();
        this.environmentDetectorConfig = builder.environmentDetectorConfig != null ?
                builder.environmentDetectorConfig:
                new EnvironmentDetectorConfig();
        // The Long builder value meets a long constant, so the expression is long and is boxed
        // back into the field; null is never unboxed because the check picks the constant.
        this.sessionUpdateInterval = builder.sessionUpdateInterval != null ?
                builder.sessionUpdateInterval:
                DEFAULT_SESSION_UPDATE_INTERVAL;
        // optOut is false unless the builder set it.
        this.optOut = builder.optOut != null ?
                builder.optOut:
                false;
        // Always a new, empty snapshot; getCriticalErrorConfig fills in its defaults on demand.
        this.criticalErrorConfig = new ConfigSnapshot();
    }

    public ScanConfig getScanConfig()
    {
        return scanConfig;
    }

    public ServiceConfig getServiceConfig()
    {
        return serviceConfig;
    }

    public AppsSettings getUserApplicationsConfig()
    {
        return userApplicationsConfig;
    }

    public VisitManagerConfig getVisitManagerConfig()
    {
        return visitManagerConfig;
    }

    public EnvironmentDetectorConfig getEnvironmentDetectorConfig()
    {
        return environmentDetectorConfig;
    }

    /**
     * Fills only the gaps: a stored snapshot with version 0 and no event lists comes back with
     * version 2, the minimal list as forced events and the full list as real-time events, while a
     * stored version of 3 is kept. A null field yields a fresh snapshot that is filled and
     * returned but not stored.
     */
    public ConfigSnapshot getLocationAnalyticsConfig()
    {
        ConfigSnapshot config = locationAnalyticsConfig;
        if (locationAnalyticsConfig == null)
        {
            config = new ConfigSnapshot();
        }

        if (config.getService() == null)
        {
            config.setService(DEFAULT_ANALYTICS_LOG_CONFIG);
        }

        if (config.getDatabaseName() == null)
        {
            config.setDatabaseName("NorneRaLocationAnalyticsLogs");
        }

        if (config.getDataControllerId() == null)
        {
            config.setDataControllerId("NorneRaLocationAnalyticsLogs");
        }

        // A version of 0 counts as unset; any other number is left as it is.
        if (config.getDatabaseVersion() == 0)
        {
            config.setDatabaseVersion(2);
        }

        if (config.getForcedEvents() == null)
        {
            config.setForcedEvents(MINIMAL_ANALYTICS_EVENTS);
        }

        if (config.getRealTimeEvents() == null)
        {
            config.setRealTimeEvents(FULL_ANALYTICS_EVENTS);
        }

        return config;
    }

    /**
     * Same gap filling as the analytics getter, with its own service, database name and controller
     * id, and without event lists.
     */
    public ConfigSnapshot getCriticalErrorConfig()
    {
        ConfigSnapshot config = criticalErrorConfig;
        if (criticalErrorConfig == null)
        {
            config = new ConfigSnapshot();
        }

        if (config.getService() == null)
        {
            config.setService(DEFAULT_CRITICAL_ERROR_LOG_CONFIG);
        }

        if (config.getDatabaseName() == null)
        {
            config.setDatabaseName("NorneRaLocationCriticalErrorLogs");
        }

        if (config.getDataControllerId() == null)
        {
            config.setDataControllerId("NorneRaLocationCriticalError");
        }

        if (config.getDatabaseVersion() == 0)
        {
            config.setDatabaseVersion(2);
        }

        return config;
    }

    public Long getSessionUpdateInterval()
    {
        return sessionUpdateInterval;
    }

    /**
     * Returns the stored Boolean, which is false by default.
     */
    public Boolean getOptOut()
    {
        return optOut;
    }

    /**
     * Compares the stored fields, not the filled views the snapshot getters return, so calling one
     * of those getters on only one of two configs can change whether they are equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        LocationSdkConfig that = (LocationSdkConfig) o;

        if (scanConfig != null ? !scanConfig.equals(that.scanConfig) : that.scanConfig != null)
        {
            return false;
        }
        if (serviceConfig != null ? !serviceConfig.equals(that.serviceConfig) : that.serviceConfig != null)
        {
            return false;
        }
        if (userApplicationsConfig != null ?
                !userApplicationsConfig.equals(that.userApplicationsConfig) :
                that.userApplicationsConfig != null)
        {
            return false;
        }
        if (visitManagerConfig != null ?
                !visitManagerConfig.equals(that.visitManagerConfig) :
                that.visitManagerConfig != null)
        {
            return false;
        }
        if (environmentDetectorConfig != null ?
                !environmentDetectorConfig.equals(that.environmentDetectorConfig) :
                that.environmentDetectorConfig != null)
        {
            return false;
        }
        if (locationAnalyticsConfig != null ?
                !locationAnalyticsConfig.equals(that.locationAnalyticsConfig) :
                that.locationAnalyticsConfig != null)
        {
            return false;
        }
        if (criticalErrorConfig != null ?
                !criticalErrorConfig.equals(that.criticalErrorConfig) :
                that.criticalErrorConfig != null)
        {
            return false;
        }

        if (optOut != null ? !optOut.equals(that.optOut) : that.optOut != null)
        {
            return false;
        }
        return sessionUpdateInterval != null ?
                sessionUpdateInterval.equals(that.sessionUpdateInterval) :
                that.sessionUpdateInterval == null;
    }

    /**
     * Uses the same nine fields as equals, so the getters' in-place filling can also change the
     * hash of an instance already stored in a hash-based collection.
     */
    @Override
    public int hashCode()
    {
        int result = scanConfig != null ? scanConfig.hashCode() : 0;
        result = 31 * result + (serviceConfig != null ? serviceConfig.hashCode() : 0);
        result = 31 * result + (userApplicationsConfig != null ? userApplicationsConfig.hashCode() : 0);
        result = 31 * result + (visitManagerConfig != null ? visitManagerConfig.hashCode() : 0);
        result = 31 * result + (environmentDetectorConfig != null ? environmentDetectorConfig.hashCode() : 0);
        result = 31 * result + (locationAnalyticsConfig != null ? locationAnalyticsConfig.hashCode() : 0);
        result = 31 * result + (criticalErrorConfig != null ? criticalErrorConfig.hashCode() : 0);
        result = 31 * result + (sessionUpdateInterval != null ? sessionUpdateInterval.hashCode() : 0);
        result = 31 * result + (optOut != null ? optOut.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "LocationSdkConfig{" +
                "scanConfig=" + scanConfig +
                ", serviceConfig=" + serviceConfig +
                ", userApplicationsConfig=" + userApplicationsConfig +
                ", visitManagerConfig=" + visitManagerConfig +
                ", environmentDetectorConfig=" + environmentDetectorConfig +
                ", locationAnalyticsConfig=" + locationAnalyticsConfig +
                ", criticalErrorConfig=" + criticalErrorConfig +
                ", sessionUpdateInterval=" + sessionUpdateInterval +
                ", optOut=" + optOut +
                '}';
    }

    /**
     * Every field may be left null to get the constructor's default; there is no setter for the
     * critical-error snapshot.
     */
    public static class Builder
    {

        private ScanConfig scanConfig;
        private ServiceConfig serviceConfig;
        private AppsSettings userApplicationsConfig;
        private VisitManagerConfig visitManagerConfig;
        private ConfigSnapshot locationAnalyticsConfig;
        private EnvironmentDetectorConfig environmentDetectorConfig;
        private Long sessionUpdateInterval;
        private Boolean optOut;

        public Builder setScanConfig(ScanConfig scanConfig)
        {
            this.scanConfig = scanConfig;
            return this;
        }

        public Builder setServiceConfig(ServiceConfig serviceConfig)
        {
            this.serviceConfig = serviceConfig;
            return this;
        }

        public Builder setUserApplicationsConfig(AppsSettings userApplicationsConfig)
        {
            this.userApplicationsConfig = userApplicationsConfig;
            return this;
        }

        public Builder setVisitManagerConfig(VisitManagerConfig visitManagerConfig)
        {
            this.visitManagerConfig = visitManagerConfig;
            return this;
        }

        public Builder setLocationAnalyticsConfig(ConfigSnapshot locationAnalyticsConfig)
        {
            this.locationAnalyticsConfig = locationAnalyticsConfig;
            return this;
        }

        public Builder setEnvironmentDetectorConfig(EnvironmentDetectorConfig environmentDetectorConfig)
        {
            this.environmentDetectorConfig = environmentDetectorConfig;
            return this;
        }

        public Builder setSessionUpdateInterval(Long sessionUpdateInterval)
        {
            this.sessionUpdateInterval = sessionUpdateInterval;
            return this;
        }

        public Builder setOptOut(Boolean optOut)
        {
            this.optOut = optOut;
            return this;
        }

        /**
         * Each call creates a new config, with fresh default objects, from the current builder
         * values.
         */
        public LocationSdkConfig build()
        {
            return new LocationSdkConfig(this);
        }
    }
}
