/*
 * Builds the device, app and network profile on demand, with no caching, from the system services,
 * Build fields and the Device helpers. Advertising and ad-tracking values go through Device, which
 * reads remembered values on the main thread. Network and telephony methods return null rather
 * than throw when a needed permission is missing, and list getters return an empty list rather
 * than null.
 */
package com.nornera.android.core.profile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.network.ConfigProvider;
import com.nornera.android.core.network.TimeProvider;
import com.nornera.android.core.util.ScreenInfo;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Reads every value when asked, so a profile always reports the current state. The services are
 * optional: without them the device clock, the display metrics and no consent status are used.
 */
public class DefaultProfile implements Profile
{

  /**
   * Application context when there is one, so a profile never holds an Activity.
   */
  private final Context context;
  private final String appId;
  /**
   * Optional sources; each getter falls back when its source is null.
   */
  private final TimeProvider timeProvider;
  private final ScreenInfo screenInfo;
  private final ConfigProvider configProvider;

  public DefaultProfile(Context context)
  {
    // No app id, time, screen or consent source: getAppId and getPrivacyConsent return null.
    this(context, null, null, null, null);
  }

  DefaultProfile(Context context, String appId, TimeProvider timeProvider, ScreenInfo screenInfo, ConfigProvider configProvider)
  {
    this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    this.appId = appId;
    this.timeProvider = timeProvider;
    this.screenInfo = screenInfo;
    this.configProvider = configProvider;
  }

  @Override
  public Long getTimestamp()
  {
    // Milliseconds since the epoch from the device clock unless a TimeProvider is set.
    return timeProvider != null ? timeProvider.getCurrentTime() : System.currentTimeMillis();
  }

  @Override
  public String getTimeZone()
  {
    // Read on every call, so a time zone change is reported at once.
    return TimeZone.getDefault().getID();
  }

  @Override
  public String getAppPackageName()
  {
    return context.getPackageName();
  }

  @Override
  public String getAppId()
  {
    return appId;
  }

  @Override
  public String getOs()
  {
    return "android";
  }

  @Override
  public String getOsVersion()
  {
    return Build.VERSION.RELEASE;
  }

  @Override
  public String getModel()
  {
    return Build.MODEL;
  }

  @Override
  public String getManufacturer()
  {
    return Build.MANUFACTURER;
  }

  @Override
  public String getDevice()
  {
    return Build.DEVICE;
  }

  /**
   * 4.3.16 gives 40316.
   */
  @Override
  public Integer getSdkCodeVersion()
  {
    String[] parts = SdkConfig.SDK_VERSION.split("\\.");
    int code = 0;
    for (int i = 0; i < 3; i++)
    {
      code = code * 100 + (i < parts.length ? Integer.parseInt(parts[i]) : 0);
    }
    return code;
  }

  @Override
  public Float getDensityRatio()
  {
    // Screen density factor, such as 2.0 on an xhdpi display.
    return screenInfo != null ? screenInfo.getDensity() : context.getResources().getDisplayMetrics().density;
  }

  @Override
  public String getAdvertisingId()
  {
    // Off the main thread this may block on Play services; on it the remembered value is returned.
    return Device.getAdvertisingId(context);
  }

  @Override
  public boolean isAdTrackingEnabled()
  {
    // Inverted: Device reports whether tracking is limited.
    return !Device.isLimitAdTrackingEnabled(context);
  }

  @Override
  public String getIlmId()
  {
    return Device.getDeviceId(context);
  }

  @Override
  public String getPrivacyConsent()
  {
    return configProvider != null ? configProvider.getStatus() : null;
  }

  @Override
  public String getConnection()
  {
    try
    {
      // SecurityException is thrown without ACCESS_NETWORK_STATE. Null then means unknown, while
      // "none" means known to be offline.
      ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = manager.getActiveNetworkInfo();
      if (info == null || !info.isConnected())
      {
        return "none";
      }
      // Ethernet, VPN and any other network type give "other".
      return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }
    catch (SecurityException e)
    {
      return null;
    }
  }

  @Override
  public String getMobileConnectionType()
  {
    TelephonyManager telephony = getTelephony();
    if (telephony == null)
    {
      return null;
    }
    try
    {
      // Groups the radio technology into a generation label. Types not listed, including unknown,
      // give "unknown".
      switch (telephony.getNetworkType())
      {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
          return "2g";
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
          return "3g";
        case TelephonyManager.NETWORK_TYPE_LTE:
          return "4g";
        case TelephonyManager.NETWORK_TYPE_NR:
          return "5g";
        default:
          return "unknown";
      }
    }
    catch (SecurityException e)
    {
      // From Android 11 the network type needs READ_PHONE_STATE.
      return null;
    }
  }

  @Override
  public List<String> getSimOperatorList()
  {
    TelephonyManager telephony = getTelephony();
    // Empty or single-element list; an empty SIM operator name yields an empty list.
    return telephony != null ? listOf(telephony.getSimOperatorName()) : new ArrayList<String>();
  }

  @Override
  public List<String> getSimCountryIsoList()
  {
    TelephonyManager telephony = getTelephony();
    return telephony != null ? listOf(telephony.getSimCountryIso()) : new ArrayList<String>();
  }

  @Override
  public List<String> getNetworkOperatorList()
  {
    TelephonyManager telephony = getTelephony();
    // The carrier-name list is built by Device, but through the same listOf rule as here.
    return telephony != null ? Device.getNetworkCarrierName(telephony) : new ArrayList<String>();
  }

  @Override
  public List<String> getNetworkCountryIsoList()
  {
    TelephonyManager telephony = getTelephony();
    return telephony != null ? listOf(telephony.getNetworkCountryIso()) : new ArrayList<String>();
  }

  private TelephonyManager getTelephony()
  {
    return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  }

  /**
   * Never returns null: null or empty input gives an empty list, so callers can iterate without
   * checks.
   */
  static List<String> listOf(String value)
  {
    List<String> list = new ArrayList<>();
    if (!Validator.isNullOrEmpty(value))
    {
      list.add(value);
    }
    return list;
  }
}
