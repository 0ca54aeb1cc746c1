/*
 * Produces the device and app profile for location requests. It uses one ProfileFactory, built at
 * construction from the Builder's key, time provider, screen info and consent config.
 * createProfile wraps a fresh Profile in UserProfileLists, while toJson lays a fresh Profile out
 * as app_data and user_data JSON. Both ask the factory again on every call, so values can differ
 * between calls.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.network.ConfigProvider;
import com.nornera.android.core.network.TimeProvider;
import com.nornera.android.core.profile.Profile;
import com.nornera.android.core.profile.ProfileFactory;
import com.nornera.android.core.util.ScreenInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the device and app profile the location requests carry, under the app's location key.
 */
public class ProfileProvider
{

  private final Context context;
  /**
   * Used twice: as the factory's profile name and as app_id in toJson.
   */
  private final String key;
  private final ProfileFactory<Profile> profileFactory;

  private ProfileProvider(Builder builder)
  {
    this.context = builder.context;
    this.key = builder.key;
    // The factory is built once here, so the Builder's providers stay fixed for this object's
    // lifetime; a null key or provider is passed on without a check.
    this.profileFactory = new ProfileFactory.ProfileBuilder<Profile>()
        .setType(Profile.class)
        .setName(builder.key)
        .setTimeProvider(builder.timeProvider)
        .setScreenInfo(builder.screenInfo)
        .setConfigProvider(builder.consent)
        .build();
  }

  /**
   * The device and app profile of the visit uploads (not on the main thread: it reads the
   * advertising id).
   */
  public UserProfileLists createProfile()
  {
    UserProfileLists userProfile = new UserProfileLists();
    userProfile.fillFrom(profileFactory.create(context));
    return userProfile;
  }

  /**
   * The profile as sent with requests: app_data (app_id, package_name) and user_data (mad_id,
   * sdk_code_version, ilm_id, os, os_version, model, manufacturer).
   */
  public JSONObject toJson() throws JSONException
  {
    // Uses the same factory as createProfile, so the advertising id is read here too and the
    // main-thread note above applies.
    Profile profile = profileFactory.create(context);
    JSONObject appData = new JSONObject();
    appData.put("app_id", key);
    appData.put("package_name", profile.getAppPackageName());
    JSONObject userData = new JSONObject();
    // With org.json, put with a null value removes the key, so a missing advertising id leaves
    // mad_id out instead of writing null.
    userData.put("mad_id", profile.getAdvertisingId());
    userData.put("sdk_code_version", profile.getSdkCodeVersion());
    userData.put("ilm_id", profile.getIlmId());
    userData.put("os", profile.getOs());
    userData.put("os_version", profile.getOsVersion());
    userData.put("model", profile.getModel());
    userData.put("manufacturer", profile.getManufacturer());
    JSONObject json = new JSONObject();
    json.put("app_data", appData);
    json.put("user_data", userData);
    return json;
  }

  /**
   * Carries the values into the private constructor; setConsent supplies the factory's config
   * provider.
   */
  public static class Builder
  {
    private Context context;
    private String key;
    private TimeProvider timeProvider;
    private ScreenInfo screenInfo;
    private ConfigProvider consent;

    public Builder setContext(Context context)
    {
      this.context = context;
      return this;
    }

    public Builder setKey(String key)
    {
      this.key = key;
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

    public Builder setConsent(ConfigProvider consent)
    {
      this.consent = consent;
      return this;
    }

    public ProfileProvider build()
    {
      return new ProfileProvider(this);
    }
  }
}
