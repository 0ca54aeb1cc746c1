/*
 * Builds one instance of each core service and holds it, exposed through the CoreComponent
 * getters. Everything is created up front in the private constructor from a Builder. The builder
 * checks that a config and a context are set and swaps a missing extras map for an empty one. The
 * time provider comes first because the signer and the logger both take it, and the config
 * provider must exist before the logger is built. The finished logger then goes to the permission
 * checker, so this order of construction must be kept.
 */
package com.nornera.android.core.network;

import android.content.Context;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.log.LoggerImpl;
import com.nornera.android.core.permissions.DefaultPermissionChecker;
import com.nornera.android.core.permissions.PermissionChecker;
import com.nornera.android.core.profile.DefaultProfile;
import com.nornera.android.core.profile.Profile;
import com.nornera.android.core.schedulers.alarm.AlarmScheduler;
import com.nornera.android.core.util.BitmapCache;
import com.nornera.android.core.util.CoreListener;
import com.nornera.android.core.util.DefaultScreenInfo;
import com.nornera.android.core.util.MemoryBitmapCache;
import com.nornera.android.core.util.ScreenInfo;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DefaultCoreComponent implements CoreComponent
{

  private final ConfigProvider configProvider;
  private final Logger logger;
  private final PermissionChecker permissions;
  private final Profile profile;
  private final TimeProvider timeProvider;
  private final ErrorReporter alarmReporter;
  private final BitmapCache bitmapCache;
  private final ScreenInfo screenInfo;
  private final Signer signer;

  private DefaultCoreComponent(Builder builder)
  {
    // Created before the signer and the logger, which both receive this same instance.
    timeProvider = new PersistentTimeProvider(builder.context);
    signer = new HeaderSigner(timeProvider);
    // The config provider is built before the logger because the logger builder is given this
    // instance.
    configProvider = new ConfigProvider(ConfigFactory.getInstance(builder.context));
    LoggerImpl logger = new LoggerImpl.Builder()
      .setContext(builder.context)
      .setConfig(builder.config)
      .setTimeProvider(timeProvider)
      .setConfigProvider(configProvider)
      .build();
    // Copies each builder extra onto the logger. Extras is not null here because build() replaces
    // a null map with an empty one.
    for (Map.Entry<String, Serializable> extra : builder.extras.entrySet())
    {
      logger.setExtra(extra.getKey(), extra.getValue());
    }
    this.logger = logger;
    // Receives the fully configured logger, so the extras are already attached when the checker
    // gets it; the listener is passed through unchecked and may be null.
    permissions = new DefaultPermissionChecker(this.logger, builder.listener);

    profile = new DefaultProfile(builder.context);

    // Each component builds its own AlarmErrorReporter with a new JobSchedulerDelegate and the
    // AlarmScheduler that getInstance returns for this context.
    alarmReporter =
      new AlarmErrorReporter(builder.context, new JobSchedulerDelegate(), AlarmScheduler.getInstance(builder.context));

    bitmapCache = new MemoryBitmapCache(builder.context);
    screenInfo = new DefaultScreenInfo(builder.context);
  }

  @Override
  public Logger getLogger()
  {
    return logger;
  }

  @Override
  public PermissionChecker getPermissions()
  {
    return permissions;
  }

  @Override
  public Profile getProfile()
  {
    return profile;
  }

  @Override
  public TimeProvider getTimeProvider()
  {
    return timeProvider;
  }

  @Override
  public Signer getSigner()
  {
    return signer;
  }

  @Override
  public ErrorReporter getAlarmReporter()
  {
    return alarmReporter;
  }

  @Override
  public BitmapCache getBitmapCache()
  {
    return bitmapCache;
  }

  @Override
  public ScreenInfo getScreenInfo()
  {
    return screenInfo;
  }

  @Override
  public ConfigProvider getConfigProvider()
  {
    return configProvider;
  }

  public static class Builder
  {

    boolean debugMode;
    CoreListener listener;
    Map<String, Serializable> extras;
    ConfigSnapshot config;
    Context context;

    public Builder setConfig(ConfigSnapshot config)
    {
      this.config = config;
      return this;
    }

    public Builder setExtras(Map<String, Serializable> extras)
    {
      this.extras = extras;
      return this;
    }

    public Builder setListener(CoreListener listener)
    {
      this.listener = listener;
      return this;
    }

    public Builder setContext(Context context)
    {
      this.context = context;
      return this;
    }

    public Builder setDebugMode(boolean debugMode)
    {
      this.debugMode = debugMode;
      return this;
    }

    public DefaultCoreComponent build()
    {
      // Config and context are checked with Validator.notNull before construction, because the
      // constructor passes the context to most services and the config to the logger.
      Validator.notNull(config, "Error Config");
      Validator.notNull(context, "Context");

      // A missing extras map becomes an empty HashMap, so the constructor's loop can iterate
      // without a null check.
      if (extras == null)
      {
        extras = new HashMap<>();
      }

      return new DefaultCoreComponent(this);
    }
  }
}
