/*
 * Mutable holder that snapshots the app and device fields of a Profile into protected fields for
 * subclasses. fillFrom must run before the getters return anything but null or false. The copy
 * does not follow later changes in the profile.
 */
package com.nornera.android.core.profile;

/**
 * Base of the profile holders the SDKs send: the app and device values, copied from a Profile.
 */
public abstract class ProfileBase
{

  protected String appId;
  protected String appPackageName;
  protected String advertisingId;
  protected String ilmId;
  protected Integer sdkCodeVersion;
  /**
   * False until fillFrom runs.
   */
  protected boolean adTrackingEnabled;
  protected String os;
  protected String osVersion;
  protected String model;
  protected String manufacturer;

  /**
   * Copies the current values of the profile. Reads the advertising id: not on the main thread.
   */
  public void fillFrom(Profile profile)
  {
    appId = profile.getAppId();
    appPackageName = profile.getAppPackageName();
    // Through DefaultProfile this blocks on Play services; on the main thread it is the remembered
    // id, possibly null.
    advertisingId = profile.getAdvertisingId();
    ilmId = profile.getIlmId();
    sdkCodeVersion = profile.getSdkCodeVersion();
    adTrackingEnabled = profile.isAdTrackingEnabled();
    os = profile.getOs();
    osVersion = profile.getOsVersion();
    model = profile.getModel();
    manufacturer = profile.getManufacturer();
  }

  public String getAppId()
  {
    return appId;
  }

  public String getAppPackageName()
  {
    return appPackageName;
  }

  public String getAdvertisingId()
  {
    return advertisingId;
  }

  public String getIlmId()
  {
    return ilmId;
  }

  public Integer getSdkCodeVersion()
  {
    return sdkCodeVersion;
  }

  public boolean isAdTrackingEnabled()
  {
    return adTrackingEnabled;
  }

  public String getOs()
  {
    return os;
  }

  public String getOsVersion()
  {
    return osVersion;
  }

  public String getModel()
  {
    return model;
  }

  public String getManufacturer()
  {
    return manufacturer;
  }
}
