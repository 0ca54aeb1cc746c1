/*
 * Holds the settings for visits mode handling. These are an enabled flag, a home/work geofence
 * radius, two latencies, a WiFi similarity threshold for grocery stores, two lists of WiFi name
 * words and a velocity threshold. The public constructor applies defaults through resetToDefaults.
 * VisitsModeManagerConfigBuilder collects boxed values, and the private constructor replaces each
 * null with the same default. Equality, hashing and toString cover all eight fields.
 */
package com.nornera.android.location.private_;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VisitsModeManagerConfig
{

  /**
   * Thirty minutes, that is 1800000 ms; the shopping mall latency below has the same default.
   */
  private static final long defaultHomeWorkLatency = TimeUnit.MINUTES.toMillis(30);
  private static final long defaultShoppingMallsLatency = TimeUnit.MINUTES.toMillis(30);
  /**
   * Arrays.asList gives a fixed-size list: set works, but add or remove throws
   * UnsupportedOperationException. This single list is shared by every config that uses the
   * default.
   */
  private static final List<String> defaultShoppingMallWifiNames = Arrays.asList("shopping", "mall", "outlet");

  /**
   * The same sharing and fixed-size rules apply. Every entry is a lowercase word, and list order
   * matters for equals below.
   */
  private static final List<String> defaultGroceryStoreWifiNames = Arrays.asList(
      "market",
      "grocery",
      "mercado",
      "walmart",
      "carrefour");

  private boolean enabled;
  private int homeWorkGeofenceRadius;
  private long homeWorkLatency;
  private long shoppingMallsLatency;

  private float groceryStoresWifiSimilarityThreshold;
  private List<String> shoppingMallWifiNames;
  private List<String> groceryStoreWifiNames;
  private double velocityThreshold;

  public VisitsModeManagerConfig()
  {
    resetToDefaults();
  }

  /**
   * Null builder fields fall back to the values that resetToDefaults assigns, so keep both in
   * step. Lists given to the builder are stored as given, not copied.
   */
  private VisitsModeManagerConfig(VisitsModeManagerConfigBuilder builder)
  {
    this.enabled =
        builder.enabled != null
            ? builder.enabled
            : true;

    this.homeWorkGeofenceRadius =
        builder.homeWorkGeofenceRadius != null
            ? builder.homeWorkGeofenceRadius
            : 500;

    this.homeWorkLatency =
        builder.homeWorkLatency != null
            ? builder.homeWorkLatency
            : defaultHomeWorkLatency;

    this.shoppingMallsLatency =
        builder.shoppingMallsLatency != null
            ? builder.shoppingMallsLatency
            : defaultShoppingMallsLatency;

    // 0.05f is a third of the 0.15f WiFi similarity default in VisitDetectionConfig.
    this.groceryStoresWifiSimilarityThreshold =
        builder.groceryStoresWifiSimilarityThreshold != null
            ? builder.groceryStoresWifiSimilarityThreshold
            : 0.05f;

    this.shoppingMallWifiNames =
        builder.shoppingMallWifiNames != null
            ? builder.shoppingMallWifiNames
            : defaultShoppingMallWifiNames;

    this.groceryStoreWifiNames =
        builder.groceryStoreWifiNames != null
            ? builder.groceryStoreWifiNames
            : defaultGroceryStoreWifiNames;

    this.velocityThreshold =
        builder.velocityThreshold != null
            ? builder.velocityThreshold
            : 20.0;

  }

  public boolean isEnabled()
  {
    return enabled;
  }

  public int getHomeWorkGeofenceRadius()
  {
    return homeWorkGeofenceRadius;
  }

  public long getHomeWorkLatency()
  {
    return homeWorkLatency;
  }

  public List<String> getShoppingMallWifiNames()
  {
    return shoppingMallWifiNames;
  }

  public List<String> getGroceryStoreWifiNames()
  {
    return groceryStoreWifiNames;
  }

  public double getVelocityThreshold()
  {
    return velocityThreshold;
  }

  /**
   * Reassigns the shared default lists by reference, replacing any list a builder supplied.
   */
  public void resetToDefaults()
  {
    this.enabled = true;
    this.homeWorkGeofenceRadius = 500;
    this.homeWorkLatency = defaultHomeWorkLatency;
    this.shoppingMallsLatency = defaultShoppingMallsLatency;
    this.groceryStoresWifiSimilarityThreshold = 0.05f;
    this.shoppingMallWifiNames = defaultShoppingMallWifiNames;
    this.groceryStoreWifiNames = defaultGroceryStoreWifiNames;
    this.velocityThreshold = 20.0;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    // Uses getClass, so a subclass instance never equals a plain VisitsModeManagerConfig.
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    VisitsModeManagerConfig that = (VisitsModeManagerConfig) o;

    if (enabled != that.enabled)
    {
      return false;
    }
    if (homeWorkGeofenceRadius != that.homeWorkGeofenceRadius)
    {
      return false;
    }
    if (homeWorkLatency != that.homeWorkLatency)
    {
      return false;
    }
    if (shoppingMallsLatency != that.shoppingMallsLatency)
    {
      return false;
    }
    // Float.compare makes NaN equal to NaN and -0.0f differ from 0.0f, in line with the hash
    // below.
    if (Float.compare(that.groceryStoresWifiSimilarityThreshold,
        groceryStoresWifiSimilarityThreshold) != 0)
    {
      return false;
    }
    if (Double.compare(that.velocityThreshold, velocityThreshold) != 0)
    {
      return false;
    }
    // List.equals compares element by element in order, so ["mall", "shopping"] differs from
    // ["shopping", "mall"]. A null list only matches null, though both construction paths keep
    // these fields non-null.
    if (shoppingMallWifiNames != null ? !shoppingMallWifiNames.equals(that.shoppingMallWifiNames) :
        that.shoppingMallWifiNames != null)
    {
      return false;
    }
    return groceryStoreWifiNames != null ? groceryStoreWifiNames.equals(that.groceryStoreWifiNames) :
        that.groceryStoreWifiNames == null;
  }

  @Override
  public int hashCode()
  {
    int result;
    long temp;
    result = (enabled ? 1 : 0);
    result = 31 * result + homeWorkGeofenceRadius;
    // 1800000 ms fits in 32 bits, so the XOR fold leaves it unchanged.
    result = 31 * result + (int) (homeWorkLatency ^ (homeWorkLatency >>> 32));
    result = 31 * result + (int) (shoppingMallsLatency ^ (shoppingMallsLatency >>> 32));
    // Both float zeros hash to 0 because -0.0f == +0.0f. Any other value contributes its IEEE
    // bits.
    result = 31 * result + (groceryStoresWifiSimilarityThreshold !=
        +0.0f ? Float.floatToIntBits(groceryStoresWifiSimilarityThreshold) : 0);
    result = 31 * result + (shoppingMallWifiNames != null ? shoppingMallWifiNames.hashCode() : 0);
    result = 31 * result + (groceryStoreWifiNames != null ? groceryStoreWifiNames.hashCode() : 0);
    // temp holds the 64 raw bits of the double, which are then folded to 32 like the longs above.
    // For 20.0 the pattern is 0x4034000000000000, giving the term 0x40340000.
    temp = Double.doubleToLongBits(velocityThreshold);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    return result;
  }

  @Override
  public String toString()
  {
    return "VisitsModeManagerConfig{" +
        "enabled=" + enabled +
        ", homeWorkGeofenceRadius=" + homeWorkGeofenceRadius +
        ", homeWorkLatency=" + homeWorkLatency +
        ", shoppingMallsLatency=" + shoppingMallsLatency +
        ", groceryStoresWifiSimilarityThreshold=" + groceryStoresWifiSimilarityThreshold +
        ", shoppingMallWifiNames=" + shoppingMallWifiNames +
        ", groceryStoreWifiNames=" + groceryStoreWifiNames +
        ", velocityThreshold=" + velocityThreshold +
        '}';
  }

  /**
   * Starts with every field null, so any value not set takes its default at build time.
   */
  public static class VisitsModeManagerConfigBuilder {

    private Boolean enabled;
    private Integer homeWorkGeofenceRadius;
    private Long homeWorkLatency;
    private Long shoppingMallsLatency;
    private Float groceryStoresWifiSimilarityThreshold;
    private List<String> shoppingMallWifiNames;
    private List<String> groceryStoreWifiNames;
    private Double velocityThreshold;

    public VisitsModeManagerConfigBuilder setEnabled(Boolean enabled)
    {
      this.enabled = enabled;
      return this;
    }

    public VisitsModeManagerConfigBuilder setHomeWorkGeofenceRadius(Integer homeWorkGeofenceRadius)
    {
      this.homeWorkGeofenceRadius = homeWorkGeofenceRadius;
      return this;
    }

    public VisitsModeManagerConfigBuilder setHomeWorkLatency(Long homeWorkLatency)
    {
      this.homeWorkLatency = homeWorkLatency;
      return this;
    }

    public VisitsModeManagerConfigBuilder setShoppingMallsLatency(Long shoppingMallsLatency)
    {
      this.shoppingMallsLatency = shoppingMallsLatency;
      return this;
    }

    public VisitsModeManagerConfigBuilder setGroceryStoresWifiSimilarityThreshold(Float groceryStoresWifiSimilarityThreshold)
    {
      this.groceryStoresWifiSimilarityThreshold = groceryStoresWifiSimilarityThreshold;
      return this;
    }

    /**
     * The list is kept by reference. A fixed-size or read-only list passed here stays that way
     * inside the config.
     */
    public VisitsModeManagerConfigBuilder setShoppingMallWifiNames(List<String> shoppingMallWifiNames)
    {
      this.shoppingMallWifiNames = shoppingMallWifiNames;
      return this;
    }

    public VisitsModeManagerConfigBuilder setGroceryStoreWifiNames(List<String> groceryStoreWifiNames)
    {
      this.groceryStoreWifiNames = groceryStoreWifiNames;
      return this;
    }

    public VisitsModeManagerConfigBuilder setVelocityThreshold(Double velocityThreshold)
    {
      this.velocityThreshold = velocityThreshold;
      return this;
    }

    /**
     * Each call returns a new config; the builder can be changed and reused.
     */
    public VisitsModeManagerConfig build()
    {
      return new VisitsModeManagerConfig(this);
    }
  }
}
