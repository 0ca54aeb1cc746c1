/*
 * Keeps the device's push registration on the server in step with local state, and reports push
 * lifecycle events. refreshWithCallback runs the validators and builds a RegisterDeviceConfig from
 * the profile, the device registry and the consent state. It sends that config only when it
 * differs from the stored one or the stored one is older than seven days. A success records the
 * new state and cancels the recovery alarm; a failure schedules that alarm. resync, refresh,
 * setPushEnabled and every consent change all go through that one method, while the track methods
 * record analytics and then call the message's tracker URLs.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.network.Callback;
import com.nornera.android.core.network.CommunicationException;
import com.nornera.android.core.network.ConfigProvider;
import com.nornera.android.core.network.ConsentListener;
import com.nornera.android.core.network.ErrorHandler;
import com.nornera.android.core.network.Task;
import com.nornera.android.core.network.ThreadPools;
import com.nornera.android.core.network.ThrowingRunnable;
import com.nornera.android.core.network.TimeProvider;
import com.nornera.android.core.profile.Profile;
import com.nornera.android.core.profile.ProfileRequest;
import com.nornera.android.core.util.Validator;
import com.nornera.android.engagement.request.PushProvider;
import com.nornera.android.engagement.user.EngageUser;

import java.util.concurrent.TimeUnit;

public class DefaultPushController implements PushController
{
  private static final String logTag = LogTags.getTag(PushController.class);
  /**
   * Seven days, 7 × 86,400,000 = 604,800,000 ms, after which an unchanged configuration is sent
   * again anyway.
   */
  @VisibleForTesting
  static final long configValidityMillis = TimeUnit.DAYS.toMillis(7);

  private final RequestApi requestApi;
  private final AuthenticationManager authenticationManager;
  private final ApiValidator apiValidator;
  private final Logger errorNotifier;
  private final EngageState deviceRegistry;
  private final PushAlarmHelper pushAlarmHelper;
  private final EngagementApi analyticsManager;
  private final ProfileRequest userParamsProvider;
  private final TimeProvider timeProvider;
  private final ConfigProvider privacyManager;

  /**
   * Reachable only through PushControllerBuilder.build. Each instance registers its own consent
   * listener, and nothing in this class removes it.
   */
  private DefaultPushController(PushControllerBuilder builder)
  {
    CoreContext.setContext(builder.context);
    this.requestApi = builder.requestApi;
    this.authenticationManager = builder.authenticationManager;
    this.apiValidator = builder.apiValidator;
    this.errorNotifier = builder.errorNotifier;
    this.deviceRegistry = builder.deviceRegistry;
    this.pushAlarmHelper = builder.pushAlarmHelper;
    this.analyticsManager = builder.analyticsManager;
    this.userParamsProvider = builder.userParamsProvider;
    this.timeProvider = builder.timeProvider;
    this.privacyManager = builder.privacyManager;
    // Any consent change, to allowed or not, triggers a full refresh on the background pool so the
    // new consent state reaches the server. Failures are only logged, since no caller waits on
    // this refresh.
    this.privacyManager.addListener(new ConsentListener()
    {
      @Override
      public void onConsentChanged(boolean isAllowed)
      {
        Task.builder()
            .setScheduler(ThreadPools.getBackgroundPool())
            .addStep(new ThrowingRunnable()
            {
              @Override
              public void run()
              {
                refreshWithCallback(null);
              }
            })
            .setOnFailure(new ErrorHandler()
            {
              @Override
              public void handle(Throwable e)
              {
                errorNotifier.logError(logTag, e, EngageStages.mainStage);
              }
            })
            .buildAndStart();
      }
    });
  }

  /**
   * Same as refresh: both run refreshWithCallback with no callback, so the outcome shows only in
   * logs, analytics and the recovery alarm.
   */
  @Override
  public void resync()
  {
    refreshWithCallback(null);
  }

  /**
   * Never lets an exception escape. Every synchronous failure and every request failure ends in
   * handleError, and a null callback is accepted on every path.
   */
  @Override
  @VisibleForTesting
  public void refreshWithCallback(final Callback<Void> callback)
  {
    try
    {
      // The checks run in this order, and the first one that fails jumps to the catch below before
      // any profile or registry data is read.
      apiValidator.checkLocationSdk();
      apiValidator.checkSdkVersion();
      apiValidator.validateAuthenticationId(authenticationManager.getAuthenticationStorage());

      Profile profile = userParamsProvider.buildProfile();

      EngageUser user = deviceRegistry.getUser();
      PushProvider pushProvider = deviceRegistry.getPushProvider();

      // The user and the push provider may be absent; their fields are then null, and the config
      // can still be compared and sent.
      RegisterDeviceConfig.RegisterDeviceConfigBuilder builder = new RegisterDeviceConfig.RegisterDeviceConfigBuilder()
          .setApplicationId(authenticationManager.getAuthenticationStorage().getAppId())
          .setAdvertisingId(profile.getAdvertisingId())
          .setPlatformId(profile.getIlmId())
          .setPrivacyConsentState(profile.getPrivacyConsent())
          .setPushNotificationsEnabled(deviceRegistry.isPushNotificationsEnabled());

      // The user address is included only while the privacy manager reports enabled, so a change
      // in that setting can change the config and force a resend.
      final RegisterDeviceConfig config = builder
          .setPushProvider(pushProvider != null ? pushProvider.getName() : null)
          .setPushProviderToken(pushProvider != null ? pushProvider.getToken() : null)
          .setUserId(user != null ? user.getUserId() : null)
          .setAdTrackingEnabled(profile.isAdTrackingEnabled())
          .setUserAddress(privacyManager.isEnabled() ? deviceRegistry.getPendingMessage() : null)
          .build();

      // A null stored state always forces a send.
      RegisterDeviceConfig currentConfig = deviceRegistry.getState();

      // Only contact the server when the stored configuration differs or has expired
      if (currentConfig == null || !currentConfig.equals(config) ||
          timeProvider.isExpired(deviceRegistry.getLastUpdate(), configValidityMillis))
      {
        DevLogger.i("Updating remote server configuration.");
        // Coordinates are resolved only for the outgoing copy. The comparison above and the state
        // stored on success both use the unresolved config, so a later refresh with the same
        // inputs compares equal.
        UserAddress userAddress = null;
        if (config.getUserAddress() != null)
        {
          userAddress = GeoResolver.resolveCoordinates(config.getUserAddress());
        }
        final RegisterDeviceConfig newConfig = config.toBuilder().setUserAddress(userAddress).build();
        VersionedConfig versionedConfig = new VersionedConfig(newConfig, deviceRegistry.getRetryCount());
        requestApi.registerPush(versionedConfig, new Callback<Void>()
        {
          @Override
          public void onSuccess(Void response)
          {
            DevLogger.i("Remote server configuration update was successful");
            analyticsManager.trackDeviceRegistered(config.getPushProvider(), null);
            deviceRegistry.setState(config);
            // The timestamp is time since boot from SystemClock, and it is the value passed to
            // timeProvider.isExpired on the next refresh.
            deviceRegistry.setLastUpdate(SystemClock.elapsedRealtime());
            // A success ends any recovery alarm left by an earlier failure.
            pushAlarmHelper.cancelRecovery();
            if (callback != null)
            {
              callback.onSuccess(null);
            }
          }

          @Override
          public void onError(CommunicationException e)
          {
            analyticsManager.trackDeviceRegistered(config.getPushProvider(), e.getMessage());
            // The recovery alarm gives a later retry. PushAlarmHelper ignores this call if an
            // alarm already exists, so repeated failures keep the first schedule.
            pushAlarmHelper.scheduleRecovery();
            handleError(callback, e, "Remote server configuration update has failed");
          }
        });
      }
      else
      {
        // Nothing changed and the stored config is still fresh, so no request is made and the
        // caller simply gets a success.
        if (callback != null)
        {
          callback.onSuccess(null);
        }
      }
    }
    catch (Throwable e)
    {
      // Catching Throwable means runtime errors and validator failures alike reach the callback as
      // a CommunicationException.
      handleError(callback, e, "Failed to update remote server configuration");
    }
  }

  /**
   * The active flag is not stored here. The refresh reads the enabled state from the device
   * registry, and the flag only chooses whether an opt-in or an opt-out event is tracked, with the
   * error message attached on failure. Analytics run before the caller's callback.
   */
  @Override
  public void setPushEnabled(final boolean active, final Callback<Void> callback)
  {
    refreshWithCallback(new Callback<Void>()
    {
      @Override
      public void onSuccess(Void response)
      {
        if (active)
        {
          analyticsManager.trackOptIn(null);
        }
        else
        {
          analyticsManager.trackOptOut(null);
        }
        if (callback != null)
        {
          callback.onSuccess(response);
        }
      }

      @Override
      public void onError(CommunicationException e)
      {
        if (active)
        {
          analyticsManager.trackOptIn(e.getMessage());
        }
        else
        {
          analyticsManager.trackOptOut(e.getMessage());
        }
        if (callback != null)
        {
          callback.onError(e);
        }
      }
    });
  }

  /**
   * Wraps non-communication errors for the callback. Only reportable errors go to the
   * error notifier.
   */
  private void handleError(Callback<Void> callback, Throwable e, String message)
  {
    DevLogger.w(message + ". Error: " + e.getMessage());

    if (callback != null)
    {
      if (e instanceof CommunicationException)
      {
        callback.onError((CommunicationException) e);
      }
      else
      {
        callback.onError(new CommunicationException(e));
      }
    }

    // Reporting is decided apart from the callback, so a reportable error is logged even when the
    // callback is null.
    if (CommunicationException.isReportable(e))
    {
      errorNotifier.logError(logTag, e, EngageStages.configurableModelsStage);
    }
  }

  /**
   * Collects the eleven dependencies; the controller's constructor is private, so this builder is
   * the only way to create one.
   */
  public static class PushControllerBuilder
  {
    private Context context;
    private RequestApi requestApi;
    private AuthenticationManager authenticationManager;
    private ApiValidator apiValidator;
    private Logger errorNotifier;
    private EngageState deviceRegistry;
    private PushAlarmHelper pushAlarmHelper;
    private EngagementApi analyticsManager;
    private ProfileRequest userParamsProvider;
    private ConfigProvider privacyManager;
    private TimeProvider timeProvider;

    public PushControllerBuilder setContext(Context context)
    {
      this.context = context;
      return this;
    }

    public PushControllerBuilder setRequestApi(RequestApi requestApi)
    {
      this.requestApi = requestApi;
      return this;
    }

    public PushControllerBuilder setAuthenticationManager(AuthenticationManager authenticationManager)
    {
      this.authenticationManager = authenticationManager;
      return this;
    }

    public PushControllerBuilder setApiValidator(ApiValidator apiValidator)
    {
      this.apiValidator = apiValidator;
      return this;
    }

    public PushControllerBuilder setErrorNotifier(Logger errorNotifier)
    {
      this.errorNotifier = errorNotifier;
      return this;
    }

    public PushControllerBuilder setDeviceRegistry(EngageState deviceRegistry)
    {
      this.deviceRegistry = deviceRegistry;
      return this;
    }

    public PushControllerBuilder setPushAlarmHelper(PushAlarmHelper pushAlarmHelper)
    {
      this.pushAlarmHelper = pushAlarmHelper;
      return this;
    }

    public PushControllerBuilder setAnalyticsManager(EngagementApi analyticsManager)
    {
      this.analyticsManager = analyticsManager;
      return this;
    }

    public PushControllerBuilder setUserParamsProvider(ProfileRequest userParamsProvider)
    {
      this.userParamsProvider = userParamsProvider;
      return this;
    }

    public PushControllerBuilder setPrivacyManager(ConfigProvider privacyManager)
    {
      this.privacyManager = privacyManager;
      return this;
    }

    public PushControllerBuilder setTimeProvider(TimeProvider timeProvider)
    {
      this.timeProvider = timeProvider;
      return this;
    }

    public DefaultPushController build()
    {
      // Each of the eleven fields goes through Validator.notNull with a readable name before the
      // private constructor is reached.
      Validator.notNull(context, "Context");
      Validator.notNull(requestApi, "Request API");
      Validator.notNull(authenticationManager, "Authentication Manager");
      Validator.notNull(apiValidator, "API Validator");
      Validator.notNull(errorNotifier, "Error Notifier");
      Validator.notNull(deviceRegistry, "Device Registry");
      Validator.notNull(pushAlarmHelper, "Push Alarm Helper");
      Validator.notNull(analyticsManager, "Analytics Manager");
      Validator.notNull(userParamsProvider, "User Params Provider");
      Validator.notNull(timeProvider, "Time Provider");
      Validator.notNull(privacyManager, "Privacy Manager");

      return new DefaultPushController(this);
    }
  }

  /**
   * The analytics event is recorded before the network report, so it is tracked even if reporting
   * to the received URLs fails. The message and its trackers must not be null.
   */
  @Override
  public void trackReceived(final RemoteMessage message, Callback<Void> callback)
  {
    DevLogger.i("Registering message received");
    final RemoteMessage.Trackers trackers = message.getTrackers();
    analyticsManager.trackPushReceived(message);
    requestApi.reportReceived(trackers.getReceivedUrls(), createTrackingCallback("Registered push received",
        "Failed to register push received", callback));
  }

  /**
   * Same flow as trackReceived, using the impression URLs.
   */
  @Override
  public void trackPresented(RemoteMessage message, Callback<Void> callback)
  {
    DevLogger.i("Registering push message presented on screen");
    final RemoteMessage.Trackers trackers = message.getTrackers();
    analyticsManager.trackPushPresented(message);
    requestApi.reportImpressions(trackers.getImpressionUrls(), createTrackingCallback("Registered push presented",
        "Failed to register push presented", callback));
  }

  /**
   * Same flow as trackReceived, using the engaged URLs.
   */
  @Override
  public void trackClicked(final RemoteMessage message, Callback<Void> callback)
  {
    DevLogger.i("Registering push message clicked");
    final RemoteMessage.Trackers trackers = message.getTrackers();
    analyticsManager.trackPushClicked(message);
    requestApi.reportEngaged(trackers.getEngagedUrls(), createTrackingCallback("Registered push engaged",
        "Failed to register push engaged", callback));
  }

  /**
   * Adapts a request callback of any response type to a Void callback: the response is dropped and
   * the caller gets null. Failures are logged, passed to the error notifier only when reportable,
   * and then handed on unwrapped.
   */
  private <T> Callback<T> createTrackingCallback(final String successMessage, final String failureMessage, final Callback<Void> callback)
  {
    return new Callback<T>()
    {
      @Override
      public void onSuccess(T response)
      {
        DevLogger.i(successMessage);
        if (callback != null)
        {
          callback.onSuccess(null);
        }
      }

      @Override
      public void onError(CommunicationException e)
      {
        DevLogger.w(failureMessage);
        if (CommunicationException.isReportable(e))
        {
          errorNotifier.logError(logTag, e, EngageStages.configurableModelsStage);
        }
        if (callback != null)
        {
          callback.onError(e);
        }
      }
    };
  }

  @Override
  public void refresh()
  {
    refreshWithCallback(null);
  }
}
