/*
 * Persists visit detection and prediction state in one named preference store, looked up again
 * through SharedPrefsManager on every call. Each setter writes a single key and commits it at
 * once, while stopTracking and clear remove groups of keys in one commit. Timestamps are stored as
 * a queue of decimal strings and turned back into Long values when read.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.network.SharedPrefsManager;

import java.util.LinkedList;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * Preferences of the visit prediction alarms: the times of the last prediction alarms, the source
 * of the next one, the moving mode and speed last seen, the geofence radius chosen for it and the
 * id of the visit event in progress.
 */
public class SensorStore
{

  private static final String PREFS_NAME = "com.nornera.android.location.visits.SensorStore";

  private static final String KEY_TIMESTAMPS = "timestamps";
  private static final String KEY_SOURCE = "source";
  private static final String KEY_MODE = "mode";
  private static final String KEY_SPEED = "speed";
  private static final String KEY_RADIUS = "radius";
  private static final String KEY_CURRENT_EVENT_ID = "current_event_id";

  private final Context context;

  public SensorStore(Context context)
  {
    // Keeps the application context so that the store does not hold on to a caller's Activity or
    // Service.
    this.context = context.getApplicationContext();
  }

  public Queue<Long> getTimestamps()
  {
    // A PriorityQueue gives the earliest time first from peek and poll, whatever order was stored;
    // a missing key yields an empty queue.
    Queue<Long> timestamps = new PriorityQueue<Long>();
    for (String value : getStore().getQueueOrDefault(KEY_TIMESTAMPS, new LinkedList<String>()))
    {
      // A stored value that is not a decimal long makes Long.valueOf throw NumberFormatException.
      timestamps.add(Long.valueOf(value));
    }
    return timestamps;
  }

  public void setTimestamps(Queue<Long> timestamps)
  {
    // Elements must be non-null, because String.valueOf turns null into text that getTimestamps
    // cannot parse back.
    Queue<String> values = new LinkedList<String>();
    for (Long timestamp : timestamps)
    {
      values.add(String.valueOf(timestamp));
    }
    getStore().putQueue(KEY_TIMESTAMPS, values).commit();
  }

  public String getSource()
  {
    // Null when no source has been written, or after stopTracking or clear.
    return getStore().getStringOrDefault(KEY_SOURCE, null);
  }

  public void setSource(String source)
  {
    getStore().putString(KEY_SOURCE, source).commit();
  }

  /**
   * The moving state last seen (MovingStateUpdateEvent states; 0 when none).
   */
  public int getMode()
  {
    return getStore().getIntOrDefault(KEY_MODE, 0);
  }

  public void setMode(int mode)
  {
    getStore().putInt(KEY_MODE, mode).commit();
  }

  public float getSpeed()
  {
    // Returns 0f when no speed has been written.
    return getStore().getFloatOrDefault(KEY_SPEED, 0f);
  }

  public void setSpeed(float speed)
  {
    getStore().putFloat(KEY_SPEED, speed).commit();
  }

  public void setRadius(float radius)
  {
    getStore().putFloat(KEY_RADIUS, radius).commit();
  }

  /**
   * The id of the visit event in progress, which visit results are matched against.
   */
  public String getCurrentEventId()
  {
    return getStore().getStringOrDefault(KEY_CURRENT_EVENT_ID, null);
  }

  public void setCurrentEventId(String eventId)
  {
    getStore().putString(KEY_CURRENT_EVENT_ID, eventId).commit();
  }

  /**
   * Ends the tracking of a prediction cycle: the alarm times and source are dropped.
   */
  public void stopTracking()
  {
    // Leaves radius, mode, speed and event id in place; clear also drops the radius.
    getStore().remove(KEY_TIMESTAMPS).remove(KEY_SOURCE).commit();
  }

  /**
   * Drops the data of the prediction cycle (alarm times, source, radius); the moving state, speed
   * and visit id written by the visit detection stay.
   */
  public void clear()
  {
    getStore().remove(KEY_TIMESTAMPS).remove(KEY_SOURCE).remove(KEY_RADIUS).commit();
  }

  private SharedPrefsManager.PreferenceStore getStore()
  {
    return SharedPrefsManager.getInstance(context).getPreferences(PREFS_NAME);
  }
}
