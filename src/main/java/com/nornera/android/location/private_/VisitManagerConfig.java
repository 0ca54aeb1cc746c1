/*
 * Groups the top-level visit settings, an enabled flag and a refresh latency, with nested configs
 * for detection, prediction and mode management. The nested configs are never null. Field
 * initializers create default instances, and the builder path replaces a null with a new default
 * instance. equals, hashCode and toString delegate to the nested configs, and resetToDefaults
 * resets them in place.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import java.util.concurrent.TimeUnit;

public class VisitManagerConfig
{
  /**
   * Eight hours, that is 28800000 ms.
   */
  public static final long defaultRefreshLatency = TimeUnit.HOURS.toMillis(8);

  /**
   * These initializers run before either constructor body, so the resetToDefaults call in the
   * default constructor always finds non-null nested configs to reset.
   */
  @NonNull
  private VisitDetectionConfig visitDetectionConfig = new VisitDetectionConfig();
  @NonNull
  private VisitPredictionConfig visitPredictionConfig = new VisitPredictionConfig();
  @NonNull
  private VisitsModeManagerConfig visitsModeManagerConfig = new VisitsModeManagerConfig();

  private boolean enabled;
  private long refreshLatency;

  public VisitManagerConfig()
  {
    resetToDefaults();
  }

  /**
   * A nested config passed to the builder is stored by reference. Two VisitManagerConfig instances
   * built from one VisitDetectionConfig therefore share it, and resetting one resets it for the
   * other.
   */
  private VisitManagerConfig(VisitManagerConfigBuilder builder)
  {
    this.enabled =
        builder.enabled != null
            ? builder.enabled
            : true;

    this.refreshLatency =
        builder.refreshLatency != null
            ? builder.refreshLatency
            : defaultRefreshLatency;

    this.visitDetectionConfig =
        builder.visitDetectionConfig != null
            ? builder.visitDetectionConfig
            : new VisitDetectionConfig();

    this.visitPredictionConfig =
        builder.visitPredictionConfig != null
            ? builder.visitPredictionConfig
            : new VisitPredictionConfig();

    this.visitsModeManagerConfig =
        builder.visitsModeManagerConfig != null
            ? builder.visitsModeManagerConfig
            : new VisitsModeManagerConfig();
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  public long getRefreshLatency()
  {
    return refreshLatency;
  }

  @NonNull
  public VisitDetectionConfig getVisitDetectionConfig()
  {
    return visitDetectionConfig;
  }

  @NonNull
  public VisitPredictionConfig getVisitPredictionConfig()
  {
    return visitPredictionConfig;
  }

  @NonNull
  public VisitsModeManagerConfig getVisitsModeManagerConfig()
  {
    return visitsModeManagerConfig;
  }

  /**
   * Resets the nested objects themselves rather than replacing them, so any other holder of those
   * same instances sees the reset too.
   */
  public void resetToDefaults()
  {
    this.enabled = true;
    this.refreshLatency = defaultRefreshLatency;
    this.visitDetectionConfig.resetToDefaults();
    this.visitPredictionConfig.resetToDefaults();
    this.visitsModeManagerConfig.resetToDefaults();
  }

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

    VisitManagerConfig that = (VisitManagerConfig) o;

    if (enabled != that.enabled)
    {
      return false;
    }
    if (refreshLatency != that.refreshLatency)
    {
      return false;
    }
    // No null checks are needed here because both sides always hold non-null nested configs.
    if (!visitDetectionConfig.equals(that.visitDetectionConfig))
    {
      return false;
    }
    if (!visitPredictionConfig.equals(that.visitPredictionConfig))
    {
      return false;
    }
    return visitsModeManagerConfig.equals(that.visitsModeManagerConfig);

  }

  @Override
  public int hashCode()
  {
    int result = (enabled ? 1 : 0);
    // The long is folded by XOR of its halves. 28800000 ms fits in 32 bits, so it adds itself
    // unchanged.
    result = 31 * result + (int) (refreshLatency ^ (refreshLatency >>> 32));
    result = 31 * result + visitDetectionConfig.hashCode();
    result = 31 * result + visitPredictionConfig.hashCode();
    result = 31 * result + visitsModeManagerConfig.hashCode();
    return result;
  }

  @Override
  public String toString()
  {
    return "VisitManagerConfig{" +
        "enabled=" + enabled +
        ", refreshLatency=" + refreshLatency +
        ", visitDetectionConfig=" + visitDetectionConfig +
        ", visitPredictionConfig=" + visitPredictionConfig +
        ", visitsModeManagerConfig=" + visitsModeManagerConfig +
        '}';
  }

  /**
   * Any field left unset or set to null falls back in the private constructor to true, to 28800000
   * ms or to a fresh default nested config.
   */
  public static class VisitManagerConfigBuilder {

    private Boolean enabled;
    private Long refreshLatency;
    private VisitDetectionConfig visitDetectionConfig;
    private VisitPredictionConfig visitPredictionConfig;
    private VisitsModeManagerConfig visitsModeManagerConfig;

    public VisitManagerConfigBuilder setEnabled(Boolean enabled)
    {
      this.enabled = enabled;
      return this;
    }

    public VisitManagerConfigBuilder setRefreshLatency(Long refreshLatency)
    {
      this.refreshLatency = refreshLatency;
      return this;
    }

    public VisitManagerConfigBuilder setVisitDetectionConfig(VisitDetectionConfig visitDetectionConfig)
    {
      this.visitDetectionConfig = visitDetectionConfig;
      return this;
    }

    public VisitManagerConfigBuilder setVisitPredictionConfig(VisitPredictionConfig visitPredictionConfig)
    {
      this.visitPredictionConfig = visitPredictionConfig;
      return this;
    }

    public VisitManagerConfigBuilder setVisitsModeManagerConfig(VisitsModeManagerConfig visitsModeManagerConfig)
    {
      this.visitsModeManagerConfig = visitsModeManagerConfig;
      return this;
    }

    public VisitManagerConfig build()
    {
      return new VisitManagerConfig(this);
    }
  }
}
