/*
 * Keeps the location SDK's settings in one preference store named after the class; each setting's
 * key is that name plus a suffix. One process-wide instance, built from the first context given to
 * getInstance, reads or writes the store on every call and caches nothing, and each setter commits
 * at once. The getters supply defaults for unset keys. Consent ties into tracking:
 * hasGivenPrivacyConsent is true when consent is not required, and isLocationTrackingEnabled needs
 * both its own flag and consent.
 */
package com.nornera.android.location;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.network.SharedPrefsManager;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.Validator;

/**
 * The options for configuring InLoco location functionalities at start up, kept in preferences.
 */
@SuppressLint("CommitPrefEdits")
@ApiAccess
public final class InLocoOptions
{

  private static final String PREFS_NAME = "com.nornera.android.location.InLocoOptions";

  private static final String PREFS_LOCATION_KEY = PREFS_NAME + "#LOCATION_KEY";
  private static final String PREFS_GENERAL_CACHE_SIZE = PREFS_NAME + "#GENERAL_CACHE_SIZE";
  private static final String PREFS_LOGS_ENABLED = PREFS_NAME + "#LOGS_ENABLED";
  private static final String PREFS_DEVELOPMENT_ENABLED = PREFS_NAME + "#DEVELOPMENT";
  private static final String PREFS_LOCATION_TRACKING_ENABLED = PREFS_NAME + "#LOCATION_TRACKING_ENABLED";
  private static final String PREFS_FOREGROUND_SERVICE_ENABLED = PREFS_NAME + "#FOREGROUND_SERVICE_ENABLED";
  private static final String PREFS_SCREEN_TRACKING_ENABLED = PREFS_NAME + "#SCREEN_TRACKING_ENABLED";
  private static final String PREFS_REQUIRES_USER_PRIVACY_CONSENT = PREFS_NAME + "#REQUIRES_USER_PRIVACY_CONSENT";
  private static final String PREFS_USER_PRIVACY_CONSENT_GIVEN = PREFS_NAME + "#USER_PRIVACY_CONSENT_GIVEN";

  /**
   * Holds only the application context.
   */
  @SuppressLint("StaticFieldLeak")
  private static InLocoOptions sInstance;

  private final Context mContext;

  /**
   * Synchronized so that concurrent first calls build only one instance; the contexts of later
   * calls are ignored.
   */
  public synchronized static InLocoOptions getInstance(Context context)
  {
    if (sInstance == null)
    {
      sInstance = new InLocoOptions(context);
    }
    return sInstance;
  }

  private InLocoOptions(Context context)
  {
    // Keeps the application context, so passing an activity does not leave that activity
    // referenced by the singleton.
    mContext = context.getApplicationContext();
  }

  public String getLocationKey()
  {
    // Null until a key has been set.
    return getPrefsEntry(mContext).getStringOrDefault(PREFS_LOCATION_KEY, null);
  }

  public void setLocationKey(String locationKey)
  {
    getPrefsEntry(mContext).putString(PREFS_LOCATION_KEY, locationKey).commit();
  }

  /**
   * Sets the size, in bytes, of the caches used by this SDK.
   */
  public void setGeneralCacheSize(long size)
  {
    // No bound is checked; the value is stored as given.
    getPrefsEntry(mContext).putLong(PREFS_GENERAL_CACHE_SIZE, size).commit();
  }

  public void setLogEnabled(boolean enabled)
  {
    getPrefsEntry(mContext).putBoolean(PREFS_LOGS_ENABLED, enabled).commit();
  }

  public boolean isLogEnabled()
  {
    // Logging defaults to on when the flag was never set.
    return getPrefsEntry(mContext).getBooleanOrDefault(PREFS_LOGS_ENABLED, true);
  }

  public void setLocationTrackingEnabled(boolean enabled)
  {
    getPrefsEntry(mContext).putBoolean(PREFS_LOCATION_TRACKING_ENABLED, enabled).commit();
  }

  /**
   * With consent required and not given, the result is false even though the stored flag defaults
   * to true.
   */
  public boolean isLocationTrackingEnabled()
  {
    // Tracking is reported off without consent, whatever the stored flag says.
    return getPrefsEntry(mContext).getBooleanOrDefault(PREFS_LOCATION_TRACKING_ENABLED, true)
        && hasGivenPrivacyConsent();
  }

  public void setForegroundServiceEnabled(boolean enabled)
  {
    getPrefsEntry(mContext).putBoolean(PREFS_FOREGROUND_SERVICE_ENABLED, enabled).commit();
  }

  public void setScreenTrackingEnabled(boolean enabled)
  {
    getPrefsEntry(mContext).putBoolean(PREFS_SCREEN_TRACKING_ENABLED, enabled).commit();
  }

  public boolean isScreenTrackingEnabled()
  {
    // Screen tracking defaults to off.
    return getPrefsEntry(mContext).getBooleanOrDefault(PREFS_SCREEN_TRACKING_ENABLED, false);
  }

  public boolean isUserPrivacyConsentRequired()
  {
    // Consent is not required unless it was set, and through hasGivenPrivacyConsent that makes
    // consent count as given.
    return getPrefsEntry(mContext).getBooleanOrDefault(PREFS_REQUIRES_USER_PRIVACY_CONSENT, false);
  }

  public void setRequiresUserPrivacyConsent(boolean requires)
  {
    getPrefsEntry(mContext).putBoolean(PREFS_REQUIRES_USER_PRIVACY_CONSENT, requires).commit();
  }

  public void givePrivacyConsent(boolean userGaveConsent)
  {
    getPrefsEntry(mContext).putBoolean(PREFS_USER_PRIVACY_CONSENT_GIVEN, userGaveConsent).commit();
  }

  /**
   * When consent is not required, the result is true whatever was stored. When it is required, the
   * result is the stored answer, or false if none was stored.
   */
  public boolean hasGivenPrivacyConsent()
  {
    // When consent is not required this is always true.
    return getPrefsEntry(mContext).getBooleanOrDefault(PREFS_USER_PRIVACY_CONSENT_GIVEN, false)
        || !isUserPrivacyConsentRequired();
  }

  public boolean isDevelopmentEnvironment()
  {
    return getPrefsEntry(mContext).getBooleanOrDefault(PREFS_DEVELOPMENT_ENABLED, false);
  }

  /**
   * Turns development mode on when this device's development id is in the list; a null list
   * turns it off.
   */
  public void setDevelopmentDevices(String... deviceIds)
  {
    // A null or empty development id, or a null list, leaves contains false; null entries in the
    // list never match.
    String devId = Device.getDevelopmentDeviceId(mContext);
    boolean contains = false;
    if (!Validator.isNullOrEmpty(devId) && deviceIds != null)
    {
      for (String id : deviceIds)
      {
        if (devId.equals(id))
        {
          contains = true;
          break;
        }
      }
    }
    // Written on every call, so a later call whose list lacks this device switches development
    // mode back off.
    getPrefsEntry(mContext).putBoolean(PREFS_DEVELOPMENT_ENABLED, contains).commit();
  }

  private static SharedPrefsManager.PreferenceStore getPrefsEntry(Context context)
  {
    // Looked up afresh on each access instead of being kept in a field.
    return SharedPrefsManager.getInstance(context).getPreferences(PREFS_NAME);
  }
}
