/*
 * Defines the SDK's start-up stages as static singletons linked by dependencies. Java initializes
 * the static fields in the order they are written, and each factory receives only stages created
 * above it. Main has no dependencies, three stages depend on main, and the SDK stage depends on
 * all four, so moving a declaration would pass null as a dependency. Every stage's isEnabled also
 * requires sdkStage to be enabled, so disabling sdkStage switches off the whole set. Main
 * registers the engagement component with ServiceLocator, and the later stages reach their
 * services through that lookup.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.SdkStage;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.DefaultCoreComponent;
import com.nornera.android.core.network.SdkVersionPrefs;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.Validator;
import com.nornera.android.engagement.InLocoEngagementOptions;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.InLocoPrivate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Definitions and initializations of Engage SDK stages
 */
@SuppressWarnings("WeakerAccess")
public final class EngageStages
{

  private static final String TAG = LogTags.getTag(EngageStages.class);

  /**
   * The main stage
   */
  public static final EngageStage mainStage = createMainStage();
  /**
   * The configurable models stage
   */
  public static final EngageStage configurableModelsStage = createConfigurableModelsStage(mainStage);
  /**
   * The error upload stage
   */
  public static final EngageStage errorUploadStage = createErrorUploadStage(mainStage);
  /**
   * The engage analytics stage
   */
  public static final EngageStage analyticsStage = createAnalyticsStage(mainStage, configurableModelsStage);
  /**
   * The sdk initialization stage
   */
  public static final EngageStage sdkStage = createSdkStage(mainStage, configurableModelsStage,
      errorUploadStage, analyticsStage);
  /**
   * A mutable copy of the five stages, in declaration order.
   */
  public static final List<EngageStage> allStages = new ArrayList<>(Arrays.asList(mainStage, configurableModelsStage,
      errorUploadStage, analyticsStage, sdkStage));

  /**
   * Basic class definition for the app stages
   */
  public static class EngageStage extends SdkStage<InLocoEngagementOptions>
      implements Thread.UncaughtExceptionHandler
  {
    EngageStage(String name, EngageStage... dependencies)
    {
      super(name, dependencies);
    }

    /**
     * The stage reached through the static field is the one that reads only its own flag; every
     * other stage ANDs its flag with the SDK stage's flag.
     */
    @Override
    public boolean isEnabled()
    {
      // Every other stage also depends on the sdk stage being enabled
      if(this.equals(sdkStage))
      {
        return super.isEnabled();
      }
      return super.isEnabled() && sdkStage.isEnabled();
    }

    /**
     * Errors from every stage are logged under this class's tag and charged to sdkStage, not to
     * the failing stage.
     */
    @Override
    protected void onError(Throwable e)
    {
      super.onError(e);
      ServiceLocator.getLogger()
          .logError(TAG, e, sdkStage);
    }

    /**
     * An uncaught thread exception is logged under the stage's own name and against this stage.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
      ServiceLocator.getLogger()
          .logError(getName(), ex, this);
    }
  }

  /**
   * Main stage: init is wired to onPreRun and postInit to onRun, and a failure in either turns the
   * SDK off.
   */
  private static EngageStage createMainStage(EngageStage... dependencies)
  {
    return new EngageStage("Engage - Main", dependencies)
    {
      @Override
      protected void onPreRun(Context context, Object args)
      {
        // The args must be InLocoEngagementOptions; anything else fails the cast with
        // ClassCastException.
        init(context, (InLocoEngagementOptions) args);
      }

      @Override
      protected void onRun(Context context, Object args)
      {
        postInit(context, (InLocoEngagementOptions) args);
      }

      protected void init(Context context, InLocoEngagementOptions args)
      {
        InLocoEngagementOptions options = args;
        SdkConfig.setLogEnabled(true);
        DevLogger.i(context, "Acme SDK 4.3.16 is running");
        SdkVersionPrefs.setSdkVersion(context, 40316);

        // The stored engage configuration supplies the critical-error config for the core
        // component, and the options supply identifiers and the debug flag.
        EngageSdkConfig engageSdkConfig = new EngageSdkConfigStore(context).buildEngageSdkConfig();
        DefaultCoreComponent coreComponent = new DefaultCoreComponent.Builder()
            .setContext(context)
            .setConfig(engageSdkConfig.getCriticalErrorConfig())
            .setExtras(buildIdentifiers(options))
            .setListener(EngagementErrorHandler.createFragmentFactory())
            .setDebugMode(options.isDevelopmentEnvironment())
            .build();
        EngagementComponentImpl engagementComponent = new EngagementComponentImpl(context, options, coreComponent);

        // Registration comes before the ServiceLocator lookups below and in the later stages,
        // which depend on this component.
        ServiceLocator.register(engagementComponent);

        // A missing or empty application id disables sdkStage and with it every stage. The method
        // still goes on, so the authentication id is set to that empty value.
        if (Validator.isNullOrEmpty(options.getApplicationId()))
        {
          DevLogger.e("Error: InLocoEngagement.init(...) called without id or secret. " +
              "You must call InLocoEngagement.init with your credentials before trying to show Ads");
          sdkStage.disable();
          SdkConfig.LogLevels.mainStage.disable();
        }

        ServiceLocator.getAuthenticationManager()
            .setAuthenticationId(options.getApplicationId());
      }

      protected void postInit(Context context, InLocoEngagementOptions args)
      {
        InLocoEngagementOptions options = args;

        String oldEngageLogDbFile = "NorneRaEngageEventsLogs";
        // deleteDatabase returns false when no database has this name, so this step is harmless on
        // a fresh install.
        context.deleteDatabase(oldEngageLogDbFile);
        ServiceLocator.getPushController()
            .refreshWithCallback(null);
        ServiceLocator.getDeviceRegistry()
            .reset();
        DevLogger.i("Device advertising Id: " + Device.getAdOrDeviceId(context));

        // Diagnostics start only when the options enable logging.
        if (options.isLogEnabled())
        {
          ServiceLocator.getDiagnostics()
              .start();
        }
      }

      @Override
      protected void onError(Throwable error)
      {
        super.onError(error);
        // A main-stage failure disables sdkStage, and through isEnabled every other stage too.
        sdkStage.disable();
        SdkConfig.LogLevels.mainStage.disable();
      }
    };
  }

  /**
   * A null application id gives an empty map. Otherwise the same id goes under two keys, so "abc"
   * yields app_id=abc and engage_app_id=abc. An empty string is still added.
   */
  private static Map<String, Serializable> buildIdentifiers(InLocoEngagementOptions options)
  {
    Map<String, Serializable> identifiers = new HashMap<>();

    String applicationId = options.getApplicationId();
    if (applicationId != null)
    {
      identifiers.put("app_id", applicationId);
      identifiers.put("engage_app_id", applicationId);
    }

    return identifiers;
  }

  /**
   * SDK stage: it does work only when the API validator reports the location module as available,
   * and otherwise returns after setting up its log level.
   */
  private static EngageStage createSdkStage(EngageStage... dependencies)
  {
    return new EngageStage("Engage - SDK", dependencies)
    {
      @Override
      protected void onRun(Context context, Object args)
      {
        initSdk(context, (InLocoEngagementOptions) args);
      }

      protected void initSdk(Context context, InLocoEngagementOptions args)
      {
        InLocoEngagementOptions options = args;
        SdkConfig.LogLevels.sdkStage.initialize(context, null);
        if (ServiceLocator.getApiValidator()
            .isLocationSdkAvailable())
        {
          InLocoOptions locationOptions = InLocoOptions.getInstance(context);

          locationOptions.setLocationKey(options.getApplicationId());
          // Development device ids are passed on only in the development environment and cleared
          // with null otherwise.
          locationOptions.setDevelopmentDevices(options.isDevelopmentEnvironment() ?
              Device.getDevelopmentDeviceId(context) : null);
          locationOptions.setLocationTrackingEnabled(options.isLocationTrackingEnabled());

          locationOptions.setGeneralCacheSize(options.getCacheSize());

          locationOptions.setLogEnabled(options.isLogEnabled());

          locationOptions.setScreenTrackingEnabled(options.isScreenTrackingEnabled());
          locationOptions.givePrivacyConsent(options.hasGivenPrivacyConsent());
          locationOptions.setRequiresUserPrivacyConsent(options.isUserPrivacyConsentRequired());
          locationOptions.setForegroundServiceEnabled(options.isForegroundServiceEnabled());

          // Configurable models are initialized before location, and both use the global
          // CoreContext rather than the stage's context argument.
          InLocoPrivate.initConfigurableModels(CoreContext.getContext());
          InLocoPrivate.initLocation(CoreContext.getContext());

          // A location refresh is requested only when location tracking is enabled.
          if (options.isLocationTrackingEnabled())
          {
            InLocoPrivate.requestLocalizationRefresh(CoreContext.getContext());
          }

          // The diagnostics hint is logged only outside the development environment, showing this
          // device's development id.
          if (!options.isDevelopmentEnvironment())
          {
            DevLogger.i(String.format("To enable SDK diagnostics in this device, call InLocoEngagementOptions.setDevelopmentDevices(\"%s\");", Device.getDevelopmentDeviceId(CoreContext.getContext())));
          }
        }
      }
    };
  }

  /**
   * Error upload stage: it flushes the shared logger, then initializes this stage's log level.
   */
  private static EngageStage createErrorUploadStage(EngageStage... dependencies)
  {
    return new EngageStage("Engage - Error Upload", dependencies)
    {
      @Override
      protected void onRun(Context context, Object args)
      {
        uploadErrors(context, (InLocoEngagementOptions) args);
      }

      protected void uploadErrors(Context context, InLocoEngagementOptions args)
      {
        ServiceLocator.getLogger().flush();
        SdkConfig.LogLevels.errorUploadStage.initialize(context, null);
      }
    };
  }

  /**
   * Analytics stage: it starts the registered analytics manager and ignores its arguments.
   */
  private static EngageStage createAnalyticsStage(EngageStage... dependencies)
  {
    return new EngageStage("Engage - Engagement Analytics", dependencies)
    {
      @Override
      protected void onRun(Context context, Object args)
      {
        trackAnalytics(context, (InLocoEngagementOptions) args);
      }

      protected void trackAnalytics(Context context, InLocoEngagementOptions args)
      {
        ServiceLocator.getAnalyticsManager().start();
      }
    };
  }

  /**
   * Configurable models stage: it asks the registered config source to fetch config with a null
   * callback.
   */
  private static EngageStage createConfigurableModelsStage(EngageStage... dependencies)
  {
    return new EngageStage("Engage - Configurable Models", dependencies)
    {
      @Override
      protected void onRun(Context context, Object args)
      {
        initConfigurableModels(context, (InLocoEngagementOptions) args);
      }

      protected void initConfigurableModels(Context context, InLocoEngagementOptions args)
      {
        ServiceLocator.getConfigSource().fetchConfig(null);
      }
    };
  }

}
