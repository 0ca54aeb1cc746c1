package com.nornera.android.core.schedulers.alarm;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.Alarm;
import com.nornera.android.core.network.AlarmsEntity;
import com.nornera.android.core.network.SerializationException;
import com.nornera.android.core.network.SharedPrefsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persists alarms as one JSON map in preferences. Every access first checks whether
 * elapsedRealtime went backwards, as after a reboot. If it did, everything is wiped, because
 * stored times would be meaningless.
 */
public class AlarmStore {

  private static final String TAG = LogTags.getTag(AlarmStore.class);

  @VisibleForTesting static final String ALARM_MAP_KEY = "db_alarm_map";

  @VisibleForTesting static final String NEXT_ALARM_KEY = "db_next_alarm_ts";

  @VisibleForTesting static final String LAST_ELAPSED_KEY = "db_last_elapsed_time";

  AlarmStore(Context context) {
    CoreContext.setContext(context);
  }

  /**
   * Get the time at which the system alarm is supposed to trigger
   */
  long getNextAlarmTime() {
    checkClockRewind(CoreContext.getContext());
    // 0 means no system alarm is currently set.
    return getPreferences(CoreContext.getContext()).getLongOrDefault(NEXT_ALARM_KEY, 0l);
  }

  void setNextAlarmTime(long time) {
    checkClockRewind(CoreContext.getContext());
    getPreferences(CoreContext.getContext()).putLong(NEXT_ALARM_KEY, time).commit();
  }

  @Nullable Alarm getAlarm(int code) {
    Map<String, Alarm> alarmMap = loadAlarmMap();
    return alarmMap.get(Integer.toString(code));
  }

  /**
   * Loads the alarms stored in the preferences
   *
   * @return A map of alarm codes (as strings, so that we can serialize them later) to alarms
   */
  private Map<String, Alarm> loadAlarmMap() {
    checkClockRewind(CoreContext.getContext());
    SharedPrefsManager.PreferenceStore prefs = getPreferences(CoreContext.getContext());
    try {
      String alarmsStr = prefs.getString(ALARM_MAP_KEY);
      if (alarmsStr != null) {
        AlarmsEntity alarmsEntity = new AlarmsEntity(new JSONObject(alarmsStr));
        return alarmsEntity.toAlarms();
      }
    } catch (JSONException | SerializationException e) {
      // reset alarm map
      prefs.remove(ALARM_MAP_KEY);
    }
    return new HashMap<>();
  }

  /**
   * @return A List that represents each alarm currently in the alarm map
   */
  List<Alarm> getAllAlarms() {
    // Returns a fresh list that callers may sort.
    return new ArrayList<>(loadAlarmMap().values());
  }

  /**
   * Gets all alarms that are due at or before the given time.
   *
   * @param horizonMs The time in the future (ms after boot)
   *
   * @return A list of all alarms found with trigger times at or before the given time
   */
  List<Alarm> getAlarmsDueBefore(long horizonMs) {
    Map<String, Alarm> alarmMap = loadAlarmMap();
    List<Alarm> result = new ArrayList<>();
    for (Alarm alarm : alarmMap.values()) {
      // The bound is inclusive.
      if (alarm.getTriggerTime() <= horizonMs) {
        result.add(alarm);
      }
    }
    return result;
  }

  /**
   * Saves an alarm.
   *
   * @param alarm The alarm to save
   */
  void saveAlarm(Alarm alarm) {
    Map<String, Alarm> alarmMap = loadAlarmMap();
    // Saving an alarm with an existing code replaces the old one.
    alarmMap.put(Integer.toString(alarm.getCode()), alarm);
    saveAlarmMap(alarmMap);
  }

  /**
   * Removes an alarm, if that alarm code was found in the alarm map.
   *
   * @param code The code to remove from the map
   */
  boolean removeAlarm(int code) {
    Map<String, Alarm> alarmMap = loadAlarmMap();
    if (alarmMap.containsKey(Integer.toString(code))) {
      alarmMap.remove(Integer.toString(code));
      saveAlarmMap(alarmMap);
      return true;
    }
    return false;
  }

  /**
   * Saves the alarm map
   *
   * @param map The map to persist
   */
  private void saveAlarmMap(Map<String, Alarm> map) {
    SharedPrefsManager.PreferenceStore prefs = getPreferences(CoreContext.getContext());
    try {
      AlarmsEntity entity = new AlarmsEntity(map);
      prefs.putString(ALARM_MAP_KEY, entity.parseToJSON().toString()).commit();
    } catch (SerializationException ignored) {
      // reset alarms
      prefs.remove(ALARM_MAP_KEY);
    }
  }

  private long getLastElapsedTime(Context context) {
    return getPreferences(context).getLongOrDefault(LAST_ELAPSED_KEY, 0l);
  }

  private void setLastElapsedTime(Context context, long time) {
    getPreferences(context).putLong(LAST_ELAPSED_KEY, time).commit();
  }

  private boolean isClockRewound(Context context) {
    long lastTime = getLastElapsedTime(context);
    // elapsedRealtime restarts at boot. A value below the last one recorded therefore means the
    // device rebooted.
    return SystemClock.elapsedRealtime() < lastTime;
  }

  private void checkClockRewind(Context context) {
    if (isClockRewound(context)) {
      clearAlarms(context);
    }
    // Updated on every access, so the check compares against the most recent use.
    setLastElapsedTime(context, SystemClock.elapsedRealtime());
  }

  public void clearAlarms(Context context) {
    // Clears the whole preference store, including the next-alarm time and the last elapsed time,
    // not only the alarm map.
    getPreferences(context).clear();
  }

  private static SharedPrefsManager.PreferenceStore getPreferences(Context context) {
    try {
      return SharedPrefsManager.getInstance(context).getPreferences("com.nornera.android.core.schedulers.alarm.AlarmHelper");
    } catch (IllegalArgumentException e) {
      return SharedPrefsManager.getInstance(context).getPreferences("com.nornera.android.core.schedulers.alarm.AlarmHelper");
    }
  }
}
