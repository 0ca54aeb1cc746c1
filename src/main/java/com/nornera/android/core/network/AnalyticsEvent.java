/*
 * Holds a numeric event id and a map of named values, filled through the typed put overloads and
 * read back by package code through the getters. Equality and hashing combine the id with the
 * map's contents, and toString renders both for logging.
 */
package com.nornera.android.core.network;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

class AnalyticsEvent
{
  private int                 eventId;
  /**
   * Values are boxed into one map, so a later put with the same key replaces the earlier value
   * whatever its type.
   */
  private Map<String, Object> eventValues;

  AnalyticsEvent(int eventId)
  {
    this.eventId = eventId;
    eventValues = new HashMap<>();
  }

  public void put(@NonNull String key, int value)
  {
    eventValues.put(key, value);
  }

  public void put(@NonNull String key, boolean value)
  {
    eventValues.put(key, value);
  }

  public void put(@NonNull String key, double value)
  {
    eventValues.put(key, value);
  }

  public void put(@NonNull String key, float value)
  {
    eventValues.put(key, value);
  }

  public void put(@NonNull String key, long value)
  {
    eventValues.put(key, value);
  }

  public void put(@NonNull String key, String value)
  {
    eventValues.put(key, value);
  }

  int getEventId()
  {
    return eventId;
  }

  Map<String, Object> getEventValues()
  {
    return eventValues;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    AnalyticsEvent that = (AnalyticsEvent) o;

    if (eventId != that.eventId)
    {
      return false;
    }
    // Maps compare by their key and value pairs, so two events with the same id and the same
    // entries are equal regardless of the order of the put calls.
    return eventValues != null ? eventValues.equals(that.eventValues) : that.eventValues == null;

  }

  @Override
  public int hashCode()
  {
    int result = eventId;
    // Uses the same two fields as equals, keeping equal events at equal hash codes.
    result = 31 * result + (eventValues != null ? eventValues.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "AnalyticsEvent{" + "mEventId='" + eventId + '\'' + ", mEventValues=" + buildValuesString() + '}';
  }

  private String buildValuesString()
  {
    StringBuilder b = new StringBuilder();
    b.append("{");
    // Entries follow the HashMap's iteration order, not insertion order, and each ends with a
    // comma, so one entry "a" with value 1 renders as {a: 1,}.
    for (String key : eventValues.keySet())
    {
      b.append(key);
      b.append(": ");
      b.append(eventValues.get(key));
      b.append(",");
    }
    b.append("}");
    return b.toString();
  }
}
