/*
 * Builds and owns the location module's object graph in one constructor. It pulls shared services
 * from the core component and wires them into new instances. Construction order matters: the
 * location API feeds the settings, and the settings feed the tracker. The tracker and settings
 * then feed the session manager, status manager and privacy tracker. The constructor registers a
 * consent listener and ends by pushing opt-out, consent and signing state into the config provider
 * and signer. After that the object only returns the stored instances through its getters.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.network.ConfigProvider;
import com.nornera.android.core.network.ConsentListener;
import com.nornera.android.core.network.CoreComponent;
import com.nornera.android.core.network.ErrorReporter;
import com.nornera.android.core.network.Signer;
import com.nornera.android.core.network.TimeProvider;
import com.nornera.android.core.profile.Profile;
import com.nornera.android.core.util.ScreenInfo;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.LocationApi;
import com.nornera.android.location.LocationApiFactory;
import com.nornera.android.location.geofencing.GeofenceApi;
import com.nornera.android.location.geofencing.GeofenceApiImpl;

public final class LocationComponentsImpl implements LocationComponents
{

    private LocationTracker tracker;

    private LocationSettings locationSettings;

    private ActivityDetector activityDetector;

    private LocationProvider providerManager;

    private LocationApi locationApi;

    private GeofenceApi geofenceApi;

    private LocationRequester requester;

    private TaskScheduler taskScheduler;

    private CoreComponent config;

    private SessionManager sessionManager;

    private DataCollectionStatusManager dataCollectionStatusManager;

    private PrivacyEventTracker privacyEventTracker;

    private PermissionChecker permissionChecker;

    public LocationComponentsImpl(Context context, InLocoOptions options, CoreComponent coreConfig)
    {

        // Kept so that getCoreConfig returns the same core component the parts were built from.
        this.config = coreConfig;

        Logger logger = coreConfig.getLogger();
        TimeProvider timeProvider = coreConfig.getTimeProvider();
        Signer signer = coreConfig.getSigner();
        Profile profile = coreConfig.getProfile();
        com.nornera.android.core.permissions.PermissionChecker permissions = coreConfig.getPermissions();
        ErrorReporter errorReporter = coreConfig.getAlarmReporter();
        ScreenInfo screenInfo = coreConfig.getScreenInfo();
        ConfigProvider configProvider = coreConfig.getConfigProvider();

        // One ProfileProvider, keyed by the options' location key, is passed to both the location
        // API and the tracker.
        ProfileProvider profileProvider = new ProfileProvider.Builder()
                .setContext(context)
                .setKey(options.getLocationKey())
                .setTimeProvider(timeProvider)
                .setScreenInfo(screenInfo)
                .setConsent(configProvider)
                .build();

        PrefsStateProvider prefsStateProvider = new PrefsStateProvider(context);

        AppActionMonitor appActionMonitor = new AppActionMonitor();
        // This single database instance goes to both the tracker and the session manager.
        UserSessionDatabase userSessionDatabase = new UserSessionDatabase(context);

        // locationApi must exist before locationSettings, which receives it.
        locationApi = new LocationApiFactory.Builder()
                .setContext(context)
                .setSigner(signer)
                .setLogger(logger)
                .setProfileProvider(profileProvider)
                .build();

        // locationSettings is built before tracker and sessionManager, which both take it.
        locationSettings = new LocationConfigManager.LocationConfigManagerBuilder()
                .setContext(context)
                .setLogger(logger)
                .setTimeProvider(timeProvider)
                .setSigner(signer)
                .setLocationApi(locationApi)
                .setConfigProvider(configProvider)
                .build();

        tracker = new LocationEventLogger.Builder()
                .setContext(context)
                .setLocationSettings(locationSettings)
                .setLogger(logger)
                .setTimeProvider(timeProvider)
                .setSigner(signer)
                .setProfileManager(profile)
                .setProfileProvider(profileProvider)
                .setPrefsStateProvider(prefsStateProvider)
                .setUserSessionDatabase(userSessionDatabase)
                .setConfigProvider(configProvider)
                .build();

        // sessionManager depends on tracker, so it comes after it.
        sessionManager = new UserSessionManager.Builder()
                .setContext(context)
                .setAppActionMonitor(appActionMonitor)
                .setEventManager(tracker)
                .setTimeProvider(timeProvider)
                .setLocationSettings(locationSettings)
                .setUserSessionDatabase(userSessionDatabase)
                .setScreenSessionsEnabled(options.isScreenTrackingEnabled())
                .build();

        // These three take only the context and depend on no other part built here.
        activityDetector = new WifiDataSource(context);
        providerManager = new SystemLocationProvider(context);
        geofenceApi = new GeofenceApiImpl(context);

        // Its constructor starts a worker thread, so each LocationComponentsImpl built starts one.
        requester = new LocationUpdateReceiver(context, logger, permissions);

        taskScheduler = new PeriodicTaskScheduler(context, errorReporter);

        // The status manager and privacy tracker take tracker and locationSettings, so they follow them.
        dataCollectionStatusManager = new DataCollectionStatusManager(context, tracker, locationSettings);
        // Each change of the data collection status (consent, remote opt-out) is reported.
        configProvider.addListener(new ConsentListener()
        {
            @Override
            public void onConsentChanged(boolean enabled)
            {
                // Uses the options captured from the constructor argument, so every later consent
                // change is evaluated against the options given at construction.
                dataCollectionStatusManager.updateStatus(options);
            }
        });

        privacyEventTracker = new PrivacyEventTracker(configProvider, tracker, timeProvider);
        permissionChecker = new PermissionChecker(context);

        // Local opt-out is true exactly when the options report that no privacy consent was given.
        configProvider.setLocalOptOut(!options.hasGivenPrivacyConsent(), false);
        // Runs after locationSettings exists, since tracking state and signature settings are read
        // from it.
        configProvider.setRemoteOptOut(locationSettings.isOptedOut(), false);
        // The consent-required flag comes straight from the options.
        configProvider.setConsentRequired(options.isUserPrivacyConsentRequired());
        // Signing is switched on or off from the locationSettings.
        signer.setEnabled(locationSettings.getLocationAnalyticsConfig().isRequestSigningEnabled());
    }

    @Override
    public CoreComponent getCoreConfig()
    {
        return config;
    }

    @Override
    public LocationTracker getTracker()
    {
        return tracker;
    }

    @Override
    public LocationSettings getLocationSettings()
    {
        return locationSettings;
    }

    @Override
    public ActivityDetector getActivityDetector()
    {
        return activityDetector;
    }

    @Override
    public LocationProvider getProviderManager()
    {
        return providerManager;
    }

    @Override
    public LocationApi getLocationApi()
    {
        return locationApi;
    }

    @Override
    public GeofenceApi getGeofenceApi()
    {
        return geofenceApi;
    }

    @Override
    public LocationRequester getLocationRequester()
    {
        return requester;
    }

    @Override
    public TaskScheduler getTaskScheduler()
    {
        return taskScheduler;
    }

    @Override
    public SessionManager getSessionManager()
    {
        return sessionManager;
    }

    @Override
    public DataCollectionStatusManager getDataCollectionStatusManager()
    {
        return dataCollectionStatusManager;
    }

    @Override
    public PrivacyEventTracker getPrivacyEventTracker()
    {
        return privacyEventTracker;
    }

    @Override
    public PermissionChecker getPermissionChecker()
    {
        return permissionChecker;
    }
}
