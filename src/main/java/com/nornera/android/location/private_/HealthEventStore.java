package com.nornera.android.location.private_;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.network.SerializationException;
import com.nornera.android.core.network.SharedPrefsManager;

import org.json.JSONObject;

/**
 * This class handles persistence of {@link HealthEvent} objects. It is exposed to handle caching and state restoring
 * of the {@link com.nornera.android.location.private_.HealthMonitor} component.
 * Provides means to set and clear last cached {@link HealthEvent}.
 * {@link HealthEvent} will be stored in SharedPreferences.
 * <p>
 * This class is not meant to be called externally with the exception of the
 * {@link com.nornera.android.location.private_.HealthMonitor} component.
 * </p>
 */
public class HealthEventStore
{

  @VisibleForTesting
  static final String DB_FILE = "com.nornera.android.location.health.HealthDb";
  @VisibleForTesting
  static final String LAST_HEALTH_EVENT = "last_health_event";
  @VisibleForTesting
  static final String LAST_HEALTH_EVENT_CHECK_TIMESTAMP = "last_health_event_timestamp";
  @VisibleForTesting
  static final String CURRENT_HEALTH_EVENT = "current_health_event";

  private static final String TAG = LogTags.getTag(HealthEventStore.class);

  private Logger logger;

  public HealthEventStore(Context context)
  {
    CoreContext.setContext(context);
    logger = SdkComponents.getLogger();
  }

  /**
   * @return last cached {@link HealthEvent}, or null if no valid cached value exists.
   */

  @Nullable
  public HealthEvent getLastHealthEvent()
  {
    try
    {
      // A missing key yields null rather than an error.
      if (getHealthDb().getString(LAST_HEALTH_EVENT) != null)
      {
        return new HealthEventJson(new JSONObject(getHealthDb().getString(LAST_HEALTH_EVENT))).toHealthEvent();
      }
      return null;
    }
    catch (Throwable e)
    {
      getHealthDb().remove(LAST_HEALTH_EVENT).commit();
      return null;
    }
  }

  /**
   * Sets {@link HealthEvent} as the last cached health severe event
   *
   * @param healthEvent
   *        - the severe {@link HealthEvent} to cache
   */
  public void setLastHealthEvent(@Nullable HealthEvent healthEvent)
  {
    // Passing null leaves the previously stored value untouched rather than clearing it.
    if (healthEvent != null)
    {
      try
      {
        String jsonValues = new HealthEventJson(healthEvent).parseToJSON().toString();
        getHealthDb().putString(LAST_HEALTH_EVENT, jsonValues).commit();
      }
      catch (SerializationException e)
      {
        // If serialization fails, the old value is deleted so it cannot outlive the new state that
        // failed to store.
        getHealthDb().remove(LAST_HEALTH_EVENT).commit();
      }
    }
  }

  /**
   * @return current cached {@link HealthEvent}, or null if no valid cached value exists.
   */
  @Nullable
  public HealthEvent getCurrentHealthEvent()
  {

    try
    {
      if (getHealthDb().getString(CURRENT_HEALTH_EVENT) != null)
      {
        return new HealthEventJson(new JSONObject(getHealthDb().getString(CURRENT_HEALTH_EVENT))).toHealthEvent();
      }
      return null;
    }
    catch (Throwable e)
    {
      getHealthDb().remove(CURRENT_HEALTH_EVENT).commit();
      return null;
    }
  }

  /**
   * Sets {@link HealthEvent} as last persisted state of device health
   *
   * @param healthEvent
   *        - the {@link HealthEvent} to set as last
   */
  public void setCurrentHealthEvent(@Nullable HealthEvent healthEvent)
  {
    if (healthEvent != null)
    {
      try
      {
        String jsonValues = new HealthEventJson(healthEvent).parseToJSON().toString();
        getHealthDb().putString(CURRENT_HEALTH_EVENT, jsonValues).commit();
      }
      catch (SerializationException e)
      {
        getHealthDb().remove(CURRENT_HEALTH_EVENT).commit();
      }
    }
  }

  /**
   * Gets the timestamp of last health data persistence operation
   *
   * @return the timestamp of last persistence operation
   */
  public long getLastHealthEventTimestamp()
  {
    // This value is in SystemClock.elapsedRealtime units, as written by HealthMonitor, so it does
    // not survive a reboot as a wall-clock time.
    return getHealthDb().getLong(LAST_HEALTH_EVENT_CHECK_TIMESTAMP);
  }

  /**
   * Sets the timestamp of last health data persistence operation
   *
   * @param healthEventTimestamp the timestamp of last health data persistence operation
   */
  public void setLastHealthEventTimestamp(long healthEventTimestamp)
  {
    getHealthDb().putLong(LAST_HEALTH_EVENT_CHECK_TIMESTAMP, healthEventTimestamp).commit();
  }

  private SharedPrefsManager.PreferenceStore getHealthDb()
  {
    try
    {
      return SharedPrefsManager.getInstance(CoreContext.getContext()).getPreferences(DB_FILE);
    }
    catch (IllegalArgumentException e)
    {
      // After logging, the same lookup is retried once. An exception from the retry propagates to
      // the caller.
      logger.logError(TAG, e, SdkConfig.LogLevels.ERROR, false);
      return SharedPrefsManager.getInstance(CoreContext.getContext()).getPreferences(DB_FILE);
    }
  }

}
