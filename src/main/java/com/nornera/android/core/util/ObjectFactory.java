/*
 * Process-wide registry from a class to the factory that builds it, read by lookup and written by
 * register.
 */
package com.nornera.android.core.util;

import android.support.annotation.VisibleForTesting;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Factories registered by class. A class with a registered factory is created through it instead
 * of directly (tests register theirs).
 */
public final class ObjectFactory
{

  /**
   * Concurrent map, so lookups from any thread need no lock.
   */
  private static final Map<Class<?>, Object> factories = new ConcurrentHashMap<>();

  private ObjectFactory()
  {
  }

  /**
   * @return the factory registered for the class, or null
   */
  @SuppressWarnings("unchecked")
  public static <T> T lookup(Class<?> key)
  {
    // Unchecked cast: if T does not match what was registered, the ClassCastException surfaces
    // where the caller uses it.
    return (T) factories.get(key);
  }

  @VisibleForTesting
  public static void register(Class<?> key, Object factory)
  {
    // A null factory unregisters the class; ConcurrentHashMap rejects null values.
    if (factory == null)
    {
      factories.remove(key);
    }
    else
    {
      factories.put(key, factory);
    }
  }
}
