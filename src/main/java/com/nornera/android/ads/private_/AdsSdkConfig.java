/*
 * Holds the resolved ads SDK settings: analytics and critical-error logging snapshots, viewability
 * thresholds and the opt-out flag. AdsSdkConfigBuilder collects values, and the constructor
 * substitutes an empty or default object for any left null. The two snapshot getters fill every
 * unset field with fixed defaults before returning, writing them into the stored snapshot itself,
 * so later calls and toString see them.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.annotations.RuntimeAccess;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.ConfigSnapshot;
import com.nornera.android.core.network.Endpoint;
import com.nornera.android.core.network.ErrorEndpoints;

import java.util.Collections;
import java.util.List;

public class AdsSdkConfig {

    public static final String TAG = LogTags.getTag(AdsSdkConfig.class);

    private ViewabilityConfig viewabilityConfig;

    private boolean optOut;

    @VisibleForTesting
    public ConfigSnapshot analyticsConfig;

    @RuntimeAccess
    private ConfigSnapshot criticalErrorConfig;

    private static final Endpoint criticalErrorSink = ErrorEndpoints.defaultEndpoint();
    private static final Endpoint analyticsSink = AdsEndpoints.getAnalyticsEndpoint();
    /**
     * Handed to snapshots whose event lists are unset; Collections.emptyList returns an immutable
     * list.
     */
    private static final List<String> emptyPrimaryList = Collections.emptyList();
    private static final List<String> emptySecondaryList = Collections.emptyList();

    public AdsSdkConfig(AdsSdkConfigBuilder builder)
    {
        // The builder's snapshot is stored as is, so the getter's fill-in writes into the caller's
        // object.
        this.analyticsConfig = builder.analyticsConfig != null ? builder.analyticsConfig : new ConfigSnapshot();
        // The critical-error snapshot always starts empty; the builder offers no way to set it, so
        // its getter supplies all of its values.
        this.criticalErrorConfig = new ConfigSnapshot();
        this.viewabilityConfig = builder.viewabilityConfig != null ? builder.viewabilityConfig : new ViewabilityConfig();
        this.optOut = builder.optOut;
    }

    public ConfigSnapshot getCriticalErrorConfig()
    {

        // A null field, or a database version of zero, counts as unset; only those are filled, so
        // values already present are kept.
        ConfigSnapshot snapshot = criticalErrorConfig != null ? criticalErrorConfig : new ConfigSnapshot();


        if (snapshot.getService() == null)
        {
            snapshot.setService(criticalErrorSink);
        }


        if (snapshot.getDataControllerId() == null)
        {
            snapshot.setDataControllerId("NorneRaAdsCriticalErrorLogs");
        }
        if (snapshot.getDatabaseName() == null)
        {
            snapshot.setDatabaseName("NorneRaAdsCriticalError");
        }
        if(snapshot.getDatabaseVersion() == 0)
        {
            snapshot.setDatabaseVersion(2);
        }

        return snapshot;
    }

    public ConfigSnapshot getAnalyticsConfig()
    {

        // Same fill-in rule as the critical-error getter, plus empty event lists; with a builder
        // that set no analytics config, every field here comes from these defaults.
        ConfigSnapshot snapshot = analyticsConfig != null ? analyticsConfig : new ConfigSnapshot();

        if (snapshot.getService() == null)
        {
            snapshot.setService(analyticsSink);
        }

        if (snapshot.getDataControllerId() == null)
        {
            snapshot.setDataControllerId("NorneRaAdsAnalyticsLogs");
        }
        if (snapshot.getDatabaseName() == null)
        {
            snapshot.setDatabaseName("NorneRaAdsAnalyticsLogs");
        }
        if(snapshot.getDatabaseVersion() == 0)
        {
            snapshot.setDatabaseVersion(2);
        }

        if (snapshot.getRealTimeEvents() == null)
        {
            snapshot.setRealTimeEvents(emptyPrimaryList);
        }

        if (snapshot.getForcedEvents() == null)
        {
            snapshot.setForcedEvents(emptySecondaryList);
        }

        return snapshot;
    }

    public ViewabilityConfig getViewabilityConfig(){

        return viewabilityConfig;
    }

    public boolean isOptOut()
    {
        return optOut;
    }

    @Override
    public String toString()
    {
        return "AdsSdkConfig{" +
                "adsAnalyticsConfig=" + analyticsConfig +
                ", viewabilityConfig=" + viewabilityConfig +
                ", optOut=" + optOut +
                ", criticalErrorConfig=" + criticalErrorConfig +
                '}';
    }

    /**
     * Unset builder fields stay null, or false for optOut, and the AdsSdkConfig constructor turns
     * the nulls into defaults.
     */
    public static class AdsSdkConfigBuilder
    {
        private ConfigSnapshot analyticsConfig;
        private ViewabilityConfig viewabilityConfig;
        private boolean optOut;

        public AdsSdkConfigBuilder withAnalyticsConfig(ConfigSnapshot analyticsConfig)
        {
            this.analyticsConfig = analyticsConfig;
            return this;
        }

        public AdsSdkConfigBuilder withViewabilityConfig(ViewabilityConfig viewabilityConfig)
        {
            this.viewabilityConfig = viewabilityConfig;
            return this;
        }

        public AdsSdkConfigBuilder withOptOut(boolean optOut)
        {
            this.optOut = optOut;
            return this;
        }

        public AdsSdkConfig build()
        {
            return new AdsSdkConfig(this);
        }

    }


}
