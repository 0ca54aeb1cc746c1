/*
 * Defines the location SDK's start-up as a graph of InitStage objects, each created with the
 * stages it depends on. The static fields are built in order, so every create call receives stages
 * that already exist, and allStages lists all seven. The main stage sets up the context, logging,
 * the authentication key and the SdkComponents that later stages look up. Configuration, error
 * upload, analytics, location, geofencing and the final sdk stage then start their parts. Every
 * stage other than sdkStage is enabled only while sdkStage is.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.SdkStage;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.ActivityLifecycleObserver;
import com.nornera.android.core.network.DefaultCoreComponent;
import com.nornera.android.core.network.SdkVersionPrefs;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.InLoco;
import com.nornera.android.location.InLocoOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogCategory {

    private static final String LOG_TAG = LogTags.getTag(LogCategory.class);

    /**
     * Created with no dependencies; every other stage lists it.
     */
    public static final InitStage mainStage = createMainStage();

    public static final InitStage configStage = createConfigStage(mainStage);

    public static final InitStage errorStage = createErrorStage(mainStage, configStage);

    public static final InitStage analyticsStage = createAnalyticsStage(mainStage, configStage);

    public static final InitStage locationStage =
            createLocationStage(mainStage, configStage, errorStage, analyticsStage);

    public static final InitStage geofenceStage =
            createGeofenceStage(mainStage, locationStage, errorStage);

    /**
     * Depends on every other stage.
     */
    public static final InitStage sdkStage =
            createSdkStage(mainStage, configStage, errorStage, analyticsStage, locationStage,
                    geofenceStage);

    /**
     * Copied into an ArrayList, so the list is resizable, unlike the fixed-size Arrays.asList
     * view.
     */
    public static final List<InitStage> allStages = new ArrayList<>(
            Arrays.asList(
                    mainStage,
                    configStage,
                    errorStage,
                    analyticsStage,
                    locationStage,
                    geofenceStage,
                    sdkStage
            )
    );

    /**
     * onPreRun sets up the SDK and onRun registers the crash handler; onError here also disables
     * sdkStage.
     */
    private static InitStage createMainStage(InitStage... dependencies) {

        return new InitStage("Location - Main", dependencies) {

            @Override
            protected void onPreRun(Context context, Object params) {
                perform(context, (InLocoOptions) params);
            }

            @Override
            protected void onRun(Context context, Object params) {
                registerCrashHandler(context, (InLocoOptions) params);
            }

            protected void perform(Context context, InLocoOptions params) {

                CoreContext.setContext(context);

                // Logging is switched on or off before the first DevLogger message below.
                SdkConfig.setLogEnabled(params.isLogEnabled());

                DevLogger.i(context, "Geotrack 4.3.16 is running");

                if (params.isUserPrivacyConsentRequired() && !InLoco.hasGivenPrivacyConsent(context)) {
                    DevLogger.i(context, "Running with limitations because user privacy consent is required but no consent has been given yet");
                }

                // Replaces any existing AuthenticationProvider instance, so later getInstance
                // calls, such as the geofence stage's client-id check, return this keyed one.
                AuthenticationProvider.initWithKey(context, params.getLocationKey());

                SdkVersionPrefs.setSdkVersion(context, 40316);

                PermissionChecker.checkManifest(context);
                PermissionChecker.checkLibraryDependencies();

                // The critical-error settings from this config feed the core component built
                // below.
                LocationSdkConfig sdkConfig = new LocationSdkConfig2(context).toConfig();

                DefaultCoreComponent cc = new DefaultCoreComponent.Builder()
                        .setContext(context)
                        .setConfig(sdkConfig.getCriticalErrorConfig())
                        .setExtras(buildInitParams(params))
                        .setListener(ErrorReportingFragment.createFragmentFactory())
                        .setDebugMode(params.isDevelopmentEnvironment())
                        .build();

                // The components must be set before getTaskSchedulerInstance and every later stage
                // can look them up.
                SdkComponents.setComponents(new LocationComponentsImpl(context, params, cc));

                // The location and sdk stages apply the same tracking check to their own steps.
                if (params.isLocationTrackingEnabled()) {
                    SdkComponents.getTaskSchedulerInstance().schedule();
                }

                // With no registered client, sdkStage is disabled, which through
                // InitStage.isEnabled disables every other stage too; the main log level is
                // switched off as well.
                if (!PermissionChecker.isClientRegistered(CoreContext.getContext())) {
                    DevLogger.e(
                            "Error: InLoco.init called without any id or secret");
                    sdkStage.disable();
                    SdkConfig.LogLevels.mainStage.disable();
                }

            }

            protected void registerCrashHandler(Context context, InLocoOptions params) {

                // Uncaught exceptions reported through this handler go to this stage's onError and
                // so disable the SDK.
                ActivityLifecycleObserver.getInstance().register(context,
                        new Thread.UncaughtExceptionHandler() {

                            @Override
                            public void uncaughtException(Thread thread, Throwable ex) {
                                onError(ex);
                            }

                        });

            }

            @Override
            protected void onError(Throwable throwable) {
                // The inherited onError logs the error against sdkStage before both are disabled
                // here.
                super.onError(throwable);
                sdkStage.disable();
                SdkConfig.LogLevels.mainStage.disable();
            }

        };

    }

    private static InitStage createConfigStage(InitStage... dependencies) {

        return new InitStage("Location - Configurable Models", dependencies) {

            @Override
            protected void onRun(Context context, Object params) {
                perform(context, (InLocoOptions) params);
            }

            protected void perform(Context context, InLocoOptions params) {

                // Fetches the remote configuration with a null argument; by then the main stage
                // has set the components.
                SdkComponents.getLocationSettingsInstance().fetchConfig(null);

            }

        };

    }

    private static InitStage createErrorStage(InitStage... dependencies) {

        return new InitStage("Location - Error Upload", dependencies) {

            @Override
            protected void onRun(Context context, Object params) {
                perform(context, (InLocoOptions) params);
            }

            protected void perform(Context context, InLocoOptions params) {

                // The error-upload log level is initialized before the logger is started.
                SdkConfig.LogLevels.errorUploadStage.initialize(context, null);
                SdkComponents.getLogger().start();

            }

        };

    }

    private static InitStage createAnalyticsStage(InitStage... dependencies) {

        return new InitStage("Location - Analytics", dependencies) {

            @Override
            protected void onRun(Context context, Object params) {
                perform(context, (InLocoOptions) params);
            }

            protected void perform(Context context, InLocoOptions params) {

                // The tracker starts before the session manager and the privacy refresh.
                SdkComponents.getTrackerInstance().start();

                // Uncaught exceptions from the session manager are logged under this stage's name
                // and attributed to analyticsStage.
                SdkComponents.getSessionManagerInstance().start(new Thread.UncaughtExceptionHandler() {

                    @Override
                    public void uncaughtException(Thread t, Throwable ex) {
                        SdkComponents.getLogger().logError(getName(), ex, analyticsStage);
                    }
                });

                SdkComponents.getPrivacyEventTrackerInstance().refreshPrivacyEvent();

            }
        };
    }

    private static InitStage createLocationStage(InitStage... dependencies) {

        return new InitStage("Location - Location", dependencies) {

            @Override
            protected void onRun(Context context, Object params) {
                perform(context, (InLocoOptions) params);
            }

            protected void perform(Context context, InLocoOptions params) {

                // When tracking is disabled this stage does nothing.
                if (params.isLocationTrackingEnabled()) {
                    SdkComponents.getRequesterInstance().scheduleLocationAlarm();
                }

            }

        };

    }

    private static InitStage createGeofenceStage(InitStage... dependencies) {

        return new InitStage("Location - Geofencing", dependencies) {

            @Override
            protected void onRun(Context context, Object params) {
                perform(context, (InLocoOptions) params);
            }

            protected void perform(Context context, InLocoOptions params) {
                // Geofencing starts only when the authentication instance passes
                // Validator.clientId and tracking is enabled.
                if (Validator.clientId(AuthenticationProvider.getInstance(CoreContext.getContext()))) {
                    if (params.isLocationTrackingEnabled()) {
                        SdkComponents.getGeofenceApiInstance().start();
                    }
                }
            }

        };

    }

    private static InitStage createSdkStage(InitStage... dependencies) {

        return new InitStage("Location - Sdk", dependencies) {

            @Override
            protected void onRun(Context context, Object params) {
                perform(context, (InLocoOptions) params);
            }

            protected void perform(Context context, InLocoOptions params) {

                // The early and late log levels are initialized first; the main log level is
                // initialized only at the end, after the location step.
                SdkConfig.LogLevels.earlyStage.initialize(context, null);
                SdkConfig.LogLevels.lateStage.initialize(context, null);

                if (params.isLocationTrackingEnabled()) {

                    SdkComponents.getRequesterInstance().refreshLocation();

                } else if (!params.isLocationTrackingEnabled()) {
                    // Without tracking, only a hint is logged.
                    DevLogger.i(
                            context,
                            "In order to have location updates, enable Background Location Tracking"
                    );
                }

                SdkConfig.LogLevels.mainStage.initialize(context, null);

            }

        };

    }

    /**
     * Builds the extras for the core component: the location key under both "app_id" and
     * "location_app_id" when present, and "dev" always. With a null key the map holds only "dev".
     */
    private static Map<String, Serializable> buildInitParams(InLocoOptions params) {
        Map<String, Serializable> initParams = new HashMap<>();
        String locationKey = params.getLocationKey();
        if (locationKey != null) {
            initParams.put("app_id", locationKey);
            initParams.put("location_app_id", locationKey);
        }
        initParams.put("dev", params.isDevelopmentEnvironment());
        return initParams;
    }

    /**
     * Base for every stage here: binds SdkStage to InLocoOptions and adds the sdkStage gate and
     * error logging.
     */
    public static class InitStage extends SdkStage<InLocoOptions>
            implements Thread.UncaughtExceptionHandler {

        public InitStage(String title, InitStage... dependencies) {
            super(title, dependencies);
        }

        public void initialize(Context context) {
            // Loads the options from InLocoOptions.getInstance instead of taking them from the
            // caller.
            super.initialize(context, InLocoOptions.getInstance(context));
        }

        @Override
        public boolean isEnabled() {
            // sdkStage checks only its own flag, while any other stage also needs sdkStage
            // enabled. For example, with sdkStage disabled, geofenceStage reports false even if
            // its own flag is set.
            return equals(sdkStage) ? super.isEnabled() : super.isEnabled() && sdkStage.isEnabled();
        }

        @Override
        protected void onError(Throwable throwable) {
            super.onError(throwable);
            // Errors are logged against sdkStage, while uncaughtException below logs against the
            // stage itself.
            SdkComponents.getLogger().logError(LOG_TAG, throwable, sdkStage);
        }

        @Override
        public void uncaughtException(Thread t, Throwable ex) {
            SdkComponents.getLogger().logError(getName(), ex, this);
        }

    }

}
