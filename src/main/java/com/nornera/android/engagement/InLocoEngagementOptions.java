package com.nornera.android.engagement;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.network.SharedPrefsManager;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.Validator;

/**
 * The options for configuring InLoco Engagement functionalities at start up.
 */
@SuppressLint("CommitPrefEdits")
@ApiAccess
public final class InLocoEngagementOptions
{

  /**
   * The default size for the cache directory.
   */
  private static final long CACHE_SIZE_DEFAULT = 1024L * 1024L * 10; //10mb

  /**
   * Defines the instance of Shared Preferences.
   */
  private static final String PREFS_NAME = "com.nornera.android.engagement" +
    ".InLocoEngagementOptions";

  /**
   * Defines the key for retaining the application's id.
   */
  private static final String PREFS_LOCATION_KEY = PREFS_NAME + "#LOCATION_KEY";

  /**
   * Defines the legacy key for retaining the application's id for older apps.
   */
  private static final String PREFS_ADS_KEY = "com.nornera.android.engagement" +
    ".NorneRaEngagementOptions#ADS_KEY";

  /**
   * Defines the key for retaining the application's cache size.
   */
  private static final String PREFS_CACHE_SIZE = PREFS_NAME + "#CACHE_SIZE";

  /**
   * Defines the key for enabled sdk logs.
   */
  private static final String PREFS_LOGS_ENABLED = PREFS_NAME + "#LOGS_ENABLED";

  /**
   * Defines the key for whether development mode is enabled or not.
   */
  private static final String PREFS_DEVELOPMENT_ENABLED
    = PREFS_NAME + "#DEVELOPMENT";

  /**
   * Defines the key for location tracking enabled or not.
   */
  private static final String PREFS_LOCATION_TRACKING_ENABLED
    = PREFS_NAME + "#LOCATION_TRACKING_ENABLED";

  /**
   * Defines the key for foreground service enabled or not.
   */
  private static final String PREFS_FOREGROUND_SERVICE_ENABLED
    = PREFS_NAME + "#FOREGROUND_SERVICE_ENABLED";

  /**
   * Defines the key for screen tracking enabled or not.
   */
  private static final String PREFS_SCREEN_TRACKING_ENABLED
    = PREFS_NAME + "#SCREEN_TRACKING_ENABLED";

  /**
   * Preference keys share the PREFS_NAME prefix, so clearAll on that store removes all of them.
   */
  private static final String PREFS_REQUIRES_USER_PRIVACY_CONSENT = PREFS_NAME +
    "#REQUIRES_USER_PRIVACY_CONSENT";
  private static final String PREFS_USER_PRIVACY_CONSENT_GIVEN = PREFS_NAME +
    "#USER_PRIVACY_CONSENT_GIVEN";

  /**
   * Holds only the application context, so the static field does not retain an Activity.
   */
  @SuppressLint("StaticFieldLeak")
  private static InLocoEngagementOptions sInstance;

  /**
   * The android context.
   */
  private final Context mContext;

  /**
   * Gets an instance of InLocoEngagementOptions.
   *
   * @param context The android context.
   * @return The instance.
   */
  public synchronized static InLocoEngagementOptions getInstance(Context context)
  {
    // Later calls ignore their context and return the first instance.
    if (sInstance == null)
    {
      sInstance = new InLocoEngagementOptions(context, false);
    }
    return sInstance;
  }

  /**
   * Replaces the singleton and wipes all stored options.
   */
  public static synchronized InLocoEngagementOptions newInstance(Context context)
  {
    sInstance = new InLocoEngagementOptions(context, true);
    return sInstance;
  }

  private InLocoEngagementOptions(Context context, boolean clear)
  {
    // Keeps only the application context
    mContext = context.getApplicationContext();
    if (clear)
    {
      clear();
    }
  }

  private void clear()
  {
    InLocoEngagementOptions.getPrefsEntry(mContext).clear();
  }

  /**
   * Gets the fallback application's id or null if not set using
   * {@link InLocoEngagementOptions#setApplicationId(String)}.
   *
   * @return The application's id.
   */
  public String getApplicationId()
  {
    // The new key is read first and the legacy key is the fallback, so apps that only stored the
    // old key keep their id.
    String applicationId = InLocoEngagementOptions.getPrefsEntry(mContext)
      .getStringOrDefault(InLocoEngagementOptions.PREFS_LOCATION_KEY, null);
    if (applicationId == null)
    {
      applicationId = InLocoEngagementOptions.getPrefsEntry(mContext)
        .getStringOrDefault(InLocoEngagementOptions.PREFS_ADS_KEY, null);
    }
    return applicationId;
  }

  /**
   * Sets the fallback application's id.
   *
   * @param applicationKey The application's id.
   */
  public void setApplicationId(String applicationKey)
  {
    InLocoEngagementOptions.getPrefsEntry(mContext)
      .putString(InLocoEngagementOptions.PREFS_LOCATION_KEY, applicationKey)
      .commit();
  }

  /**
   * Sets the size for the caches directories used by this SDK.
   *
   * @param size The maximum size, in bytes.
   */
  public void setCacheSize(long size)
  {
    InLocoEngagementOptions.getPrefsEntry(mContext).putLong(PREFS_CACHE_SIZE, size).commit();
  }

  /**
   * Returns the size for the caches directories used by this SDK.
   *
   * @return The maximum size, in bytes.
   */
  public long getCacheSize()
  {
    return InLocoEngagementOptions.getPrefsEntry(mContext).getLongOrDefault(PREFS_CACHE_SIZE,
      CACHE_SIZE_DEFAULT);
  }

  /**
   * Sets whether the logs will be enabled or not.
   *
   * @param enabled The flag for setting logs enabled. By default, this is enabled.
   */
  public void setLogEnabled(boolean enabled)
  {
    InLocoEngagementOptions.getPrefsEntry(mContext)
      .putBoolean(InLocoEngagementOptions.PREFS_LOGS_ENABLED, enabled).commit();
  }

  /**
   * Returns whether the logs are enabled or not.
   *
   * @return True whether logs are enabled, false otherwise.
   */
  public boolean isLogEnabled()
  {
    return InLocoEngagementOptions.getPrefsEntry(mContext)
      .getBooleanOrDefault(InLocoEngagementOptions.PREFS_LOGS_ENABLED, true);
  }

  /**
   * Sets whether the location tracking features will be enabled or not.
   *
   * @param enabled The flag for setting location tracking features enabled.
   *                By default, this is enabled.
   */
  public void setLocationTrackingEnabled(boolean enabled)
  {
    InLocoEngagementOptions.getPrefsEntry(mContext)
      .putBoolean(PREFS_LOCATION_TRACKING_ENABLED, enabled).commit();
  }

  /**
   * Returns whether the location tracking features are enabled or not.
   *
   * @return True whether location tracking features are enabled, false otherwise.
   */
  public boolean isLocationTrackingEnabled()
  {
    // Tracking is reported off without consent, whatever the stored flag says.
    return InLocoEngagementOptions.getPrefsEntry(mContext)
      .getBooleanOrDefault(PREFS_LOCATION_TRACKING_ENABLED, true) && hasGivenPrivacyConsent();
  }

  /**
   * Sets whether the location foreground service will be enabled or not.
   *
   * @param enabled The flag for setting location foreground service enabled.
   *                By default, this is enabled.
   */
  public void setForegroundServiceEnabled(boolean enabled)
  {
    InLocoEngagementOptions.getPrefsEntry(mContext)
      .putBoolean(PREFS_FOREGROUND_SERVICE_ENABLED, enabled).commit();
  }

  /**
   * Returns whether the location foreground service is enabled or not.
   *
   * @return True whether location foreground service is enabled, false otherwise.
   */
  public boolean isForegroundServiceEnabled()
  {
    return InLocoEngagementOptions.getPrefsEntry(mContext)
      .getBooleanOrDefault(PREFS_FOREGROUND_SERVICE_ENABLED, true);
  }

  /**
   * Sets whether the screen tracking features will be enabled or not.
   *
   * @param enabled The flag for setting screen tracking features enabled.
   *                By default, this is not enabled.
   */
  public void setScreenTrackingEnabled(boolean enabled)
  {
    InLocoEngagementOptions.getPrefsEntry(mContext)
      .putBoolean(PREFS_SCREEN_TRACKING_ENABLED, enabled).commit();
  }

  /**
   * Returns whether the screen tracking features are enabled or not.
   *
   * @return True whether screen tracking features are enabled, false otherwise.
   */
  public boolean isScreenTrackingEnabled()
  {
    return InLocoEngagementOptions.getPrefsEntry(mContext)
      .getBooleanOrDefault(PREFS_SCREEN_TRACKING_ENABLED, false);
  }

  /**
   * Returns whether the SDK requires the user privacy consent before starting.
   * @return A flag indicating whether the SDK requires the user privacy consent before
   * starting
   */
  public boolean isUserPrivacyConsentRequired()
  {
    return InLocoEngagementOptions.getPrefsEntry(mContext)
      .getBooleanOrDefault(PREFS_REQUIRES_USER_PRIVACY_CONSENT, false);
  }

  /**
   * Sets the value of a flag indicating whether the SDK requires the user privacy consent before
   * starting.
   * @param requires The value of the flag
   */
  public void setRequiresUserPrivacyConsent(boolean requires)
  {
    InLocoEngagementOptions.getPrefsEntry(mContext)
      .putBoolean(PREFS_REQUIRES_USER_PRIVACY_CONSENT, requires).commit();
  }

  /**
   * Stores the user privacy consent in preferences.
   * @param userGaveConsent A flag indicating whether the user consented or not to our
   *                        products and services.
   */
  public void givePrivacyConsent(boolean userGaveConsent)
  {
    InLocoEngagementOptions.getPrefsEntry(mContext)
      .putBoolean(PREFS_USER_PRIVACY_CONSENT_GIVEN, userGaveConsent).commit();
  }

  /**
   * Returns whether the user gave consent on our products and services in case
   * <code>PREFS_REQUIRES_USER_PRIVACY_CONSENT</code> is set to true.
   * If set to false, default value is true.
   * @return A flag indicating whether the user gave consent on our products and services.
   */
  public boolean hasGivenPrivacyConsent()
  {
    // When consent is not required this is always true, even if false was stored.
    return InLocoEngagementOptions.getPrefsEntry(mContext)
      .getBooleanOrDefault(PREFS_USER_PRIVACY_CONSENT_GIVEN, false)
      || !isUserPrivacyConsentRequired();
  }

  /**
   * Returns a flag indicating whether InLoco is waiting for the user to provide his consent.
   * @return true if waiting for the user to provide consent, otherwise false.
   */
  public boolean isWaitingUserPrivacyConsent()
  {
    // Waiting means consent is required and no answer, yes or no, has been stored; a stored false
    // ends the wait.
    return !getPrefsEntry(mContext).contains(PREFS_USER_PRIVACY_CONSENT_GIVEN) &&
      isUserPrivacyConsentRequired();
  }

  /**
   * Returns whether the development mode is enabled.
   *
   * @return True if development mode is enabled, false otherwise.
   */
  public boolean isDevelopmentEnvironment()
  {
    return InLocoEngagementOptions.getPrefsEntry(mContext)
      .getBooleanOrDefault(PREFS_DEVELOPMENT_ENABLED, false);
  }

  /**
   * Provide development device ids.
   * <p/>
   * This will register the current device as a development device if it matches any in the
   * list supplied.
   *
   * @param deviceIds The development device ids.
   */
  public void setDevelopmentDevices(String... deviceIds)
  {
    String devId = Device.getDevelopmentDeviceId(mContext);
    boolean contains = false;
    // A null or empty device id, or a null list, turns development mode off.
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
    // Every call overwrites the flag, so a non-matching list turns development mode off.
    InLocoEngagementOptions.getPrefsEntry(mContext)
      .putBoolean(PREFS_DEVELOPMENT_ENABLED, contains).commit();
  }

  private static SharedPrefsManager.PreferenceStore getPrefsEntry(Context context)
  {
    return SharedPrefsManager.getInstance(context).getPreferences(PREFS_NAME);
  }

  /**
   * Unlike the synchronized factories, this nulls the singleton without locking.
   */
  public static void reset(Context context)
  {
    InLocoEngagementOptions.getPrefsEntry(context).clear();
    sInstance = null;
  }

}
