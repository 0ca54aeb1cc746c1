/*
 * Builds the whole engagement object graph once, in the constructor, from the application options
 * and the shared core component. It then exposes each finished service through the
 * EngagementComponent getters, which always return the same instances. Construction order matters:
 * the request API feeds the config manager, the config source feeds the analytics tracker, and the
 * push controller and notifier are wired from pieces built before them. After wiring, it copies
 * privacy consent, remote opt-out and the config's enabled flag into the core config provider and
 * the signer, and last of all it sets up requirements diagnostics.
 */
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
    private final ApiValidator apiValidator;
    private final AuthenticationManager authenticationManager;
    private final EngageState deviceRegistry;
    private final RequestApi requestApi;
    private final EngageConfigSource configSource;
    private final EngagementApi analyticsManager;
    private final PushController pushController;
    private final PushNotifier pushNotifier;
    private final RequirementsDiagnostics diagnostics;

    /**
     * Every collaborator is created here and kept in final fields, so nothing is rebuilt later; an
     * exception from any builder aborts construction of the whole component.
     */
    public EngagementComponentImpl(Context context,
                                   InLocoEngagementOptions options, CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
        Logger logger = coreComponent.getLogger();
        ScreenInfo screenInfo = coreComponent.getScreenInfo();
        TimeProvider timeProvider = coreComponent.getTimeProvider();
        Signer signer = coreComponent.getSigner();
        ErrorReporter alarmScheduler = coreComponent.getAlarmReporter();
        ConfigProvider configProvider = coreComponent.getConfigProvider();
        // One profile request, keyed by the application id from the options, is shared by the
        // request API, the analytics tracker and the push controller.
        ProfileRequest profile = new ProfileRequest
            .Builder()
            .setContext(context)
            .setProfileName(options.getApplicationId())
            .setTimeProvider(timeProvider)
            .setScreenInfo(screenInfo)
            .setConfigProvider(configProvider)
            .build();
        apiValidator = new DefaultApiValidator();
        DateUtils dateUtils = new DateUtils();
        NetworkUtils networkUtils = new NetworkUtils(context);
        // The intent factory is bound to InLocoEngagementReceiver, the receiver that handles the
        // notification-click action.
        NotificationIntentFactory intentFactory =
            new NotificationIntentFactory(InLocoEngagementReceiver.class);
        NotificationPresenter notificationPresenter =
            new NotificationPresenter(context, intentFactory);
        // Wraps the core alarm reporter and is used only by the push controller below.
        PushAlarmHelper pushAlarmHelper = new PushAlarmHelper(context, alarmScheduler);
        this.authenticationManager = new DefaultAuthenticationManager(context);
        deviceRegistry = new RegisterDeviceStoreImpl(context);
        requestApi = new EngageApiClient.Builder()
            .setContext(context)
            .setNetworkUtils(networkUtils)
            .setDateUtils(dateUtils)
            .setRequestInterceptor(signer)
            .setLogger(logger)
            .setProfileProvider(profile)
            .build();
        // The config manager fetches remote config through the request API, so the request API
        // must be built first.
        configSource = new EngageConfigManager.EngageConfigManagerBuilder()
            .setContext(context)
            .setLogger(logger)
            .setTimeProvider(timeProvider)
            .setSigner(signer)
            .setRemoteSource(this.requestApi)
            .setPrivacyManager(configProvider)
            .build();
        // The analytics tracker takes the config source just built as its config provider, so it
        // must come after the config manager.
        analyticsManager = new EngageAnalyticsTracker.EngageAnalyticsTrackerBuilder()
            .setContext(context)
            .setLogger(logger)
            .setProfileProvider(profile)
            .setConfigProvider(this.configSource)
            .setSigner(signer)
            .setPrivacyManager(configProvider)
            .build();
        // The push controller needs the request API, validator, authentication manager, device
        // registry and analytics tracker, all built above.
        pushController = new DefaultPushController.PushControllerBuilder()
            .setContext(context)
            .setRequestApi(this.requestApi)
            .setApiValidator(this.apiValidator)
            .setErrorNotifier(logger)
            .setAuthenticationManager(this.authenticationManager)
            .setDeviceRegistry(this.deviceRegistry)
            .setAnalyticsManager(this.analyticsManager)
            .setPushAlarmHelper(pushAlarmHelper)
            .setUserParamsProvider(profile)
            .setPrivacyManager(configProvider)
            .setTimeProvider(timeProvider)
            .build();
        // The image loader depends on the request API and the analytics tracker, so both must
        // exist before it.
        NotificationImageLoader imageLoader = new NotificationImageLoader(this.requestApi,
            this.analyticsManager);
        // The notifier combines the presenter, the image loader and the push controller built
        // above.
        pushNotifier = new DefaultPushNotifier.PushNotifierBuilder()
            .setPresenter(notificationPresenter)
            .setResourcesLoader(imageLoader)
            .setPushController(pushController)
            .setErrorNotifier(logger)
            .build();

        // Local opt-out is the inverse of consent: when consent has not been given, the core
        // config provider is marked as opted out.
        configProvider.setLocalOptOut(!options.hasGivenPrivacyConsent(), false);
        // Remote opt-out and the signer's enabled state come from whatever the config source holds
        // at the moment the component is built.
        configProvider.setRemoteOptOut(this.configSource.isOptOut(), false);
        configProvider.setConsentRequired(options.isUserPrivacyConsentRequired());
        signer.setEnabled(this.configSource.getConfig().isEnabled());

        // The checker reads the push provider and user from the device registry; diagnostics polls
        // this checker and formats its results with the table builder.
        RequirementsChecker checker = new RequirementsChecker(context, deviceRegistry);
        DiagnosticTableBuilder tableBuilder = new DiagnosticTableBuilder();
        diagnostics = new RequirementsDiagnostics(context, checker, tableBuilder);
    }

    @Override
    public CoreComponent getCoreComponent() {
        return coreComponent;
    }

    @Override
    public RequestApi getRequestApi() {
        return this.requestApi;
    }

    @Override
    public AuthenticationManager getAuthenticationManager() {
        return this.authenticationManager;
    }

    @Override
    public ApiValidator getApiValidator() {
        return this.apiValidator;
    }

    @Override
    public EngageConfigSource getConfigSource() {
        return this.configSource;
    }

    @Override
    public PushController getPushController() {
        return this.pushController;
    }

    @Override
    public PushNotifier getPushNotifier() {
        return pushNotifier;
    }

    @Override
    public EngageState getDeviceRegistry() {
        return this.deviceRegistry;
    }

    @Override
    public EngagementApi getAnalyticsManager() {
        return analyticsManager;
    }

    @Override
    public RequirementsDiagnostics getDiagnostics()
    {
        return diagnostics;
    }
}
