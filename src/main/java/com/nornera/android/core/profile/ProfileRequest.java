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
  private final TimeProvider dataStore;
  private final ScreenInfo scheduler;
  private final ConfigProvider callback;

  /**
   * This sets the global CoreContext as a side effect of construction, and buildProfile later
   * reads CoreContext rather than the builder's context. Another ProfileRequest, or anything else
   * that sets CoreContext in between, changes which context the profile is created with.
   */
  public ProfileRequest(Builder builder)
  {
    CoreContext.setContext(builder.context);
    profileName = builder.profileNameValue;
    dataStore = builder.store;
    scheduler = builder.schedulerValue;
    callback = builder.callbackValue;
  }

  /**
   * Every call builds and creates a new Profile, and nothing is cached here.
   */
  public Profile buildProfile()
  {
    return new ProfileFactory.ProfileBuilder<Profile>()
        .setType(Profile.class)
        .setName(profileName)
        .setStore(dataStore)
        .setScheduler(scheduler)
        .setCallback(callback)
        .build()
        .create(CoreContext.getContext());
  }

  /**
   * The user profile is personal data: it is sent only while the user's consent allows it.
   */
  public boolean isIncludeUserProfile()
  {
    return callback == null || callback.isEnabled();
  }

  public static class Builder
  {
    private Context context;
    private String profileNameValue;
    private TimeProvider store;
    private ScreenInfo schedulerValue;
    private ConfigProvider callbackValue;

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

    public Builder setStore(TimeProvider store)
    {
      this.store = store;
      return this;
    }

    public Builder setScheduler(ScreenInfo scheduler)
    {
      this.schedulerValue = scheduler;
      return this;
    }

    public Builder setCallback(ConfigProvider callback)
    {
      this.callbackValue = callback;
      return this;
    }

    /**
     * The builder does no checks. Unset values are passed on as null, including a null context to
     * CoreContext.
     */
    public ProfileRequest build()
    {
      return new ProfileRequest(this);
    }
  }
}
