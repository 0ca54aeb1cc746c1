package com.nornera.android.core.profile;

import android.content.Context;

import com.nornera.android.core.network.ConfigProvider;
import com.nornera.android.core.network.TimeProvider;
import com.nornera.android.core.util.ScreenInfo;

/**
 * Creates profiles of the given type with the app id and services of its builder.
 */
public class ProfileFactory<T>
{

  /**
   * Holds the builder itself, not a copy: setter calls on it after build() change the profiles
   * created later.
   */
  private final ProfileBuilder<T> builder;

  private ProfileFactory(ProfileBuilder<T> builder)
  {
    this.builder = builder;
  }

  /**
   * The profile is always a DefaultProfile cast to T, so the type must be DefaultProfile or one of
   * its supertypes, such as Profile, or the cast throws ClassCastException. Without setType the
   * null type makes create throw.
   */
  public T create(Context context)
  {
    // Each call builds a new DefaultProfile with the builder's current values.
    return builder.type.cast(new DefaultProfile(context, builder.name, builder.timeProvider, builder.screenInfo, builder.configProvider));
  }

  /**
   * Fluent builder; every setter is optional except setType, and setting a value again replaces
   * it.
   */
  public static class ProfileBuilder<T>
  {

    private Class<T> type;
    private String name;
    private TimeProvider timeProvider;
    private ScreenInfo screenInfo;
    private ConfigProvider configProvider;

    public ProfileBuilder<T> setType(Class<T> type)
    {
      this.type = type;
      return this;
    }

    /**
     * @param name the app id the profile reports
     */
    public ProfileBuilder<T> setName(String name)
    {
      this.name = name;
      return this;
    }

    public ProfileBuilder<T> setTimeProvider(TimeProvider timeProvider)
    {
      this.timeProvider = timeProvider;
      return this;
    }

    public ProfileBuilder<T> setScreenInfo(ScreenInfo screenInfo)
    {
      this.screenInfo = screenInfo;
      return this;
    }

    public ProfileBuilder<T> setConfigProvider(ConfigProvider configProvider)
    {
      this.configProvider = configProvider;
      return this;
    }

    public ProfileFactory<T> build()
    {
      return new ProfileFactory<>(this);
    }
  }
}
