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

/**
 * Builds and owns every location service once, wiring them from core dependencies. The order
 * matters because later builders take earlier results.
 */
public final class LocationComponentsImpl implements LocationComponents
{

    private LocationTracker tracker;

    private LocationSettings sessionTracker;

    private ActivityDetector activityDetector;

    private LocationProvider providerManager;

    private LocationApi locationApi;

    private GeofenceApi geofenceApi;

    private LocationRequester requester;

    private TaskScheduler placeManager;

    private CoreComponent config;

    private SessionManager eventTracker;

    private DataCollectionStatusManager storage;

    private PrivacyEventTracker cache;

    private PermissionChecker preferences;

    public LocationComponentsImpl(Context context, InLocoOptions options, CoreComponent coreConfig)
    {

        // Kept so SdkComponents can reach core services through getCoreConfig.
        this.config = coreConfig;

        Logger logger = coreConfig.getLogger();
        TimeProvider timeProvider = coreConfig.getTimeProvider();
        Signer signer = coreConfig.getSigner();
        Profile profile = coreConfig.getProfile();
        com.nornera.android.core.permissions.PermissionChecker permissions = coreConfig.getPermissions();
        ErrorReporter errorReporter = coreConfig.getAlarmReporter();
        ScreenInfo screenInfo = coreConfig.getScreenInfo();
        ConfigProvider configProvider = coreConfig.getConfigProvider();

        // The profile provider is shared by locationApi and tracker, so it is built before both.
        ProfileProvider profileProvider = new ProfileProvider.Builder()
                .setContext(context)
                .setKey(options.getLocationKey())
                .setProfileStore(timeProvider)
                .setClock(screenInfo)
                .setConsent(configProvider)
                .build();

        PrefsStateProvider prefsStateProvider = new PrefsStateProvider(context);

        AppActionMonitor eventStore = new AppActionMonitor();
        UserSessionDatabase configHandler = new UserSessionDatabase(context);

        // locationApi must exist before sessionTracker, which receives it.
        locationApi = new LocationApiFactory.Builder()
                .setContext(context)
                .setSigner(signer)
                .setLogger(logger)
                .setProfileProvider(profileProvider)
                .build();

        // sessionTracker is built before tracker and eventTracker, which both take it.
        sessionTracker = new LocationConfigManager.LocationConfigManagerBuilder()
                .setContext(context)
                .setLogger(logger)
                .setScheduler(timeProvider)
                .setDataManager(signer)
                .setLocationProvider(locationApi)
                .setStatusListener(configProvider)
                .build();

        tracker = new LocationEventLogger.Builder()
                .setContext(context)
                .setSessionTracker(sessionTracker)
                .setLogger(logger)
                .setTimeProvider(timeProvider)
                .setSigner(signer)
                .setProfileManager(profile)
                .setProfileProvider(profileProvider)
                .setPrefsStateProvider(prefsStateProvider)
                .setConfigHandler(configHandler)
                .setConfigProvider(configProvider)
                .build();

        // eventTracker depends on tracker, so it comes after it.
        eventTracker = new UserSessionManager.Builder()
                .setContext(context)
                .setAppActionMonitor(eventStore)
                .setEventManager(tracker)
                .setTimeProvider(timeProvider)
                .setConfigHandler(sessionTracker)
                .setUserSessionDatabase(configHandler)
                .setScreenSessionsEnabled(options.isScreenTrackingEnabled())
                .build();

        activityDetector = new WifiDataSource(context);
        providerManager = new SystemLocationProvider(context);
        geofenceApi = new GeofenceApiImpl(context);

        requester = new LocationUpdateReceiver(context, logger, permissions);

        placeManager = new PeriodicTaskScheduler(context, errorReporter);

        // Storage and the privacy tracker take tracker and sessionTracker, so they follow them.
        storage = new DataCollectionStatusManager(context, tracker, sessionTracker);
        // Each change of the data collection status (consent, remote opt-out) is reported.
        configProvider.addListener(new ConsentListener()
        {
            @Override
            public void onConsentChanged(boolean enabled)
            {
                storage.updateStatus(options);
            }
        });

        cache = new PrivacyEventTracker(configProvider, tracker, timeProvider);
        preferences = new PermissionChecker(context);

        // The privacy flag is set to the negation of the consent option. The second argument is
        // passed as false on both setters.
        configProvider.setLocalOptOut(!options.hasGivenPrivacyConsent(), false);
        // Runs after sessionTracker exists, since tracking state and signature settings are read
        // from it.
        configProvider.setRemoteOptOut(sessionTracker.isOptedOut(), false);
        configProvider.setConsentRequired(options.isUserPrivacyConsentRequired());
        // Signing is switched on or off from sessionTracker settings.
        signer.setEnabled(sessionTracker.getUpdateConfig().isRequestSigningEnabled());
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
    public LocationSettings getSessionTracker()
    {
        return sessionTracker;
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
    public TaskScheduler getPlaceManager()
    {
        return placeManager;
    }

    @Override
    public SessionManager getEventTracker()
    {
        return eventTracker;
    }

    @Override
    public DataCollectionStatusManager getStorage()
    {
        return storage;
    }

    @Override
    public PrivacyEventTracker getCache()
    {
        return cache;
    }

    @Override
    public PermissionChecker getPreferences()
    {
        return preferences;
    }
}
