package com.nornera.android.core.network;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionChecker;
import com.nornera.android.core.profile.Profile;
import com.nornera.android.core.util.BitmapCache;
import com.nornera.android.core.util.ScreenInfo;

/**
 * Aggregates the core services; each getter on the default implementation returns one instance
 * created once at construction.
 */
public interface CoreComponent extends DependencyService
{
  Logger getLogger();

  PermissionChecker getPermissions();

  Profile getProfile();

  /**
   * Returns the time provider, which also backs the signer.
   */
  TimeProvider getTimeProvider();

  /**
   * Exposes the Alarms Scheduling API
   * @return an instance of {@link ErrorReporter}
   */
  ErrorReporter getAlarmReporter();

  BitmapCache getBitmapCache();

  ScreenInfo getScreenInfo();

  Signer getSigner();

  ConfigProvider getConfigProvider();
}
