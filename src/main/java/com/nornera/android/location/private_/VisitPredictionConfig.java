/*
 * Stores the settings for visit prediction. These cover switches for transit and stationary
 * geofences, proximity alerts, activity transitions and the wakeup alarm. They also cover geofence
 * radii and duration, sleep latencies, run limits, a set of meaningful times and two sets of
 * activity transitions. As with the sibling configs, the public constructor calls resetToDefaults,
 * while VisitPredictionConfigBuilder gathers boxed values and the private constructor replaces
 * each null with the same default. The builder can be seeded from an existing config so that one
 * value changes while the rest carry over, and equals, hashCode and toString cover all twenty
 * fields.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class VisitPredictionConfig
{

  /**
   * Five minutes, that is 300000 ms.
   */
  private static final long defaultTransitGeofenceDwellTime = TimeUnit.MINUTES.toMillis(5);
  /**
   * Ten minutes, that is 600000 ms. Each instance keeps its own value in defaultSleepLatency2.
   */
  private static final long defaultSleepLatency = TimeUnit.MINUTES.toMillis(10);
  /**
   * Three hours, that is 10800000 ms.
   */
  private static final long defaultMaxSleepLatency = TimeUnit.HOURS.toMillis(3);
  /**
   * Membership in this HashSet, and equality of the whole set, depend on the equals and hashCode
   * of TimeOfDay2.
   */
  private static final Set<TimeOfDay2> defaultMeaningfulTimes = new HashSet<>(Arrays.asList(
      new TimeOfDay2(12, 0),
      new TimeOfDay2(12, 30),
      new TimeOfDay2(13, 0)
      ));
  /**
   * One day, that is 86400000 ms.
   */
  private static final long defaultGeofenceDuration = TimeUnit.DAYS.toMillis(1);
  /**
   * Seven minutes is 420000 ms, well within int range, so the cast loses nothing.
   */
  private static final int defaultResponsivenessDelay = (int)TimeUnit.MINUTES.toMillis(7);
  /**
   * The four entries here also appear in the transit default set below, which adds one more, so
   * this set is a subset of that one.
   */
  @VisibleForTesting
  private static final Set<ActivityTransitionInfo> defaultStationaryTransitions = new HashSet<>(Arrays.asList(
      new ActivityTransitionInfo(0, 0),
      new ActivityTransitionInfo(1, 0),
      new ActivityTransitionInfo(0, 1),
      new ActivityTransitionInfo(1, 1)));

  @VisibleForTesting
  private static final Set<ActivityTransitionInfo> defaultTransitTransitions = new HashSet<>(Arrays.asList(
      new ActivityTransitionInfo(0, 0),
      new ActivityTransitionInfo(1, 0),
      new ActivityTransitionInfo(0, 1),
      new ActivityTransitionInfo(1, 1),
      new ActivityTransitionInfo(3, 0)));

  private boolean transitGeofenceEnabled;
  private boolean proximityAlertEnabled;
  private boolean activityTransitionsEnabled;
  private boolean stationaryGeofenceEnabled;
  private long transitGeofenceDwellTime;
  private double transitGeofenceRadius;
  private double transitGeofenceMaxRadius;
  private int stationaryGeofenceRadius;
  private int stationaryGeofenceMaxRadius;
  private long defaultSleepLatency2;
  private long maxSleepLatency;
  private int maxRunsPerInterval;
  private int exponentialThreshold;
  private boolean useWakeupAlarm;
  private long geofenceDuration;
  private int transitBackoff;
  /**
   * Kept non-null by both construction paths, which fall back to the static default sets.
   */
  private @NonNull Set<TimeOfDay2> meaningfulTimes;
  private int responsivenessDelay;
  private @NonNull Set<ActivityTransitionInfo> stationaryTransitions;
  private @NonNull Set<ActivityTransitionInfo> transitTransitions;

  public VisitPredictionConfig()
  {
    resetToDefaults();
  }

  /**
   * Each null builder field falls back to the literal or constant that resetToDefaults uses, so
   * keep the two in step when a default changes. Sets passed through the builder are stored by
   * reference. When the builder leaves a set null, the shared static default set is stored
   * instead.
   */
  private VisitPredictionConfig(VisitPredictionConfigBuilder builder)
  {
    this.transitGeofenceEnabled =
        builder.transitGeofenceEnabled != null
            ? builder.transitGeofenceEnabled
            : false;

    this.proximityAlertEnabled =
        builder.proximityAlertEnabled != null
            ? builder.proximityAlertEnabled
            : false;

    // Defaults to true, while the other three geofence and alert switches default to false.
    this.activityTransitionsEnabled =
        builder.activityTransitionsEnabled != null
            ? builder.activityTransitionsEnabled
            : true;

    this.stationaryGeofenceEnabled =
        builder.stationaryGeofenceEnabled != null
            ? builder.stationaryGeofenceEnabled
            : false;

    this.transitGeofenceDwellTime =
        builder.transitGeofenceDwellTime != null
            ? builder.transitGeofenceDwellTime
            : defaultTransitGeofenceDwellTime;

    this.transitGeofenceRadius =
        builder.transitGeofenceRadius != null
            ? builder.transitGeofenceRadius
            : 500.0;

    // The maximum is eight times the base radius (4000.0 / 500.0), the same ratio as the
    // stationary pair 2800 / 350.
    this.transitGeofenceMaxRadius =
        builder.transitGeofenceMaxRadius != null
            ? builder.transitGeofenceMaxRadius
            : 4000.0;

    this.stationaryGeofenceRadius =
        builder.stationaryGeofenceRadius != null
            ? builder.stationaryGeofenceRadius
            : 350;

    this.stationaryGeofenceMaxRadius =
        builder.stationaryGeofenceMaxRadius != null
            ? builder.stationaryGeofenceMaxRadius
            : 2800;

    // The builder field defaultSleepLatency feeds the instance field defaultSleepLatency2. The
    // class-qualified name picks the static 600000 ms constant as the fallback.
    this.defaultSleepLatency2
        = builder.defaultSleepLatency != null
        ? builder.defaultSleepLatency
        : VisitPredictionConfig.defaultSleepLatency;

    this.maxSleepLatency
        = builder.maxSleepLatency != null
        ? builder.maxSleepLatency
        : defaultMaxSleepLatency;

    this.maxRunsPerInterval =
        builder.maxRunsPerInterval != null
            ? builder.maxRunsPerInterval
            : 10;

    this.exponentialThreshold =
        builder.exponentialThreshold != null
            ? builder.exponentialThreshold
            : 6;

    // Defaults to 0, while the neighbouring counters default to 10 and 6.
    this.transitBackoff =
        builder.transitBackoff != null
            ? builder.transitBackoff
            : 0;

    this.meaningfulTimes =
        builder.meaningfulTimes != null
            ? builder.meaningfulTimes
            : defaultMeaningfulTimes;

    this.responsivenessDelay =
        builder.responsivenessDelay != null
            ? builder.responsivenessDelay
            : defaultResponsivenessDelay;

    this.stationaryTransitions =
        builder.stationaryTransitions != null
            ? builder.stationaryTransitions
            : defaultStationaryTransitions;

    this.transitTransitions =
        builder.transitTransitions != null
            ? builder.transitTransitions
            : defaultTransitTransitions;

    // Also defaults to true, as does activityTransitionsEnabled.
    this.useWakeupAlarm =
        builder.useWakeupAlarm != null
            ? builder.useWakeupAlarm
            : true;

    this.geofenceDuration =
        builder.geofenceDuration != null
            ? builder.geofenceDuration
            : defaultGeofenceDuration;

  }

  public boolean isTransitGeofenceEnabled()
  {
    return transitGeofenceEnabled;
  }

  public boolean isProximityAlertEnabled()
  {
    return proximityAlertEnabled;
  }

  public boolean isActivityTransitionsEnabled()
  {
    return activityTransitionsEnabled;
  }

  public boolean isStationaryGeofenceEnabled()
  {
    return stationaryGeofenceEnabled;
  }

  public long getTransitGeofenceDwellTime()
  {
    return transitGeofenceDwellTime;
  }

  public double getTransitGeofenceRadius()
  {
    return transitGeofenceRadius;
  }

  public double getTransitGeofenceMaxRadius()
  {
    return transitGeofenceMaxRadius;
  }

  public int getStationaryGeofenceRadius()
  {
    return stationaryGeofenceRadius;
  }

  public int getStationaryGeofenceMaxRadius()
  {
    return stationaryGeofenceMaxRadius;
  }

  /**
   * Returns the per-instance value, not the static constant of the same name.
   */
  public long getDefaultSleepLatency()
  {
    return defaultSleepLatency2;
  }

  public long getMaxSleepLatency()
  {
    return maxSleepLatency;
  }

  public int getMaxRunsPerInterval()
  {
    return maxRunsPerInterval;
  }

  public int getExponentialThreshold()
  {
    return exponentialThreshold;
  }

  public int getTransitBackoff()
  {
    return transitBackoff;
  }

  /**
   * May return the shared static default set; the same instance goes to every config built with
   * defaults.
   */
  public @NonNull Set<TimeOfDay2> getMeaningfulTimes()
  {
    return meaningfulTimes;
  }

  public int getResponsivenessDelay()
  {
    return responsivenessDelay;
  }

  public @NonNull Set<ActivityTransitionInfo> getStationaryTransitions()
  {
    return stationaryTransitions;
  }

  public @NonNull Set<ActivityTransitionInfo> getTransitTransitions()
  {
    return transitTransitions;
  }

  public boolean isUseWakeupAlarm()
  {
    return useWakeupAlarm;
  }

  public long getGeofenceDuration()
  {
    return geofenceDuration;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    // Uses instanceof rather than getClass, so a subclass instance with the same field values
    // counts as equal. The other configs here compare classes exactly.
    if (!(o instanceof VisitPredictionConfig))
    {
      return false;
    }

    VisitPredictionConfig that = (VisitPredictionConfig) o;

    if (proximityAlertEnabled != that.proximityAlertEnabled) return false;
    if (transitGeofenceEnabled != that.transitGeofenceEnabled) return false;
    if (activityTransitionsEnabled != that.activityTransitionsEnabled) return false;
    if (stationaryGeofenceEnabled != that.stationaryGeofenceEnabled) return false;
    if (transitGeofenceDwellTime != that.transitGeofenceDwellTime) return false;
    // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, in line with
    // doubleToLongBits in hashCode.
    if (Double.compare(that.transitGeofenceRadius, transitGeofenceRadius) != 0) return false;
    if (Double.compare(that.transitGeofenceMaxRadius, transitGeofenceMaxRadius) != 0) return false;
    if (stationaryGeofenceRadius != that.stationaryGeofenceRadius) return false;
    if (stationaryGeofenceMaxRadius != that.stationaryGeofenceMaxRadius) return false;
    if (defaultSleepLatency2 != that.defaultSleepLatency2) return false;
    if (maxSleepLatency != that.maxSleepLatency) return false;
    if (maxRunsPerInterval != that.maxRunsPerInterval) return false;
    if (exponentialThreshold != that.exponentialThreshold) return false;
    if (useWakeupAlarm != that.useWakeupAlarm) return false;
    if (geofenceDuration != that.geofenceDuration) return false;
    if (transitBackoff != that.transitBackoff) return false;
    if (responsivenessDelay != that.responsivenessDelay) return false;
    // The sets are compared without null checks because both construction paths give them non-null
    // values. Set equality ignores element order.
    if (!meaningfulTimes.equals(that.meaningfulTimes)) return false;
    if (!stationaryTransitions.equals(that.stationaryTransitions)) return false;
    return transitTransitions.equals(that.transitTransitions);

  }

  @Override
  public int hashCode()
  {
    // The fields are combined in a different order from their declaration. Reordering the lines
    // would change hash values but not equality.
    int result;
    long temp;
    result = (proximityAlertEnabled ? 1 : 0);
    result = 31 * result + (transitGeofenceEnabled ? 1 : 0);
    result = 31 * result + (activityTransitionsEnabled ? 1 : 0);
    result = 31 * result + (stationaryGeofenceEnabled ? 1 : 0);
    result = 31 * result + (int) (transitGeofenceDwellTime ^ (transitGeofenceDwellTime >>> 32));
    // Each double uses its raw 64-bit IEEE pattern folded to 32 bits. For the default 500.0 the
    // pattern is 0x407F400000000000, so the low half is zero and the term is 0x407F4000.
    temp = Double.doubleToLongBits(transitGeofenceRadius);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(transitGeofenceMaxRadius);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + stationaryGeofenceRadius;
    result = 31 * result + stationaryGeofenceMaxRadius;
    // 600000 fits in 32 bits, so the XOR fold leaves it unchanged.
    result = 31 * result + (int) (defaultSleepLatency2 ^ (defaultSleepLatency2 >>> 32));
    result = 31 * result + (int) (maxSleepLatency ^ (maxSleepLatency >>> 32));
    result = 31 * result + maxRunsPerInterval;
    result = 31 * result + exponentialThreshold;
    result = 31 * result + (useWakeupAlarm ? 1 : 0);
    result = 31 * result + (int) (geofenceDuration ^ (geofenceDuration >>> 32));
    result = 31 * result + transitBackoff;
    result = 31 * result + meaningfulTimes.hashCode();
    result = 31 * result + responsivenessDelay;
    result = 31 * result + stationaryTransitions.hashCode();
    result = 31 * result + transitTransitions.hashCode();
    return result;
  }

  @Override
  public String toString()
  {
    // Prints defaultSleepLatency2 under the label defaultSleepLatency, the same name the getter
    // and the builder use.
    return "VisitPredictionConfig{" +
        "proximityAlertEnabled=" + proximityAlertEnabled +
        ", transitGeofenceEnabled=" + transitGeofenceEnabled +
        ", activityTransitionsEnabled=" + activityTransitionsEnabled +
        ", stationaryGeofenceEnabled=" + stationaryGeofenceEnabled +
        ", transitGeofenceDwellTime=" + transitGeofenceDwellTime +
        ", transitGeofenceRadius=" + transitGeofenceRadius +
        ", transitGeofenceMaxRadius=" + transitGeofenceMaxRadius +
        ", stationaryGeofenceRadius=" + stationaryGeofenceRadius +
        ", stationaryGeofenceMaxRadius=" + stationaryGeofenceMaxRadius +
        ", defaultSleepLatency=" + defaultSleepLatency2 +
        ", maxSleepLatency=" + maxSleepLatency +
        ", maxRunsPerInterval=" + maxRunsPerInterval +
        ", exponentialThreshold=" + exponentialThreshold +
        ", useWakeupAlarm=" + useWakeupAlarm +
        ", geofenceDuration=" + geofenceDuration +
        ", transitBackoff=" + transitBackoff +
        ", meaningfulTimes=" + meaningfulTimes +
        ", responsivenessDelay=" + responsivenessDelay +
        ", stationaryTransitions=" + stationaryTransitions +
        ", transitTransitions=" + transitTransitions +
        '}';
  }

  /**
   * Assigns the shared static default sets by reference. It also replaces any set that a builder
   * supplied.
   */
  public void resetToDefaults()
  {
    this.transitGeofenceEnabled = false;
    this.proximityAlertEnabled = false;
    this.activityTransitionsEnabled = true;
    this.stationaryGeofenceEnabled = false;
    this.transitGeofenceDwellTime = defaultTransitGeofenceDwellTime;
    this.transitGeofenceRadius = 500.0;
    this.transitGeofenceMaxRadius = 4000.0;
    this.stationaryGeofenceRadius = 350;
    this.stationaryGeofenceMaxRadius = 2800;
    this.defaultSleepLatency2 = VisitPredictionConfig.defaultSleepLatency;
    this.maxSleepLatency = defaultMaxSleepLatency;
    this.maxRunsPerInterval = 10;
    this.exponentialThreshold = 6;
    this.transitBackoff = 0;
    this.meaningfulTimes = defaultMeaningfulTimes;
    this.responsivenessDelay = defaultResponsivenessDelay;
    this.stationaryTransitions = defaultStationaryTransitions;
    this.transitTransitions = defaultTransitTransitions;
    this.useWakeupAlarm = true;
    this.geofenceDuration = defaultGeofenceDuration;
  }

  public static class VisitPredictionConfigBuilder {

    private Boolean transitGeofenceEnabled;
    private Boolean proximityAlertEnabled;
    private Boolean activityTransitionsEnabled;
    private Boolean stationaryGeofenceEnabled;
    private Long transitGeofenceDwellTime;
    private Double transitGeofenceRadius;
    private Double transitGeofenceMaxRadius;
    private Integer stationaryGeofenceRadius;
    private Integer stationaryGeofenceMaxRadius;
    private Long defaultSleepLatency;
    private Long maxSleepLatency;
    private Integer maxRunsPerInterval;
    private Integer exponentialThreshold;
    private Integer transitBackoff;
    private Set<TimeOfDay2> meaningfulTimes;
    private Integer responsivenessDelay;
    private Set<ActivityTransitionInfo> stationaryTransitions;
    private Set<ActivityTransitionInfo> transitTransitions;
    private Boolean useWakeupAlarm;
    private Long geofenceDuration;

    public VisitPredictionConfigBuilder()
    {

    }

    /**
     * Mirrors each config field into the boxed builder field, with defaultSleepLatency2 going to
     * defaultSleepLatency. Calling build without changes therefore yields an equal config.
     */
    public VisitPredictionConfigBuilder(VisitPredictionConfig config)
    {
      this.transitGeofenceEnabled = config.transitGeofenceEnabled;
      this.proximityAlertEnabled = config.proximityAlertEnabled;
      this.activityTransitionsEnabled = config.activityTransitionsEnabled;
      this.stationaryGeofenceEnabled = config.stationaryGeofenceEnabled;
      this.transitGeofenceDwellTime = config.transitGeofenceDwellTime;
      this.transitGeofenceRadius = config.transitGeofenceRadius;
      this.transitGeofenceMaxRadius = config.transitGeofenceMaxRadius;
      this.stationaryGeofenceRadius = config.stationaryGeofenceRadius;
      this.stationaryGeofenceMaxRadius = config.stationaryGeofenceMaxRadius;
      this.defaultSleepLatency = config.defaultSleepLatency2;
      this.maxSleepLatency = config.maxSleepLatency;
      this.maxRunsPerInterval = config.maxRunsPerInterval;
      this.exponentialThreshold = config.exponentialThreshold;
      this.transitBackoff = config.transitBackoff;
      this.meaningfulTimes = config.meaningfulTimes;
      this.responsivenessDelay = config.responsivenessDelay;
      this.stationaryTransitions = config.stationaryTransitions;
      this.transitTransitions = config.transitTransitions;
      this.useWakeupAlarm = config.useWakeupAlarm;
      this.geofenceDuration = config.geofenceDuration;

    }

    public VisitPredictionConfigBuilder setTransitGeofenceEnabled(Boolean transitGeofenceEnabled)
    {
      this.transitGeofenceEnabled = transitGeofenceEnabled;
      return this;
    }

    /**
     * Setting null brings back the default at build time, not the earlier value.
     */
    public VisitPredictionConfigBuilder setProximityAlertEnabled(Boolean isProximityAlertEnabled)
    {
      this.proximityAlertEnabled = isProximityAlertEnabled;
      return this;
    }

    public VisitPredictionConfigBuilder setStationaryGeofenceEnabled(Boolean stationaryGeofenceEnabled)
    {
      this.stationaryGeofenceEnabled = stationaryGeofenceEnabled;
      return this;
    }

    public VisitPredictionConfigBuilder setActivityTransitionsEnabled(Boolean activityTransitionsEnabled)
    {
      this.activityTransitionsEnabled = activityTransitionsEnabled;
      return this;
    }

    public VisitPredictionConfigBuilder setTransitGeofenceDwellTime(Long transitGeofenceDwellTime)
    {
      this.transitGeofenceDwellTime = transitGeofenceDwellTime;
      return this;
    }

    public VisitPredictionConfigBuilder setTransitGeofenceRadius(Double transitGeofenceRadius)
    {
      this.transitGeofenceRadius = transitGeofenceRadius;
      return this;
    }

    public VisitPredictionConfigBuilder setTransitGeofenceMaxRadius(Double transitGeofenceMaxRadius)
    {
      this.transitGeofenceMaxRadius = transitGeofenceMaxRadius;
      return this;
    }

    public VisitPredictionConfigBuilder setStationaryGeofenceRadius(Integer stationaryGeofenceRadius)
    {
      this.stationaryGeofenceRadius = stationaryGeofenceRadius;
      return this;
    }

    public VisitPredictionConfigBuilder setStationaryGeofenceMaxRadius(Integer stationaryGeofenceMaxRadius)
    {
      this.stationaryGeofenceMaxRadius = stationaryGeofenceMaxRadius;
      return this;
    }

    public VisitPredictionConfigBuilder setDefaultSleepLatency(Long defaultSleepLatency)
    {
      this.defaultSleepLatency = defaultSleepLatency;
      return this;
    }

    public VisitPredictionConfigBuilder setMaxSleepLatency(Long maxSleepLatency)
    {
      this.maxSleepLatency = maxSleepLatency;
      return this;
    }

    public VisitPredictionConfigBuilder setMaxRunsPerInterval(Integer maxRunsPerInterval)
    {
      this.maxRunsPerInterval = maxRunsPerInterval;
      return this;
    }

    public VisitPredictionConfigBuilder setExponentialThreshold(Integer exponentialThreshold)
    {
      this.exponentialThreshold = exponentialThreshold;
      return this;
    }

    public VisitPredictionConfigBuilder setTransitBackoff(Integer transitBackoff)
    {
      this.transitBackoff = transitBackoff;
      return this;
    }

    /**
     * The set is kept as given, so later changes the caller makes to it show up in the built
     * config.
     */
    public VisitPredictionConfigBuilder setMeaningfulTimes(Set<TimeOfDay2> meaningfulTimes)
    {
      this.meaningfulTimes = meaningfulTimes;
      return this;
    }

    public VisitPredictionConfigBuilder setResponsivenessDelay(Integer responsivenessDelay)
    {
      this.responsivenessDelay = responsivenessDelay;
      return this;
    }

    /**
     * Stored by reference like meaningfulTimes; a null value selects the four-entry default set at
     * build time.
     */
    public VisitPredictionConfigBuilder setStationaryTransitions(Set<ActivityTransitionInfo> stationaryTransitions)
    {
      this.stationaryTransitions = stationaryTransitions;
      return this;
    }

    public VisitPredictionConfigBuilder setTransitTransitions(Set<ActivityTransitionInfo> transitTransitions)
    {
      this.transitTransitions = transitTransitions;
      return this;
    }

    public VisitPredictionConfigBuilder setUseWakeupAlarm(Boolean useWakeupAlarm)
    {
      this.useWakeupAlarm = useWakeupAlarm;
      return this;
    }

    public VisitPredictionConfigBuilder setGeofenceDuration(Long geofenceDuration)
    {
      this.geofenceDuration = geofenceDuration;
      return this;
    }

    /**
     * Each call makes a new config; the builder can keep being changed and built again.
     */
    public VisitPredictionConfig build()
    {
      return new VisitPredictionConfig(this);
    }
  }
}
