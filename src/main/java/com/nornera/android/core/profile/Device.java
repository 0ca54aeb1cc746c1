/*
 * Static helpers for ids and app queries, persisted in one preference store. The install id is
 * generated once under its own lock. The advertising id and the limit-ad-tracking flag are fetched
 * from Play services off the main thread, with the class as the lock, and remembered. On the main
 * thread the remembered values are returned, so they stay stale or absent until a background call
 * runs. getAdOrDeviceId and getDevelopmentDeviceId build on these.
 */
package com.nornera.android.core.profile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.nornera.android.core.network.SharedPrefsManager;
import com.nornera.android.core.util.GooglePlayServices;
import com.nornera.android.core.util.Md5Hasher;
import com.nornera.android.core.util.MiscUtils;
import com.nornera.android.core.util.Validator;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Ids of this install and questions about the apps on the device.
 */
public final class Device
{

  static final String PREFERENCES_NAME = "com.nornera.android.core.profile.Device";
  static final String DEVICE_ID_KEY = "device_id";
  static final String ADVERTISING_ID_KEY = "advertising_id";
  static final String LIMIT_AD_TRACKING_KEY = "limit_ad_tracking";

  /**
   * A lock separate from the class monitor, so reading the install id never waits behind a Play
   * services fetch.
   */
  private static final Object DEVICE_ID_LOCK = new Object();

  /**
   * Any web address: what handles it is a browser.
   */
  private static final String BROWSER_PROBE_URL = "http://www.example.com";

  private Device()
  {
  }

  public static boolean canHandleIntent(Context context, Intent intent)
  {
    // Only activities that accept the default category count, as with startActivity.
    List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    return activities != null && !activities.isEmpty();
  }

  public static boolean canHandleIntentForUri(Context context, String uri)
  {
    return canHandleIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
  }

  /**
   * @return true when no app but a browser handles the uri
   */
  public static boolean canHandleIntentForUriOnlyOnBrowserApp(Context context, String uri)
  {
    PackageManager packageManager = context.getPackageManager();
    Set<String> browsers = new HashSet<>();
    // Collects the packages that open a plain web address, so any handler outside this set
    // disqualifies the uri. Example: handled only by a browser gives true; a maps app also
    // handling it gives false; no handler at all also gives true.
    for (ResolveInfo info : packageManager.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(BROWSER_PROBE_URL)), 0))
    {
      browsers.add(info.activityInfo.packageName);
    }
    for (ResolveInfo info : packageManager.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), 0))
    {
      if (!browsers.contains(info.activityInfo.packageName))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * A random id made once per install.
   */
  public static String getDeviceId(Context context)
  {
    synchronized (DEVICE_ID_LOCK)
    {
      SharedPrefsManager.PreferenceStore store = getPreferences(context);
      String deviceId = store.getString(DEVICE_ID_KEY);
      // Under the lock, two threads cannot each generate and store a different id.
      if (Validator.isNullOrEmpty(deviceId))
      {
        deviceId = MiscUtils.randomUuid();
        // Committed synchronously, so the id survives a crash right after it is made.
        store.putString(DEVICE_ID_KEY, deviceId).commit();
      }
      return deviceId;
    }
  }

  /**
   * Play services is asked off the main thread only; the id it gives is remembered, and on the main
   * thread the remembered one is used.
   *
   * @return the advertising id, or null where there is none
   */
  static String getAdvertisingId(Context context)
  {
    // The main thread never waits for the lock: Play services answers a fetch through it.
    return Validator.isMainThread() ? getPreferences(context).getString(ADVERTISING_ID_KEY) : fetchAdvertisingId(context);
  }

  /**
   * The class monitor serializes fetches of both values.
   */
  private static synchronized String fetchAdvertisingId(Context context)
  {
    SharedPrefsManager.PreferenceStore store = getPreferences(context);
    String advertisingId = GooglePlayServices.getAdvertisingId(context);
    if (advertisingId != null)
    {
      store.putString(ADVERTISING_ID_KEY, advertisingId).commit();
    }
    else
    {
      // Removed when Play services gives none, so the main thread stops returning an old id.
      store.remove(ADVERTISING_ID_KEY).commit();
    }
    return advertisingId;
  }

  /**
   * Asked and remembered as the advertising id is: on the main thread the remembered answer is used.
   */
  static boolean isLimitAdTrackingEnabled(Context context)
  {
    return Validator.isMainThread() ? getPreferences(context).getBoolean(LIMIT_AD_TRACKING_KEY) : fetchLimitAdTracking(context);
  }

  private static synchronized boolean fetchLimitAdTracking(Context context)
  {
    boolean limited = GooglePlayServices.isLimitAdTrackingEnabled(context);
    // Stored each time, so a later main-thread read sees the latest answer.
    getPreferences(context).putBoolean(LIMIT_AD_TRACKING_KEY, limited).commit();
    return limited;
  }

  /**
   * The advertising id, or the device id where there is none.
   */
  public static String getAdOrDeviceId(Context context)
  {
    String advertisingId = getAdvertisingId(context);
    // An empty advertising id is also replaced by the install id.
    return Validator.isNullOrEmpty(advertisingId) ? getDeviceId(context) : advertisingId;
  }

  /**
   * The id a developer lists to mark this device as a development device.
   */
  public static String getDevelopmentDeviceId(Context context)
  {
    // Upper-cased with Locale.US, so the hex digits do not depend on the device locale.
    return Md5Hasher.md5(getAdOrDeviceId(context)).toUpperCase(Locale.US);
  }

  private static SharedPrefsManager.PreferenceStore getPreferences(Context context)
  {
    return SharedPrefsManager.getInstance(context).getPreferences(PREFERENCES_NAME);
  }

  public static List<String> getNetworkCarrierName(TelephonyManager telephony)
  {
    return DefaultProfile.listOf(telephony.getNetworkOperatorName());
  }
}
