/*
 * Persisted, JSON-mapped form of the engagement config. The opt_out and engage_analytics_config
 * fields are filled from server JSON, saved through TimedConfig under the unique name
 * EngageSdkConfig, and turned into an EngageSdkConfig when buildEngageSdkConfig is called.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.JsonModel;
import com.nornera.android.core.network.ServerConfig;
import com.nornera.android.core.network.TimedConfig;

/**
 * Responsible for holding the Engage SDK configuration 
 */
public class EngageSdkConfigStore extends TimedConfig {

  public static final String logTag = LogTags.getTag(EngageSdkConfigStore.class);

  /**
   * Boxed, so a missing key can leave it null; buildEngageSdkConfig passes it to a setter that
   * unboxes it.
   */
  @JsonModel.JsonField(name = "opt_out")
  private Boolean optOut;

  @JsonModel.JsonField(name = "engage_analytics_config")
  private ServerConfig engageAnalyticsConfig;

  public EngageSdkConfigStore(Context context)
  {
    super(context, 0);
  }

  public EngageSdkConfig buildEngageSdkConfig()
  {
    final EngageSdkConfig.EngageSdkConfigBuilder builder
        = new EngageSdkConfig.EngageSdkConfigBuilder().setOptOut(optOut);
    // Without a parsed analytics config the builder gets none, and EngageSdkConfig substitutes an
    // empty snapshot.
    if (engageAnalyticsConfig != null) {
      builder.setEngageAnalyticsConfig(engageAnalyticsConfig.toConfigSnapshot());
    }
    return builder.build();
  }

  @Override
  public String getUniqueName()
  {
    return "EngageSdkConfig";
  }

  @Override
  public synchronized boolean save(Context context)
  {
    return super.save(context);
  }

  @Override
  protected void onUpgrade(int oldVersion, String newVersion)
  {
  }

  @Override
  protected void onDowngrade(int oldVersion, String newVersion)
  {
  }

  @Override
  public void resetDefaults()
  {
    // Only the success interval is reset here; backoffInterval keeps whatever value TimedConfig
    // holds. An existing ServerConfig is reset in place rather than replaced.
    successUploadInterval = ONE_DAY_MS;
    optOut = false;
    if (engageAnalyticsConfig != null) {
      engageAnalyticsConfig.reset();
    }
    else {
      engageAnalyticsConfig = new ServerConfig();
    }
  }

}
