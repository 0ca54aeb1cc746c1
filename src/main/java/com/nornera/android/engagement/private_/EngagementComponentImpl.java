package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.network.ConfigProvider;
import com.nornera.android.core.network.CoreComponent;
import com.nornera.android.core.network.DateUtils;
import com.nornera.android.core.network.ErrorReporter;
import com.nornera.android.core.network.NetworkUtils;
import com.nornera.android.core.network.Signer;
import com.nornera.android.core.network.TimeProvider;
import com.nornera.android.core.profile.ProfileRequest;
import com.nornera.android.core.util.ScreenInfo;
import com.nornera.android.engagement.InLocoEngagementOptions;
import com.nornera.android.engagement.InLocoEngagementReceiver;

public final class EngagementComponentImpl implements EngagementComponent {

    private final CoreComponent coreComponent;
    private final ApiValidator stateStore;
    private final AuthenticationManager storage;
    private final EngageState deviceStatus;
    private final RequestApi sessionStore;
    private final EngageConfigSource deliveryStore;
    private final EngagementApi collector;
    private final PushController notificationStore;
    private final PushNotifier messageStore;
    private final RequirementsDiagnostics diagnostics;

    /**
     * Builds the whole engagement object graph; the order matters because later builders take
     * earlier objects as inputs.
     */
    public EngagementComponentImpl(Context context,
                                   InLocoEngagementOptions options, CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
        Logger logger = coreComponent.getLogger();
        ScreenInfo appInfo = coreComponent.getScreenInfo();
        TimeProvider storage = coreComponent.getTimeProvider();
        Signer signer = coreComponent.getSigner();
        ErrorReporter batterySentry = coreComponent.getAlarmReporter();
        ConfigProvider configProvider = coreComponent.getConfigProvider();
        // The profile is named after the application id from the options.
        ProfileRequest profile = new ProfileRequest
            .Builder()
            .setContext(context)
            .setProfileName(options.getApplicationId())
            .setTimeProvider(storage)
            .setScreenInfo(appInfo)
            .setConfigProvider(configProvider)
            .build();
        stateStore = new DefaultApiValidator();
        DateUtils dateUtils = new DateUtils();
        NetworkUtils networkUtils = new NetworkUtils(context);
        // Notification intents are aimed at InLocoEngagementReceiver, which handles the click
        // action.
        NotificationIntentFactory notification =
            new NotificationIntentFactory(InLocoEngagementReceiver.class);
        NotificationPresenter notificationPresenter =
            new NotificationPresenter(context, notification);
        PushAlarmHelper pushAlarmHelper = new PushAlarmHelper(context, batterySentry);
        this.storage = new DefaultAuthenticationManager(context);
        deviceStatus = new RegisterDeviceStoreImpl(context);
        sessionStore = new EngageApiClient.Builder()
            .setContext(context)
            .setEnabledGate(networkUtils)
            .setDeviceInfo(dateUtils)
            .setRequestInterceptor(signer)
            .setLogger(logger)
            .setProfileProvider(profile)
            .build();
        // The config manager fetches remote config through the session store, so the session store
        // must be built first.
        deliveryStore = new EngageConfigManager.EngageConfigManagerBuilder()
            .setContext(context)
            .setLogger(logger)
            .setTimeoutStore(storage)
            .setDataStore(signer)
            .setRemoteSource(this.sessionStore)
            .setPrivacyManager(configProvider)
            .build();
        collector = new EngageAnalyticsTracker.EngageAnalyticsTrackerBuilder()
            .setContext(context)
            .setLogger(logger)
            .setProfileProvider(profile)
            .setConfigProvider(this.deliveryStore)
            .setDataStore(signer)
            .setPrivacyManager(configProvider)
            .build();
        // The push controller needs the session store, validator, authentication manager, device
        // registry and analytics tracker, all built above.
        notificationStore = new DefaultPushController.PushControllerBuilder()
            .setContext(context)
            .setRequestApi(this.sessionStore)
            .setApiValidator(this.stateStore)
            .setErrorNotifier(logger)
            .setAuthenticationManager(this.storage)
            .setDeviceRegistry(this.deviceStatus)
            .setAnalyticsManager(this.collector)
            .setPushAlarmHelper(pushAlarmHelper)
            .setUserParamsProvider(profile)
            .setPrivacyManager(configProvider)
            .setTimeProvider(storage)
            .build();
        NotificationImageLoader imageLoader = new NotificationImageLoader(this.sessionStore,
            this.collector);
        // Built last, since it needs the push controller.
        messageStore = new DefaultPushNotifier.PushNotifierBuilder()
            .setPresenter(notificationPresenter)
            .setResourcesLoader(imageLoader)
            .setPushController(notificationStore)
            .setErrorNotifier(logger)
            .build();

        // Opt-out flags are applied only after every component exists; the false argument is
        // passed through as given.
        configProvider.setLocalOptOut(!options.hasGivenPrivacyConsent(), false);
        configProvider.setRemoteOptOut(this.deliveryStore.isOptOut(), false);
        configProvider.setConsentRequired(options.isUserPrivacyConsentRequired());
        // Event dispatching follows the enabled flag of the stored config.
        signer.setEnabled(this.deliveryStore.getConfig().isEnabled());

        // The checker reads the push provider and user from the device state.
        RequirementsChecker checker = new RequirementsChecker(context, deviceStatus);
        DiagnosticTableBuilder tableBuilder = new DiagnosticTableBuilder();
        diagnostics = new RequirementsDiagnostics(context, checker, tableBuilder);
    }

    @Override
    public CoreComponent getCoreComponent() {
        return coreComponent;
    }

    @Override
    public RequestApi getSessionStore() {
        return this.sessionStore;
    }

    @Override
    public AuthenticationManager getStorage() {
        return this.storage;
    }

    @Override
    public ApiValidator getStateStore() {
        return this.stateStore;
    }

    @Override
    public EngageConfigSource getDeliveryStore() {
        return this.deliveryStore;
    }

    @Override
    public PushController getNotificationStore() {
        return this.notificationStore;
    }

    @Override
    public PushNotifier getCollector() {
        return messageStore;
    }

    @Override
    public EngageState getMessageStore() {
        return this.deviceStatus;
    }

    @Override
    public EngagementApi getDeviceStatus() {
        return collector;
    }

    @Override
    public RequirementsDiagnostics getDiagnostics()
    {
        return diagnostics;
    }
}
