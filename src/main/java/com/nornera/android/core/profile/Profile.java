/*
 * Read-only view of the device, app, consent and network facts the SDKs report; DefaultProfile
 * reads each value afresh on every call.
 */
package com.nornera.android.core.profile;

import java.util.List;

/**
 * What the SDKs send about the device, the app and the user's choices.
 */
public interface Profile
{

  /**
   * DefaultProfile returns epoch milliseconds, from its TimeProvider or the device clock.
   */
  Long getTimestamp();

  String getTimeZone();

  String getAppPackageName();

  String getAppId();

  String getOs();

  String getOsVersion();

  String getModel();

  String getManufacturer();

  String getDevice();

  Integer getSdkCodeVersion();

  Float getDensityRatio();

  /**
   * The Google advertising id, or null when it is not available.
   */
  String getAdvertisingId();

  /**
   * False when the user limited ad tracking.
   */
  boolean isAdTrackingEnabled();

  /**
   * The SDK's own id of this install.
   */
  String getIlmId();

  /**
   * One of ConfigProvider.ConsentStatus.
   */
  String getPrivacyConsent();

  /**
   * DefaultProfile returns none, wifi, mobile or other, or null when it cannot tell.
   */
  String getConnection();

  /**
   * DefaultProfile returns 2g, 3g, 4g, 5g or unknown, or null without permission.
   */
  String getMobileConnectionType();

  List<String> getSimOperatorList();

  List<String> getSimCountryIsoList();

  List<String> getNetworkOperatorList();

  List<String> getNetworkCountryIsoList();
}
