/*
 * Maps a RegisterDeviceConfig to and from its JSON text through a JsonModel whose annotated fields
 * carry the wire key names. toJson copies the config's getters into a new instance and calls the
 * inherited parseToJSON. fromJson parses the text into a JSONObject, lets parseFromJSON fill the
 * fields, and rebuilds the config through the builder, so the builder's checks apply on the way
 * back in.
 */
package com.nornera.android.engagement.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.network.JsonModel;
import com.nornera.android.core.network.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDeviceConfigSerializer extends JsonModel
{

  @JsonField(name = "push_provider")
  private String pushProvider;

  @JsonField(name = "push_provider_token")
  private String pushProviderToken;

  @JsonField(name = "push_notifications_enabled")
  private boolean pushNotificationsEnabled;

  @JsonField(name = "user_id")
  private String userId;

  /**
   * Wire names differ from the config's: advertisingId travels as mad_id, applicationId as app_id,
   * platformId as ilm_id and privacyConsentState as consent_state.
   */
  @JsonField(name = "mad_id")
  private String madId;

  @JsonField(name = "app_id")
  private String appId;

  @JsonField(name = "ilm_id")
  private String platformId;

  @JsonField(name = "consent_state")
  private String consentState;

  @JsonField(name = "ad_tracking_enabled")
  private boolean adTrackingEnabled;

  @JsonField(name = "address")
  private AddressWrapper address;

  public RegisterDeviceConfigSerializer()
  {
    super();
  }

  /**
   * Chains to the no-arg constructor, so fields start at their Java defaults (null and false)
   * before parseFromJSON runs.
   */
  private RegisterDeviceConfigSerializer(@NonNull JSONObject jsonObject) throws SerializationException
  {
    this();
    parseFromJSON(jsonObject);
  }

  private RegisterDeviceConfigSerializer(@NonNull RegisterDeviceConfig config)
  {
    this.pushProvider = config.getPushProvider();
    this.pushProviderToken = config.getPushProviderToken();
    this.pushNotificationsEnabled = config.isPushNotificationsEnabled();
    this.userId = config.getUserId();
    this.madId = config.getAdvertisingId();
    this.appId = config.getApplicationId();
    this.platformId = config.getPlatformId();
    this.consentState = config.getPrivacyConsentState();
    this.adTrackingEnabled = config.isAdTrackingEnabled();
    // A missing user address becomes a null wrapper, and toConfig maps a null wrapper back to a
    // null address.
    this.address = config.getUserAddress() != null ? new AddressWrapper(config.getUserAddress()) : null;
  }

  public static String toJson(@NonNull RegisterDeviceConfig config) throws SerializationException
  {
    return new RegisterDeviceConfigSerializer(config).parseToJSON().toString();
  }

  public static RegisterDeviceConfig fromJson(String json) throws SerializationException
  {
    try
    {
      return new RegisterDeviceConfigSerializer(new JSONObject(json)).toConfig();
    }
    catch (JSONException e)
    {
      throw new SerializationException("RegisterDeviceConfigSerialization has failed");
    }
    catch (IllegalArgumentException e)
    {
      // An IllegalArgumentException raised while parsing or building yields null rather than an
      // exception, so callers must check the result for null.
      return null;
    }
  }

  private RegisterDeviceConfig toConfig()
  {
    return new RegisterDeviceConfig.RegisterDeviceConfigBuilder()
        .setPushProvider(pushProvider)
        .setPushProviderToken(pushProviderToken)
        .setPushNotificationsEnabled(pushNotificationsEnabled)
        .setUserId(userId)
        .setAdvertisingId(madId)
        .setApplicationId(appId)
        .setPlatformId(platformId)
        .setPrivacyConsentState(consentState)
        .setAdTrackingEnabled(adTrackingEnabled)
        .setUserAddress(address != null ? address.toModel() : null)
        .build();
  }
}
