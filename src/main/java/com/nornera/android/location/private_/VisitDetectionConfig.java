/*
 * Carries the visit detection tuning values: a WiFi weight switch, a relevant time in
 * milliseconds, GPS distance and WiFi similarity thresholds, confidence thresholds, a mobile
 * network ratio and a fingerprint buffer limit. An instance gets its values in one of two ways.
 * The public constructor calls resetToDefaults. Otherwise VisitDetectionConfigBuilder collects
 * boxed values, and build passes the builder to the private constructor, which swaps each null for
 * its default. The builder can also be seeded from an existing config so that only a few values
 * change, and equality and hashing cover all ten fields.
 */
package com.nornera.android.location.private_;

import java.util.concurrent.TimeUnit;

public class VisitDetectionConfig
{

  /**
   * Three minutes, that is 180000 ms; both the builder path and resetToDefaults use it.
   */
  private static final long defaultRelevantTime = TimeUnit.MINUTES.toMillis(3);

  private boolean wifiWeightEnabled;
  private long relevantTime;
  private float gpsDistanceThreshold;
  private float wifiSimilarityThreshold;
  private int connectedFactor;
  private int mediumConfidenceThreshold;
  private int highConfidenceThreshold;
  private int activityRecognitionMinConfidence;
  private float mobileNetworkMinimumCommonRatio;
  private int fingerprintsBufferSizeLimit;

  /**
   * Each null builder field falls back to the same literal that resetToDefaults assigns, so
   * changing a default means changing both places. For example, a builder with only
   * setHighConfidenceThreshold(20) yields 20 for that field and 3, 200.0f, 0.15f and the other
   * defaults elsewhere. Each value is unboxed only after its null check, so no null reaches a
   * primitive field.
   */
  private VisitDetectionConfig(VisitDetectionConfigBuilder builder)
  {
    this.wifiWeightEnabled =
        builder.wifiWeightEnabled != null
            ? builder.wifiWeightEnabled
            : false;

    this.relevantTime =
        builder.relevantTime != null
            ? builder.relevantTime
            : defaultRelevantTime;

    // The int literal 200 widens to 200.0f in the float field.
    this.gpsDistanceThreshold =
        builder.gpsDistanceThreshold != null
            ? builder.gpsDistanceThreshold
            : 200;

    this.wifiSimilarityThreshold =
        builder.wifiSimilarityThreshold != null
            ? builder.wifiSimilarityThreshold
            : 0.15f;

    this.connectedFactor =
        builder.connectedFactor != null
            ? builder.connectedFactor
            : 1;

    this.mediumConfidenceThreshold =
        builder.mediumConfidenceThreshold != null
            ? builder.mediumConfidenceThreshold
            : 3;

    this.highConfidenceThreshold =
        builder.highConfidenceThreshold != null
            ? builder.highConfidenceThreshold
            : 10;

    this.activityRecognitionMinConfidence =
        builder.activityRecognitionMinConfidence != null
            ? builder.activityRecognitionMinConfidence
            : 75;

    this.mobileNetworkMinimumCommonRatio =
        builder.mobileNetworkMinimumCommonRatio != null
            ? builder.mobileNetworkMinimumCommonRatio
            : 0.6f;

    this.fingerprintsBufferSizeLimit =
        builder.fingerprintsBufferSizeLimit != null
          ? builder.fingerprintsBufferSizeLimit
          : 10;

  }

  public boolean isWifiWeightEnabled()
  {
    return wifiWeightEnabled;
  }

  public long getRelevantTime()
  {
    return relevantTime;
  }

  public float getGpsDistanceThreshold()
  {
    return gpsDistanceThreshold;
  }

  public float getWifiSimilarityThreshold()
  {
    return wifiSimilarityThreshold;
  }

  public int getConnectedFactor()
  {
    return connectedFactor;
  }

  public int getMediumConfidenceThreshold()
  {
    return mediumConfidenceThreshold;
  }

  public int getHighConfidenceThreshold()
  {
    return highConfidenceThreshold;
  }

  public int getActivityRecognitionMinConfidence()
  {
    return activityRecognitionMinConfidence;
  }

  public float getMobileNetworkMinimumCommonRatio()
  {
    return mobileNetworkMinimumCommonRatio;
  }

  public int getFingerprintsBufferSizeLimit()
  {
    return fingerprintsBufferSizeLimit;
  }

  /**
   * Gives the same values as new VisitDetectionConfigBuilder().build().
   */
  public VisitDetectionConfig()
  {
    resetToDefaults();
  }

  /**
   * Public and mutating. A config reached through VisitManagerConfig is reset in place when that
   * class resets, so every holder of this instance sees the change.
   */
  public void resetToDefaults()
  {
    this.wifiWeightEnabled = false;
    this.relevantTime = defaultRelevantTime;
    this.gpsDistanceThreshold = 200;
    this.wifiSimilarityThreshold = 0.15f;
    this.connectedFactor = 1;
    this.mediumConfidenceThreshold = 3;
    this.highConfidenceThreshold = 10;
    this.activityRecognitionMinConfidence = 75;
    this.mobileNetworkMinimumCommonRatio = 0.6f;
    this.fingerprintsBufferSizeLimit = 10;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    // Uses getClass rather than instanceof, so a subclass instance never equals a plain
    // VisitDetectionConfig.
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    VisitDetectionConfig other = (VisitDetectionConfig) o;

    if (wifiWeightEnabled != other.wifiWeightEnabled) return false;
    if (relevantTime != other.relevantTime) return false;
    // Float.compare rather than ==, so NaN equals NaN and 0.0f differs from -0.0f, in line with
    // the bit-based hash below.
    if (Float.compare(other.gpsDistanceThreshold, gpsDistanceThreshold) != 0) return false;
    if (Float.compare(other.wifiSimilarityThreshold, wifiSimilarityThreshold) != 0) return false;
    if (connectedFactor != other.connectedFactor) return false;
    if (mediumConfidenceThreshold != other.mediumConfidenceThreshold) return false;
    if (highConfidenceThreshold != other.highConfidenceThreshold) return false;
    if (activityRecognitionMinConfidence != other.activityRecognitionMinConfidence) return false;
    if (Float.compare(
        other.mobileNetworkMinimumCommonRatio,
        mobileNetworkMinimumCommonRatio) != 0)
    {
      return false;
    }
    return fingerprintsBufferSizeLimit == other.fingerprintsBufferSizeLimit;
  }

  @Override
  public int hashCode()
  {
    int result = (wifiWeightEnabled ? 1 : 0);
    // The long is folded by XOR of its halves; the default 180000 ms adds 180000 unchanged.
    result = 31 * result + (int) (relevantTime ^ (relevantTime >>> 32));
    // The +0.0f test is also false for -0.0f, because == treats the two zeros as equal, so both
    // zeros hash to 0. equals still tells them apart, and equal objects still get equal hashes.
    // Any other value, such as 200.0f, contributes its raw IEEE bits.
    result = 31 * result +
        (gpsDistanceThreshold != +0.0f ? Float.floatToIntBits(gpsDistanceThreshold) : 0);
    result = 31 * result +
        (wifiSimilarityThreshold != +0.0f ? Float.floatToIntBits(wifiSimilarityThreshold) : 0);
    result = 31 * result + connectedFactor;
    result = 31 * result + mediumConfidenceThreshold;
    result = 31 * result + highConfidenceThreshold;
    result = 31 * result + activityRecognitionMinConfidence;
    result = 31 * result + (mobileNetworkMinimumCommonRatio !=
        +0.0f ? Float.floatToIntBits(mobileNetworkMinimumCommonRatio) : 0);
    result = 31 * result + fingerprintsBufferSizeLimit;
    return result;
  }

  @Override
  public String toString()
  {
    return "VisitDetectionConfig{" +
        "wifiWeightEnabled=" + wifiWeightEnabled +
        ", relevantTime=" + relevantTime +
        ", gpsDistanceThreshold=" + gpsDistanceThreshold +
        ", wifiSimilarityThreshold=" + wifiSimilarityThreshold +
        ", connectedFactor=" + connectedFactor +
        ", mediumConfidenceThreshold=" + mediumConfidenceThreshold +
        ", highConfidenceThreshold=" + highConfidenceThreshold +
        ", activityRecognitionMinConfidence=" + activityRecognitionMinConfidence +
        ", mobileNetworkMinimumCommonRatio=" + mobileNetworkMinimumCommonRatio +
        ", fingerprintsBufferSizeLimit=" + fingerprintsBufferSizeLimit +
        '}';
  }

  public static class VisitDetectionConfigBuilder {

    private Boolean wifiWeightEnabled;
    private Long relevantTime;
    private Float gpsDistanceThreshold;
    private Float wifiSimilarityThreshold;
    private Integer connectedFactor;
    private Integer mediumConfidenceThreshold;
    private Integer highConfidenceThreshold;
    private Integer activityRecognitionMinConfidence;
    private Float mobileNetworkMinimumCommonRatio;
    private Integer fingerprintsBufferSizeLimit;

    public VisitDetectionConfigBuilder()
    {

    }

    /**
     * Copies every field and boxes each primitive, so every builder field starts non-null. build
     * then returns a config equal to the source unless setters change it.
     */
    public VisitDetectionConfigBuilder(VisitDetectionConfig config)
    {
      this.wifiWeightEnabled = config.wifiWeightEnabled;
      this.relevantTime = config.relevantTime;
      this.gpsDistanceThreshold = config.gpsDistanceThreshold;
      this.wifiSimilarityThreshold = config.wifiSimilarityThreshold;
      this.connectedFactor = config.connectedFactor;
      this.mediumConfidenceThreshold = config.mediumConfidenceThreshold;
      this.highConfidenceThreshold = config.highConfidenceThreshold;
      this.activityRecognitionMinConfidence = config.activityRecognitionMinConfidence;
      this.mobileNetworkMinimumCommonRatio = config.mobileNetworkMinimumCommonRatio;
      this.fingerprintsBufferSizeLimit = config.fingerprintsBufferSizeLimit;

    }

    /**
     * Setters accept null, and build turns null back into the default rather than keeping the
     * earlier value.
     */
    public VisitDetectionConfigBuilder setWifiWeightEnabled(Boolean wifiWeightEnabled)
    {
      this.wifiWeightEnabled = wifiWeightEnabled;
      return this;
    }

    public VisitDetectionConfigBuilder setRelevantTime(Long relevantTime)
    {
      this.relevantTime = relevantTime;
      return this;
    }

    public VisitDetectionConfigBuilder setGpsDistanceThreshold(Float gpsDistanceThreshold)
    {
      this.gpsDistanceThreshold = gpsDistanceThreshold;
      return this;
    }

    public VisitDetectionConfigBuilder setWifiSimilarityThreshold(Float wifiSimilarityThreshold)
    {
      this.wifiSimilarityThreshold = wifiSimilarityThreshold;
      return this;
    }

    public VisitDetectionConfigBuilder setConnectedFactor(Integer connectedFactor)
    {
      this.connectedFactor = connectedFactor;
      return this;
    }

    public VisitDetectionConfigBuilder setMediumConfidenceThreshold(Integer mediumConfidenceThreshold)
    {
      this.mediumConfidenceThreshold = mediumConfidenceThreshold;
      return this;
    }

    public VisitDetectionConfigBuilder setHighConfidenceThreshold(Integer highConfidenceThreshold)
    {
      this.highConfidenceThreshold = highConfidenceThreshold;
      return this;
    }

    public VisitDetectionConfigBuilder setActivityRecognitionMinConfidence(Integer activityRecognitionMinConfidence)
    {
      this.activityRecognitionMinConfidence = activityRecognitionMinConfidence;
      return this;
    }

    public VisitDetectionConfigBuilder setMobileNetworkMinimumCommonRatio(Float mobileNetworkMinimumCommonRatio)
    {
      this.mobileNetworkMinimumCommonRatio = mobileNetworkMinimumCommonRatio;
      return this;
    }

    public VisitDetectionConfigBuilder setFingerprintsBufferSizeLimit(Integer fingerprintsBufferSizeLimit)
    {
      this.fingerprintsBufferSizeLimit = fingerprintsBufferSizeLimit;
      return this;
    }

    /**
     * Each call makes a new config; the builder stays usable and can be changed and built again.
     */
    public VisitDetectionConfig build()
    {
      return new VisitDetectionConfig(this);
    }
  }
}
