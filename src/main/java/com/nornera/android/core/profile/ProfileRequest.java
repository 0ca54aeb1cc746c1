/*
 * Bundles the inputs for building a device profile: callers fill a Builder with a context, profile
 * name and providers, and build() turns them into a ProfileRequest. Constructing the request also
 * stores the builder's context in the process-wide CoreContext, which buildProfile later reads
 * back instead of keeping its own copy. buildProfile forwards the stored values to a
 * ProfileFactory builder typed to Profile.
 */
package com.nornera.android.core.profile;

import android.content.Context;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.network.ConfigProvider;
import com.nornera.android.core.network.TimeProvider;
import com.nornera.android.core.util.ScreenInfo;

@SuppressWarnings("WeakerAccess")
public class ProfileRequest
{

  private final String profileName;
  private final TimeProvider timeProvider;
  private final ScreenInfo screenInfo;
  private final ConfigProvider configProvider;

  public ProfileRequest(Builder builder)
  {
    // This is a side effect on shared state, so each new request replaces the global context, even
    // with null if setContext was never called.
    CoreContext.setContext(builder.context);
    profileName = builder.profileNameValue;
    timeProvider = builder.timeProvider;
    screenInfo = builder.screenInfo;
    configProvider = builder.configProvider;
  }

  public Profile buildProfile()
  {
    // The profile is created with whatever CoreContext holds at call time, which may come from a
    // request built later than this one.
    return new ProfileFactory.ProfileBuilder<Profile>()
        .setType(Profile.class)
        .setName(profileName)
        .setTimeProvider(timeProvider)
        .setScreenInfo(screenInfo)
        .setConfigProvider(configProvider)
        .build()
        .create(CoreContext.getContext());
  }

  /**
   * The user profile is personal data: it is sent only while the user's consent allows it.
   */
  public boolean isIncludeUserProfile()
  {
    // A request with no ConfigProvider counts as enabled; otherwise the provider's isEnabled
    // decides.
    return configProvider == null || configProvider.isEnabled();
  }

  /**
   * build() does no checks, so any setter left uncalled leaves a null field in the request.
   */
  public static class Builder
  {
    private Context context;
    private String profileNameValue;
    private TimeProvider timeProvider;
    private ScreenInfo screenInfo;
    private ConfigProvider configProvider;

    public Builder setContext(Context context)
    {
      this.context = context;
      return this;
    }

    public Builder setProfileName(String profileName)
    {
      this.profileNameValue = profileName;
      return this;
    }

    public Builder setTimeProvider(TimeProvider timeProvider)
    {
      this.timeProvider = timeProvider;
      return this;
    }

    public Builder setScreenInfo(ScreenInfo screenInfo)
    {
      this.screenInfo = screenInfo;
      return this;
    }

    public Builder setConfigProvider(ConfigProvider configProvider)
    {
      this.configProvider = configProvider;
      return this;
    }

    public ProfileRequest build()
    {
      return new ProfileRequest(this);
    }
  }
}
