/*
 * Immutable snapshot of the values sent when registering a device: identifiers, user id and
 * address, push provider and token, and the push, consent and ad-tracking flags. Instances come
 * only from RegisterDeviceConfigBuilder.build, which checks the three required strings before
 * calling the private constructor that copies every builder field. toBuilder goes the other way,
 * loading all ten fields into a fresh builder so a changed copy can be built and checked again.
 * equals and hashCode cover the same ten fields, so two configs built from identical values
 * compare equal and hash alike.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.util.Validator;

public class RegisterDeviceConfig
{

  private final String advertisingId;

  private final String applicationId;

  private final String platformId;

  private final String userId;

  private final UserAddress userAddress;

  private final String pushProvider;

  private final String pushProviderToken;

  private final boolean pushNotificationsEnabled;

  private final String privacyConsentState;

  private final boolean adTrackingEnabled;

  /**
   * Private, so every instance passes through build's validation; the fields are copied once here
   * and never reassigned.
   */
  private RegisterDeviceConfig(RegisterDeviceConfigBuilder builder)
  {
    this.advertisingId = builder.advertisingId;
    this.applicationId = builder.applicationId;
    this.platformId = builder.platformId;
    this.userId = builder.userId;
    this.userAddress = builder.userAddress;
    this.pushProvider = builder.pushProvider;
    this.pushProviderToken = builder.pushProviderToken;
    // The two flags copy the builder's primitives, so a flag that was never set arrives as false.
    this.pushNotificationsEnabled = builder.pushNotificationsEnabled;
    this.privacyConsentState = builder.privacyConsentState;
    this.adTrackingEnabled = builder.adTrackingEnabled;
  }

  public String getAdvertisingId()
  {
    return advertisingId;
  }

  public String getApplicationId()
  {
    return applicationId;
  }

  public String getPlatformId()
  {
    return platformId;
  }

  public String getUserId()
  {
    return userId;
  }

  public UserAddress getUserAddress()
  {
    return userAddress;
  }

  public String getPushProvider()
  {
    return pushProvider;
  }

  public String getPushProviderToken()
  {
    return pushProviderToken;
  }

  public String getPrivacyConsentState()
  {
    return privacyConsentState;
  }

  public boolean isPushNotificationsEnabled()
  {
    return pushNotificationsEnabled;
  }

  public boolean isAdTrackingEnabled()
  {
    return adTrackingEnabled;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    // Uses a getClass comparison, so an instance of a subclass never equals a plain config.
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    RegisterDeviceConfig that = (RegisterDeviceConfig) o;

    // The two flags are compared with !=. Each reference field after them uses the null-aware
    // pattern in which null matches only null.
    if (adTrackingEnabled != that.adTrackingEnabled)
    {
      return false;
    }
    if (pushNotificationsEnabled != that.pushNotificationsEnabled)
    {
      return false;
    }
    if (advertisingId != null ? !advertisingId.equals(that.advertisingId) : that.advertisingId != null)
    {
      return false;
    }
    if (applicationId != null ? !applicationId.equals(that.applicationId) : that.applicationId != null)
    {
      return false;
    }
    if (platformId != null ? !platformId.equals(that.platformId) : that.platformId != null)
    {
      return false;
    }
    if (userId != null ? !userId.equals(that.userId) : that.userId != null)
    {
      return false;
    }
    if (userAddress != null ? !userAddress.equals(that.userAddress) : that.userAddress != null)
    {
      return false;
    }
    if (pushProvider != null ? !pushProvider.equals(that.pushProvider) : that.pushProvider != null)
    {
      return false;
    }
    if (pushProviderToken != null ? !pushProviderToken.equals(that.pushProviderToken) : that.pushProviderToken != null)
    {
      return false;
    }
    return privacyConsentState != null ? privacyConsentState.equals(that.privacyConsentState) : that.privacyConsentState == null;

  }

  @Override
  public int hashCode()
  {
    // Folds the same ten fields that equals compares, using the multiplier 31, with nulls as 0 and
    // flags as 1 or 0. Example: with every optional string and the address null, adTrackingEnabled
    // true and push off, the running value is 0 through pushProviderToken. It then becomes 31*0+1
    // = 1, then 31*1+0 = 31, and the result is 31*31 = 961 plus the consent string's hash.
    int result = advertisingId != null ? advertisingId.hashCode() : 0;
    result = 31 * result + (applicationId != null ? applicationId.hashCode() : 0);
    result = 31 * result + (platformId != null ? platformId.hashCode() : 0);
    result = 31 * result + (userId != null ? userId.hashCode() : 0);
    result = 31 * result + (userAddress != null ? userAddress.hashCode() : 0);
    result = 31 * result + (pushProvider != null ? pushProvider.hashCode() : 0);
    result = 31 * result + (pushProviderToken != null ? pushProviderToken.hashCode() : 0);
    result = 31 * result + (adTrackingEnabled ? 1 : 0);
    result = 31 * result + (pushNotificationsEnabled ? 1 : 0);
    result = 31 * result + (privacyConsentState != null ? privacyConsentState.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    // Lists every field in turn; the platformId value appears under the label examplesoftId.
    return "RegisterDeviceConfig{" +
        "advertisingId='" + advertisingId + '\'' +
        ", applicationId='" + applicationId + '\'' +
        ", examplesoftId='" + platformId + '\'' +
        ", userId='" + userId + '\'' +
        ", userAddress=" + userAddress +
        ", pushProvider='" + pushProvider + '\'' +
        ", pushProviderToken='" + pushProviderToken + '\'' +
        ", adTrackingEnabled=" + adTrackingEnabled +
        ", pushNotificationsEnabled=" + pushNotificationsEnabled +
        ", privacyConsentState='" + privacyConsentState + '\'' +
        '}';
  }

  /**
   * Copies all ten fields, so build() on the returned builder re-runs validation and yields an
   * equal config unless a setter is called first.
   */
  public RegisterDeviceConfigBuilder toBuilder()
  {
    return new RegisterDeviceConfigBuilder()
        .setAdvertisingId(this.advertisingId)
        .setApplicationId(this.applicationId)
        .setPlatformId(this.platformId)
        .setUserId(this.userId)
        .setUserAddress(this.userAddress)
        .setPushProvider(this.pushProvider)
        .setPushProviderToken(this.pushProviderToken)
        .setPushNotificationsEnabled(this.pushNotificationsEnabled)
        .setAdTrackingEnabled(this.adTrackingEnabled)
        .setPrivacyConsentState(this.privacyConsentState);
  }

  /**
   * Mutable, chainable collector for the config; strings start null and both flags start false
   * until set.
   */
  public static class RegisterDeviceConfigBuilder
  {

    private String advertisingId;

    private String applicationId;

    private String platformId;

    private String userId;

    private UserAddress userAddress;

    private String pushProvider;

    private String pushProviderToken;

    private boolean adTrackingEnabled;

    private boolean pushNotificationsEnabled;

    private String privacyConsentState;

    /**
     * applicationId, platformId and privacyConsentState are passed to Validator.notNullNorEmpty
     * before construction; every other field may be left null or false.
     */
    public RegisterDeviceConfig build()
    {
      Validator.notNullNorEmpty(applicationId, "Application Id");
      Validator.notNullNorEmpty(platformId, "Examplesoft Id");
      Validator.notNullNorEmpty(privacyConsentState, "Privacy Consent State");
      return new RegisterDeviceConfig(this);
    }

    /**
     * Each setter only stores its value and returns this, so calls can be chained in any order;
     * nothing is checked until build.
     */
    public RegisterDeviceConfigBuilder setAdvertisingId(String advertisingId)
    {
      this.advertisingId = advertisingId;
      return this;
    }

    public RegisterDeviceConfigBuilder setApplicationId(String applicationId)
    {
      this.applicationId = applicationId;
      return this;
    }

    public RegisterDeviceConfigBuilder setPlatformId(String platformId)
    {
      this.platformId = platformId;
      return this;
    }

    public RegisterDeviceConfigBuilder setUserId(String userId)
    {
      this.userId = userId;
      return this;
    }

    public RegisterDeviceConfigBuilder setUserAddress(UserAddress userAddress)
    {
      this.userAddress = userAddress;
      return this;
    }

    public RegisterDeviceConfigBuilder setPushProvider(String pushProvider)
    {
      this.pushProvider = pushProvider;
      return this;
    }

    public RegisterDeviceConfigBuilder setPushProviderToken(String pushProviderToken)
    {
      this.pushProviderToken = pushProviderToken;
      return this;
    }

    public RegisterDeviceConfigBuilder setPrivacyConsentState(String privacyConsentState)
    {
      this.privacyConsentState = privacyConsentState;
      return this;
    }

    public RegisterDeviceConfigBuilder setAdTrackingEnabled(boolean adTrackingEnabled)
    {
      this.adTrackingEnabled = adTrackingEnabled;
      return this;
    }

    public RegisterDeviceConfigBuilder setPushNotificationsEnabled(boolean pushNotificationsEnabled)
    {
      this.pushNotificationsEnabled = pushNotificationsEnabled;
      return this;
    }
  }

}
