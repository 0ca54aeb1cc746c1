package com.nornera.android.core.network;

import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.nornera.android.core.log.LogTags;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Caching holder to register and provide instances of components when needed, in a singleton-style pattern.
 */
public class DependencyProvider
{

  /**
   * Process-wide registry keyed by string; one instance lives in INSTANCE until reset.
   */
  private static final String TAG = LogTags.getTag(DependencyProvider.class);

  private static AtomicReference<DependencyProvider> INSTANCE = new AtomicReference<>();

  private HashMap<String, DependencyService> services;

  private DependencyProvider()
  {
    services = new HashMap<>();
  }

  /**
   * Lazy creation without a lock: concurrent callers may each build an instance, but compareAndSet
   * keeps only the first, and re-reading INSTANCE returns that winner to everyone.
   */
  private static DependencyProvider getInstance()
  {
    DependencyProvider dependencyProvider = INSTANCE.get();
    if (dependencyProvider == null)
    {
      INSTANCE.compareAndSet(null, new DependencyProvider());
      dependencyProvider = INSTANCE.get();
    }
    return dependencyProvider;
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  public static void reset()
  {
    INSTANCE.set(null);
  }

  /**
   * Registers service at any given point.
   *
   * @param key
   *         key to be associated with service
   * @param dependencyService
   *         service to be registered
   */
  public static void register(String key, DependencyService dependencyService)
  {
    getInstance().putService(key, dependencyService);
  }

  /**
   * Removes the registry of a given service.
   *
   * @param key
   *         the service to be removed
   */
  public static void unregister(String key)
  {
    getInstance().removeService(key);
  }

  /**
   * Retrieves service provider by key
   *
   * @param key
   *         String to be associated with service
   * @param <T>
   *         Service class to be returned
   * @return Service {@link DependencyService}  corresponding to given {@link String} key
   */
  public static synchronized <T extends DependencyService> T getService(String key)
  {
    return getInstance().findService(key);
  }

  /**
   * The first registration for a key wins; later ones are ignored with a warning and never replace
   * it.
   */
  private synchronized void putService(String key, DependencyService dependencyService)
  {
    if (!services.containsKey(key))
    {
      services.put(key, dependencyService);
    }
    else
    {
      Log.w(TAG, "DependencyProvider already contains a service for key " + key);
    }
  }

  /**
   * Unknown keys are a no-op.
   */
  private synchronized void removeService(String key)
  {
    if (services.containsKey(key))
    {
      services.remove(key);
    }
  }

  /**
   * Returns null for an unregistered key. The unchecked cast is erased here, so a wrong type
   * surfaces as a ClassCastException at the caller's assignment, not in this catch.
   */
  private synchronized <T extends DependencyService> T findService(String key)
  {
    try
    {
      return (T) services.get(key);
    }
    catch (NullPointerException | ClassCastException exception)
    {
      Log.e(TAG, exception.getMessage(), exception);
      return null;
    }
  }
}
