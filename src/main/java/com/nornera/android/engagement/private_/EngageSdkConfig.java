/*
 * Holds the analytics snapshot and opt-out flag built from the stored config, and fills any unset
 * snapshot fields with fixed defaults when they are read. Both getters write the defaults into the
 * held snapshot object, so after the first read those values persist and also show up in toString.
 */
package com.nornera.android.engagement.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.network.ConfigSnapshot;
import com.nornera.android.core.network.Endpoint;
import com.nornera.android.core.network.ErrorEndpoints;

import java.util.Collections;
import java.util.List;

/**
 * Class for holding and accessing config values relative to the Engage SDK
 */
public class EngageSdkConfig {

  private static final Endpoint defaultAnalyticsConfig
      = EngageUrls.getAnalyticsUrl();
  private static final Endpoint defaultCriticalErrorConfig = ErrorEndpoints.defaultEndpoint();

  /**
   * The default real-time list: when the server sends none, only push notification events skip
   * batching.
   */
  private static final List<String> pushOnlyEvents
      = Collections.singletonList("push_notification_event");
  private static final List<String> noEvents = Collections.emptyList();

  @VisibleForTesting
  public ConfigSnapshot engageAnalyticsConfig;
  private ConfigSnapshot criticalErrorConfig;

  private boolean optOut;

  private EngageSdkConfig(EngageSdkConfigBuilder builder) {
    // A null snapshot from the builder becomes an empty one, so the getter always has an object to
    // fill.
    engageAnalyticsConfig = builder.engageAnalyticsConfig != null
        ? builder.engageAnalyticsConfig : new ConfigSnapshot();
    // Never taken from the builder; the critical error settings come only from the defaults in
    // getCriticalErrorConfig.
    criticalErrorConfig = new ConfigSnapshot();
    optOut = builder.optOut;
  }

  ConfigSnapshot getEngageAnalyticsConfig()
  {
    // A database version of zero counts as unset and becomes 2; the null name, service and list
    // fields likewise take the defaults below.
    ConfigSnapshot serverConfig = engageAnalyticsConfig;
    if (serverConfig == null) {
      serverConfig = new ConfigSnapshot();
    }
    if (serverConfig.getService() == null) {
      serverConfig.setService(defaultAnalyticsConfig);
    }
    if (serverConfig.getDataControllerId() == null) {
      serverConfig.setDataControllerId("NorneRaEngageAnalyticsLogs");
    }
    if (serverConfig.getDatabaseName() == null) {
      serverConfig.setDatabaseName("NorneRaEngageAnalyticsLogs");
    }
    if (serverConfig.getDatabaseVersion() == 0) {
      serverConfig.setDatabaseVersion(2);
    }
    if (serverConfig.getRealTimeEvents() == null) {
      serverConfig.setRealTimeEvents(pushOnlyEvents);
    }
    if (serverConfig.getForcedEvents() == null) {
      serverConfig.setForcedEvents(noEvents);
    }
    return serverConfig;
  }

  public ConfigSnapshot getCriticalErrorConfig()
  {
    ConfigSnapshot config = criticalErrorConfig;
    if (config == null) {
      config = new ConfigSnapshot();
    }
    if (config.getService() == null) {
      config.setService(defaultCriticalErrorConfig);
    }
    if (config.getDataControllerId() == null) {
      config.setDataControllerId("NorneRaEngageCriticalErrorLogs");
    }
    if (config.getDatabaseName() == null) {
      config.setDatabaseName("NorneRaEngageCriticalError");
    }
    if (config.getDatabaseVersion() == 0) {
      config.setDatabaseVersion(2);
    }
    return config;
  }

  public boolean isOptOut()
  {
    return optOut;
  }

  @Override
  public String toString()
  {
    return "EngageSdkConfig{engageAnalyticsConfig=" + engageAnalyticsConfig
        + ", criticalErrorConfig=" + criticalErrorConfig
        + ", optOut=" + optOut
        + '}';
  }

  public static class EngageSdkConfigBuilder {

    private ConfigSnapshot engageAnalyticsConfig;
    private boolean optOut;

    public EngageSdkConfigBuilder setEngageAnalyticsConfig(ConfigSnapshot engageAnalyticsConfig)
    {
      this.engageAnalyticsConfig = engageAnalyticsConfig;
      return this;
    }

    /**
     * The Boolean is unboxed into a primitive, so passing null throws NullPointerException.
     */
    public EngageSdkConfigBuilder setOptOut(Boolean optOut)
    {
      this.optOut = optOut;
      return this;
    }

    public EngageSdkConfig build()
    {
      return new EngageSdkConfig(this);
    }

  }
}
