/*
 * Static access point to the engagement components registered under one fixed key in
 * DependencyProvider. register stores the EngagementComponent, and each getter reads it back,
 * reaching core services through its CoreComponent. Any NullPointerException along the way is
 * answered with a SafeDefaults object of the requested interface instead of an exception. A null
 * returned by a registered component's getter is passed through as is, because only the exception
 * triggers the fallback.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionChecker;
import com.nornera.android.core.network.ConfigProvider;
import com.nornera.android.core.network.CoreComponent;
import com.nornera.android.core.network.DependencyProvider;
import com.nornera.android.core.util.SafeDefaults;

public class ServiceLocator
{
  private static final String logTag = LogTags.getTag(ServiceLocator.class);

  /**
   * Must run before the getters if they are to return real components rather than fallbacks.
   */
  public static void register(EngagementComponent components)
  {
    DependencyProvider.register("0AKH55ISKD:358S0FANAZ", components);
  }

  public static Logger getLogger()
  {
    // The logger, permission checker and config provider come from the core component, one level
    // deeper than the other getters.
    try
    {
      return getCoreComponents().getLogger();
    }
    catch (NullPointerException e)
    {
      return requireComponent(Logger.class);
    }
  }

  public static PermissionChecker getPermissionsManager()
  {
    try
    {
      return getCoreComponents().getPermissions();
    }
    catch (NullPointerException e)
    {
      return requireComponent(PermissionChecker.class);
    }
  }

  public static ConfigProvider getPrivacyManager()
  {
    try
    {
      return getCoreComponents().getConfigProvider();
    }
    catch (NullPointerException e)
    {
      return requireComponent(ConfigProvider.class);
    }
  }

  public static RequestApi getRequestApi()
  {
    try
    {
      return getComponents().getRequestApi();
    }
    catch (NullPointerException e)
    {
      return requireComponent(RequestApi.class);
    }
  }

  public static AuthenticationManager getAuthenticationManager()
  {
    try
    {
      return getComponents().getAuthenticationManager();
    }
    catch (NullPointerException e)
    {
      return requireComponent(AuthenticationManager.class);
    }
  }

  public static ApiValidator getApiValidator()
  {
    try
    {
      return getComponents().getApiValidator();
    }
    catch (NullPointerException e)
    {
      return requireComponent(ApiValidator.class);
    }
  }

  public static EngageConfigSource getConfigSource()
  {
    try
    {
      return getComponents().getConfigSource();
    }
    catch (NullPointerException e)
    {
      return requireComponent(EngageConfigSource.class);
    }
  }

  public static PushController getPushController()
  {
    try
    {
      return getComponents().getPushController();
    }
    catch (NullPointerException e)
    {
      return requireComponent(PushController.class);
    }
  }

  public static PushNotifier getPushNotifier()
  {
    try
    {
      return getComponents().getPushNotifier();
    }
    catch (NullPointerException e)
    {
      return requireComponent(PushNotifier.class);
    }
  }

  public static EngageState getDeviceRegistry()
  {
    try
    {
      return getComponents().getDeviceRegistry();
    }
    catch (NullPointerException e)
    {
      return requireComponent(EngageState.class);
    }
  }

  public static EngagementApi getAnalyticsManager()
  {
    try
    {
      return getComponents().getAnalyticsManager();
    }
    catch (NullPointerException e)
    {
      return requireComponent(EngagementApi.class);
    }
  }

  public static RequirementsDiagnostics getDiagnostics()
  {
    try
    {
      return getComponents().getDiagnostics();
    }
    catch (NullPointerException e)
    {
      return requireComponent(RequirementsDiagnostics.class);
    }
  }

  /**
   * If something other than an EngagementComponent is registered under the key, the cast throws
   * ClassCastException, which no getter catches.
   */
  private static EngagementComponent getComponents()
  {
    return (EngagementComponent) DependencyProvider.getService("0AKH55ISKD:358S0FANAZ");
  }

  /**
   * Throws NullPointerException when getComponents yields null, which is what the getters catch.
   */
  private static CoreComponent getCoreComponents() throws NullPointerException
  {
    return getComponents().getCoreComponent();
  }

  /**
   * Builds a fallback of the requested type through SafeDefaults, passing the log tag and a
   * message saying the SDK must be initiated first.
   */
  private static <T> T requireComponent(Class<T> clazz)
  {
    return SafeDefaults.create(clazz, logTag, "The SDK must be initiated before calling this method.");
  }
}
