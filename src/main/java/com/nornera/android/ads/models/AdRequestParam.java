/*
 * Turns an ad type or ad unit type, an optional AdRequest and a timeout into the JSON parameters
 * for an ad request. Every constructor funnels into the five-argument one. buildParams starts from
 * the object ProfileParamsBuilder returns and layers onto it the user agent, profile data, unit
 * type and size, request options and development settings. Timeout and time unit are only stored
 * here, for callers to read.
 */
package com.nornera.android.ads.models;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.DevelopmentParams;
import com.nornera.android.ads.profile.ProfileParamsBuilder;
import com.nornera.android.core.profile.ProfileRequest;
import com.nornera.android.core.profile.UserProfile;
import com.nornera.android.core.annotations.RuntimeAccess;
import com.nornera.android.core.network.LocaleConverter;
import com.nornera.android.core.network.SerializationException;
import com.nornera.android.core.network.UserAgentProvider;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestParam
{

  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  public String adUnitType;
  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  public AdType adType;

  private int timeout;
  private TimeUnit timeUnit;

  @RuntimeAccess
  private AdRequest request;

  public AdRequestParam(AdType adType, @Nullable AdRequest request)
  {
    // The constructors that take no unit use seconds, so the 7 here means seven seconds.
    this(adType, request, 7, TimeUnit.SECONDS);
  }

  public AdRequestParam(AdType adType, @Nullable AdRequest request, int timeout)
  {
    this(adType, request, timeout, TimeUnit.SECONDS);
  }

  public AdRequestParam(@NonNull AdType adType, @Nullable AdRequest request, int timeout, TimeUnit timeUnit)
  {
    // The unit type string is read from the AdType, so adType must not be null here.
    this(adType.getAdUnitType(), adType, request, timeout, timeUnit);
  }

  public AdRequestParam(String adUnitType, @Nullable AdRequest request, int timeout)
  {
    // When built from a bare unit type string, adType stays null, which later keeps unit_size out
    // of the parameters.
    this(adUnitType, null, request, timeout, TimeUnit.SECONDS);
  }

  public AdRequestParam(@NonNull String adUnitType, @Nullable AdType adType, @Nullable AdRequest request,
      int timeout, TimeUnit timeUnit)
  {
    this.adUnitType = adUnitType;
    this.adType = adType;
    this.timeout = timeout;
    this.timeUnit = timeUnit;
    // A null request is replaced by a fresh AdRequest, so request is never null after
    // construction; buildDevelopmentParams depends on this.
    this.request = request == null ? new AdRequest() : request;
  }

  public JSONObject buildParams(Context context, ProfileRequest profileRequest) throws SerializationException
  {
    try
    {
      JSONObject params = ProfileParamsBuilder.build(context, profileRequest.buildProfile());
      // putOpt skips a null user agent instead of writing the key.
      params.putOpt("user_agent", UserAgentProvider.getUserAgent(context));

      // The saved profile is used only when the request's own profile is missing or invalid; if
      // neither is valid, no user_profile key is written, but tagged_child still is.
      if (profileRequest.isIncludeUserProfile() && this.request != null)
      {
        UserProfile userProfile = this.request.getUserProfile();

        if (userProfile != null && userProfile.isValid())
        {
          params.put("user_profile", userProfile.parseToJSON());
        }
        else
        {
          userProfile = UserProfile.getSavedProfile(context);
          if(userProfile != null && userProfile.isValid())
          {
            params.put("user_profile", userProfile.parseToJSON());
          }
        }

        params.put("tagged_child", request.getTaggedForChildren());
      }
      params.put("ad_unit_type", adUnitType);
      // Only banner units with a known AdType that is not SMART_BANNER send a size; a unit built
      // from the string "banner" alone has a null adType and sends none. adUnitType must be
      // non-null, since equals is called on it.
      if (adUnitType.equals("banner") && adType != null && !adType.equals(AdType.SMART_BANNER)){
        params.put("unit_size", adType.getSize(context).parseToJSON());
      }

      if (this.request != null)
      {
        params.putOpt("mediation_request_agent", this.request.getRequestAgent());

        if (this.request.getLocale() != null)
        {
          params.put("locale", LocaleConverter.toLocaleString(this.request.getLocale()));
        }

        // The flag is written only when true, so false and absent look the same to the receiver.
        if(this.request.isNativeListConfigEnabled()){
          params.putOpt("native_list_config_enabled", this.request.isNativeListConfigEnabled());
        }
      }

      params.putOpt("development_params", buildDevelopmentParams(context));

      return params;
    }
    catch (JSONException e)
    {
      throw new SerializationException("AdRequestParam json parser has failed", e);
    }
  }

  /**
   * Starts with the development flag and adds test markup when it is non-empty. When a creative id
   * is set, it records the id and overwrites development with false, so a creative id wins over
   * DevelopmentParams.
   */
  private JSONObject buildDevelopmentParams(Context context) throws JSONException
  {
    JSONObject developmentParams = new JSONObject();
    developmentParams.putOpt("development", DevelopmentParams.build(context));
    if (!Validator.isNullOrEmpty(this.request.getTestHtml()))
    {
      developmentParams.put("test_html", this.request.getTestHtml());
    }
    if (this.request.getCreativeId() != null)
    {
      developmentParams.putOpt("test_creative_id", this.request.getCreativeId());
      developmentParams.putOpt("development", false);
    }
    return developmentParams;
  }

  /**
   * Widens the stored int; the value is in the unit getTimeUnit returns.
   */
  public long getTimeout()
  {
    return timeout;
  }

  public String getAdUnitType()
  {
    return adUnitType;
  }

  public TimeUnit getTimeUnit()
  {
    return timeUnit;
  }

  @Nullable
  public String getAdUnitId()
  {
    return request != null ? request.getAdUnitId() : null;
  }
}
