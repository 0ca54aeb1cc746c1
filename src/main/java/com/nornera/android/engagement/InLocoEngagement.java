package com.nornera.android.engagement;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.network.Task;
import com.nornera.android.core.network.ThreadPools;
import com.nornera.android.core.network.ThrowingRunnable;
import com.nornera.android.engagement.private_.AddressWrapper;
import com.nornera.android.engagement.private_.DensityProvider;
import com.nornera.android.engagement.private_.EngageStages;
import com.nornera.android.engagement.private_.LocationSdkChecker;
import com.nornera.android.engagement.private_.MessageDecoder;
import com.nornera.android.engagement.private_.RemoteMessage;
import com.nornera.android.engagement.private_.ServiceLocator;
import com.nornera.android.engagement.private_.UserAddress;
import com.nornera.android.engagement.request.PushProvider;
import com.nornera.android.engagement.user.EngageUser;
import com.nornera.android.location.InLoco;

import java.util.Map;

/**
 * {@linkplain InLocoEngagement} class encapsulates InLoco Engagement main operations and some
 * other utility methods.
 * <p/>
 * The entry point is {@link #init(Context, InLocoEngagementOptions)}.
 * <p/>
 * You can request the user for granting required permissions by calling
 * {@link #requestPermissions(Activity, String[], boolean, PermissionsListener)}.
 * <p/>
 * To deliver push notifications to the user, a call to
 * {@link #setPushProvider(Context, PushProvider)} should be made. When the notification is
 * received from the push provider, it can be decoded with
 * {@link #decodeReceivedMessage(Context, Map)} and displayed with
 * {@link #presentNotification(Context, PushMessage, int, String)}.
 */
@ApiAccess
public class InLocoEngagement
{
  /**
   * Defines the log tag for this class.
   */
  private static String TAG = LogTags.getTag(InLocoEngagement.class);

  /**
   * Initializes InLoco SDK.
   *
   * @param context The Android context.
   * @param options The options for initialization.
   */
  public static void init(@NonNull Context context, InLocoEngagementOptions options)
  {
    try
    {
      // Errors are logged rather than thrown, so a failed init never crashes the host app.
      EngageStages.sdkStage.initialize(context, options);
    }
    catch (Throwable e)
    {
      onError(e);
    }
  }

  /**
   * Decodes a received push message.
   *
   * @param context The Android context.
   * @param dataMap The data map as received from the push provider.
   * @return The PushMessage if the decoding was successful, null otherwise.
   */
  public static PushMessage decodeReceivedMessage(Context context, @NonNull Map<String, String> dataMap)
  {
    try
    {
      // Decoding runs on the calling thread so the returned PushMessage is ready at once; only the
      // handling is deferred.
      final RemoteMessage remoteMessage = new MessageDecoder(new DensityProvider(context))
        .parse(dataMap);

      // Only the application context is captured by the background task, which keeps a caller's
      // Activity from being retained.
      final Context appContext = context.getApplicationContext();

      Task.builder()
        .setScheduler(ThreadPools.getBackgroundPool())
        .addStep(new ThrowingRunnable()
        {
          @Override
          public void run()
          {
            // The task initializes mainStage itself, because a push can arrive in a process where
            // init was never called.
            InLocoEngagementOptions options = InLocoEngagementOptions.getInstance(appContext);
            EngageStages.mainStage.initialize(appContext, options);

            ServiceLocator.getPushController().trackReceived(remoteMessage, null);

            if (options.isDevelopmentEnvironment())
            {
              ServiceLocator.getAnalyticsManager().trackRemoteMessageDecodedMap();
            }
          }
        })
        .setExceptionHandler(EngageStages.mainStage)
        .buildAndStart();

      // The message is returned before the background handling has run.
      return new PushMessage(remoteMessage);
    }
    catch (Exception e)
    {
      // Only Exception is caught here, unlike the Throwable handlers elsewhere, so Errors still
      // propagate to the caller.
      DevLogger.w("Failed to decode message result: " + e.getMessage(), e);
    }

    return null;
  }

  /**
   * Decodes a received push message.
   *
   * @param context       The Android context.
   * @param messageString The message string as received from the push provider.
   * @return The PushMessage if the decoding was successful, null otherwise.
   */
  public static PushMessage decodeReceivedMessage(Context context, @NonNull String messageString)
  {
    try
    {
      // Same flow as the map overload, differing only in the decoder input and the analytics
      // event.
      final RemoteMessage remoteMessage = new MessageDecoder(new DensityProvider(context))
        .parse(messageString);

      final Context appContext = context.getApplicationContext();

      Task.builder()
        .setScheduler(ThreadPools.getBackgroundPool())
        .addStep(new ThrowingRunnable()
        {
          @Override
          public void run()
          {
            InLocoEngagementOptions options = InLocoEngagementOptions.getInstance(appContext);
            EngageStages.mainStage.initialize(appContext, options);

            ServiceLocator.getPushController().trackReceived(remoteMessage, null);

            if (options.isDevelopmentEnvironment())
            {
              ServiceLocator.getAnalyticsManager().trackRemoteMessageDecodedString();
            }
          }
        })
        .setExceptionHandler(EngageStages.mainStage)
        .buildAndStart();

      return new PushMessage(remoteMessage);
    }
    catch (Exception e)
    {
      DevLogger.w("Failed to decode message result: " + e.getMessage(), e);
    }

    return null;
  }

  /**
   * Displays a push notification to the user.
   *
   * @param context        The Android context.
   * @param pushMessage    The message object returned from
   *                       {@link #decodeReceivedMessage(Context, String)}.
   * @param smallIconResId The Android resource id for the small icon.
   */
  @Deprecated
  public static void presentNotification(Context context, @NonNull PushMessage pushMessage,
    @DrawableRes int smallIconResId)
  {
    // Delegates with id 0 and a null tag.
    presentNotification(context, pushMessage, smallIconResId, null);
  }

  /**
   * Displays a push notification to the user.
   *
   * @param context        The Android context.
   * @param pushMessage    The message object returned from
   *                       {@link #decodeReceivedMessage(Context, String)}.
   * @param smallIconResId The Android resource id for the small icon.
   * @param tag            A string identifier for this notification. May be {@code null}.
   */
  public static void presentNotification(Context context, @NonNull PushMessage pushMessage,
    @DrawableRes int smallIconResId, @Nullable String tag)
  {
    presentNotification(context, pushMessage, smallIconResId, 0, tag);
  }

  /**
   * Displays a push notification to the user.
   *
   * @param context        The Android context.
   * @param pushMessage    The message object returned from
   *                       {@link #decodeReceivedMessage(Context, String)}.
   * @param smallIconResId The Android resource id for the small icon.
   * @param id             An identifier for this notification unique within your
   *                       application.
   */
  @Deprecated
  public static void presentNotification(Context context, @NonNull PushMessage pushMessage,
    @DrawableRes int smallIconResId, final int id)
  {
    presentNotification(context, pushMessage, smallIconResId, id, null);
  }

  /**
   * Displays a push notification to the user.
   *
   * @param context        The Android context.
   * @param pushMessage    The message object returned from
   *                       {@link #decodeReceivedMessage(Context, String)}.
   * @param smallIconResId The Android resource id for the small icon.
   * @param id             An identifier for this notification unique within your
   *                       application.
   * @param tag            A string identifier for this notification. May be {@code null}.
   */
  public static void presentNotification(Context context, @NonNull PushMessage pushMessage,
    @DrawableRes int smallIconResId, final int id, final @Nullable String tag)
  {
    // The public PushMessage is rebuilt into the internal RemoteMessage form the notifier expects.
    final RemoteMessage remoteMessage = new RemoteMessage(
      pushMessage.getId(),
      pushMessage.getContent(),
      pushMessage.getActions(),
      pushMessage.getTrackers());

    final Context appContext = context.getApplicationContext();

    // The method has no try block, so a null context or message throws to the caller.
    Task.builder()
      .setScheduler(ThreadPools.getBackgroundPool())
      .addStep(new ThrowingRunnable()
      {
        @Override
        public void run()
        {
          InLocoEngagementOptions options = InLocoEngagementOptions.getInstance(appContext);
          EngageStages.mainStage.initialize(appContext, options);

          ServiceLocator.getPushNotifier()
            .present(remoteMessage, smallIconResId, id, tag, null);

          if (options.isDevelopmentEnvironment())
          {
            ServiceLocator.getAnalyticsManager().trackRemoteMessagePresented();
          }
        }
      })
      .setExceptionHandler(EngageStages.mainStage)
      .buildAndStart();
  }

  /**
   * Sets the push provider.
   *
   * @param context      The Android context.
   * @param pushProvider The push provider to set.
   */
  public static void setPushProvider(Context context, PushProvider pushProvider)
  {
    // Null is rejected so that clearing stays an explicit call to clearPushProvider.
    if (pushProvider == null)
    {
      DevLogger.w("Null PushProvider received: push provider won't be set. If you wanted to" +
        " clear push provider, please call clearPushProvider().");
      return;
    }

    try
    {
      InLocoEngagementOptions options = InLocoEngagementOptions.getInstance(context);
      // Initialization and the registry write happen synchronously, so getPushProvider sees the
      // new value at once; only the registration update is deferred.
      EngageStages.mainStage.initialize(context, options);

      ServiceLocator.getDeviceRegistry().setPushProvider(pushProvider);

      // Final copies let the anonymous task capture these values.
      final PushProvider provider = pushProvider;
      final InLocoEngagementOptions finalOptions = options;
      Task.builder()
        .setScheduler(ThreadPools.getBackgroundPool())
        .addStep(new ThrowingRunnable()
        {
          @Override
          public void run()
          {
            ServiceLocator.getPushController().refreshWithCallback(null);

            if (finalOptions.isDevelopmentEnvironment())
            {
              ServiceLocator.getAnalyticsManager().trackPushProviderAdded(provider);
            }
          }
        })
        .setExceptionHandler(EngageStages.mainStage)
        .buildAndStart();
    }
    catch (Throwable e)
    {
      DevLogger.w("Unable to set push provider", e);
    }
  }

  /**
   * Returns the push provider.
   *
   * @param context The Android context.
   * @return The previously set push provider.
   */
  @Nullable
  public static PushProvider getPushProvider(Context context)
  {
    try
    {
      EngageStages.mainStage.initialize(context, InLocoEngagementOptions.getInstance(context));
      return ServiceLocator.getDeviceRegistry().getPushProvider();
    }
    catch (Throwable e)
    {
      DevLogger.w("Could not obtain the push provider", e);
      return null;
    }
  }

  /**
   * Clears the push provider.
   *
   * @param context The Android context.
   */
  public static void clearPushProvider(Context context)
  {
    try
    {
      EngageStages.mainStage.initialize(context, InLocoEngagementOptions.getInstance(context));

      ServiceLocator.getDeviceRegistry().clearPushProvider();

      Task.builder()
        .setScheduler(ThreadPools.getBackgroundPool())
        .addStep(new ThrowingRunnable()
        {
          @Override
          public void run()
          {
            ServiceLocator.getPushController().refreshWithCallback(null);
          }
        })
        .setExceptionHandler(EngageStages.mainStage)
        .buildAndStart();
    }
    catch (Throwable e)
    {
      DevLogger.w("Could not clear push provider", e);
    }
  }

  /**
   * Allows to manually opt the device into or out of push notifications.
   *
   * @param context The Android context.
   * @param enabled A flag specifying whether the device should be opt into or out of
   *                push notifications.
   */
  public static void setPushNotificationsEnabled(Context context, final boolean enabled)
  {
    try
    {
      EngageStages.mainStage.initialize(context, InLocoEngagementOptions.getInstance(context));

      ServiceLocator.getDeviceRegistry().setPushNotificationsEnabled(enabled);

      Task.builder()
        .setScheduler(ThreadPools.getBackgroundPool())
        .addStep(new ThrowingRunnable()
        {
          @Override
          public void run()
          {
            ServiceLocator.getPushController().setPushEnabled(enabled, null);
          }
        })
        .setExceptionHandler(EngageStages.mainStage)
        .buildAndStart();
    }
    catch (Throwable e)
    {
      DevLogger.w("Unable to set push notifications enabled", e);
    }
  }

  /**
   * Returns the decision for push notifications opt in.
   *
   * @param context The Android context.
   * @return True if the device opted in for push notifications or the check failed,
   * false otherwise.
   */
  public static boolean isPushNotificationsEnabled(Context context)
  {
    try
    {
      EngageStages.mainStage.initialize(context, InLocoEngagementOptions.getInstance(context));
      return ServiceLocator.getDeviceRegistry().isPushNotificationsEnabled();
    }
    catch (Throwable e)
    {
      DevLogger.w("Could not verify if the device was opted in for push notifications", e);
    }

    // A failed check reports opted in, as the javadoc states.
    return true;
  }

  /**
   * Set the {@linkplain EngageUser} object for InLoco Engagement.
   *
   * @param context The Android context.
   * @param user    The {@linkplain EngageUser} to set.
   */
  public static void setUser(Context context, EngageUser user)
  {
    if (user == null)
    {
      DevLogger.w("Null EngageUser received: user won't be set. If you wanted to clear " +
        "user, please call clearUser().");
      return;
    }

    try
    {
      InLocoEngagementOptions options = InLocoEngagementOptions.getInstance(context);
      EngageStages.mainStage.initialize(context, options);

      ServiceLocator.getDeviceRegistry().setUser(user);

      final InLocoEngagementOptions finalOptions = options;
      Task.builder()
        .setScheduler(ThreadPools.getBackgroundPool())
        .addStep(new ThrowingRunnable()
        {
          @Override
          public void run()
          {
            ServiceLocator.getPushController().refreshWithCallback(null);

            if (finalOptions.isDevelopmentEnvironment())
            {
              ServiceLocator.getAnalyticsManager().trackUserAdded();
            }
          }
        })
        .setExceptionHandler(EngageStages.mainStage)
        .buildAndStart();
    }
    catch (Throwable e)
    {
      DevLogger.w("Could not set user", e);
    }
  }

  /**
   * Returns the {@linkplain EngageUser} object for InLoco Engagement.
   *
   * @param context The Android context.
   * @return The {@linkplain EngageUser} object for InLoco Engagement.
   */
  @Nullable
  public static EngageUser getUser(Context context)
  {
    try
    {
      EngageStages.mainStage.initialize(context, InLocoEngagementOptions.getInstance(context));
      return ServiceLocator.getDeviceRegistry().getUser();
    }
    catch (Throwable e)
    {
      DevLogger.w("Could not obtain the user", e);
    }

    return null;
  }

  /**
   * Clears the {@linkplain EngageUser} object for InLoco Engagement.
   *
   * @param context The Android context.
   */
  public static void clearUser(Context context)
  {
    try
    {
      EngageStages.mainStage.initialize(context, InLocoEngagementOptions.getInstance(context));

      ServiceLocator.getDeviceRegistry().clearUser();

      Task.builder()
        .setScheduler(ThreadPools.getBackgroundPool())
        .addStep(new ThrowingRunnable()
        {
          @Override
          public void run()
          {
            ServiceLocator.getPushController().refreshWithCallback(null);
          }
        })
        .setExceptionHandler(EngageStages.mainStage)
        .buildAndStart();
    }
    catch (Throwable e)
    {
      DevLogger.w("Could not clear user", e);
    }
  }

  /**
   * Set the userId string for InLoco Engagement. The id is wrapped in a new
   * {@linkplain EngageUser} and passed to {@link #setUser(Context, EngageUser)}.
   *
   * @param context The Android context.
   * @param userId  The user id to set.
   */
  public static void setUserId(Context context, String userId)
  {
    // The null check runs before wrapping, so no EngageUser is ever built with a null id.
    if (userId == null)
    {
      DevLogger.w("Null user id received: user id won't be set. If you wanted to clear " +
        "user id, please call clearUserId().");
      return;
    }

    EngageUser user = new EngageUser(userId);
    setUser(context, user);
  }

  /**
   * Returns the userId string for InLoco Engagement.
   *
   * @param context The Android context.
   * @return The userId string for InLoco Engagement.
   */
  @Nullable
  public static String getUserId(Context context)
  {
    EngageUser user = getUser(context);
    return user != null ? user.getUserId() : null;
  }

  /**
   * Clears the userId string for InLoco Engagement. Calls {@link #clearUser(Context)},
   * thus clearing the whole {@linkplain EngageUser} instance if exists.
   *
   * @param context The Android context.
   */
  public static void clearUserId(Context context)
  {
    // Clears the whole EngageUser, not just its id.
    clearUser(context);
  }

  /**
   * Set the {@linkplain Address} object for InLoco Engagement.
   *
   * @param context The Android context.
   * @param address The {@linkplain Address} to be set.
   */
  public static void setUserAddress(Context context, Address address)
  {
    if (address == null)
    {
      DevLogger.w("Null Address received: user address won't be set. If you wanted to " +
        "clear user address, please call clearUserAddress().");
      return;
    }

    try
    {
      InLocoEngagementOptions options = InLocoEngagementOptions.getInstance(context);
      EngageStages.mainStage.initialize(context, options);

      // The Android Address is converted to the internal UserAddress before it is stored.
      ServiceLocator.getDeviceRegistry().setPendingMessage(new AddressWrapper(address).toModel());

      final InLocoEngagementOptions finalOptions = options;
      Task.builder()
        .setScheduler(ThreadPools.getBackgroundPool())
        .addStep(new ThrowingRunnable()
        {
          @Override
          public void run()
          {
            ServiceLocator.getPushController().refreshWithCallback(null);

            if (finalOptions.isDevelopmentEnvironment())
            {
              ServiceLocator.getAnalyticsManager().trackUserAddressAdded();
            }
          }
        })
        .setExceptionHandler(EngageStages.mainStage)
        .buildAndStart();
    }
    catch (Throwable e)
    {
      DevLogger.w("Could not set user address", e);
    }
  }

  /**
   * Returns the {@linkplain Address} object for InLoco Engagement.
   *
   * @param context The Android context.
   * @return The {@linkplain Address} object for InLoco Engagement.
   */
  @Nullable
  public static Address getUserAddress(Context context)
  {
    try
    {
      EngageStages.mainStage.initialize(context, InLocoEngagementOptions.getInstance(context));
      UserAddress userAddress = ServiceLocator.getDeviceRegistry().getPendingMessage();
      // A stored null address maps to null, with no empty Address built.
      return userAddress != null ? new AddressWrapper(userAddress).toAndroidAddress() : null;
    }
    catch (Throwable e)
    {
      DevLogger.w("Could not obtain the user address", e);
    }

    return null;
  }

  /**
   * Clears the {@linkplain Address} object for InLoco Engagement.
   *
   * @param context The Android context.
   */
  public static void clearUserAddress(Context context)
  {
    try
    {
      EngageStages.mainStage.initialize(context, InLocoEngagementOptions.getInstance(context));

      ServiceLocator.getDeviceRegistry().clearPendingMessage();

      Task.builder()
        .setScheduler(ThreadPools.getBackgroundPool())
        .addStep(new ThrowingRunnable()
        {
          @Override
          public void run()
          {
            ServiceLocator.getPushController().refreshWithCallback(null);
          }
        })
        .setExceptionHandler(EngageStages.mainStage)
        .buildAndStart();
    }
    catch (Throwable e)
    {
      DevLogger.w("Could not clear user address", e);
    }
  }

  /**
   * Tracks an event occurrence.
   *
   * @param context   The Android context.
   * @param eventName The event name.
   */
  public static void trackEvent(Context context, String eventName)
  {
    trackEvent(context, eventName, null);
  }

  /**
   * Tracks an event occurrence.
   *
   * @param context    The Android context.
   * @param eventName  The event name.
   * @param properties The optional properties.
   */
  public static void trackEvent(Context context, @NonNull final String eventName,
    @Nullable final Map<String, String> properties)
  {
    // The whole method body is deferred to the background, so an event tracked before init is not
    // lost.
    final Context appContext = context.getApplicationContext();
    Task.builder()
      .setScheduler(ThreadPools.getBackgroundPool())
      .addStep(new ThrowingRunnable()
      {
        @Override
        public void run()
        {
          EngageStages.mainStage
            .initialize(appContext, InLocoEngagementOptions.getInstance(appContext));

          // Events are forwarded only when the location SDK is on the classpath; otherwise they
          // are dropped with a warning.
          if (ServiceLocator.getApiValidator().isLocationSdkAvailable())
          {
            InLoco.trackEvent(appContext, eventName, properties);
          }
          else
          {
            DevLogger.w("Could not track event. " +
              "Missing com.nornera.android:android-sdk-location");
          }
        }
      })
      .setExceptionHandler(EngageStages.analyticsStage)
      .buildAndStart();
  }

  /**
   * Requests the given permissions from the user.
   *
   * @param activity            The Android {@link Activity} (for permissions handling).
   * @param permissions         An array of permissions to request.
   * @param showRationale       A flag for showing the user a rationale for the permissions.
   * @param permissionsListener The listener for the permissions request result.
   */
  public static void requestPermissions(Activity activity, String[] permissions,
    boolean showRationale, PermissionsListener permissionsListener)
  {
    final Context context = activity.getApplicationContext();
    final String[] finalPermissions = permissions;
    final boolean finalShowRationale = showRationale;
    final PermissionsListener finalPermissionsListener = permissionsListener;

    Task.builder()
      .setScheduler(ThreadPools.getBackgroundPool())
      .addStep(new ThrowingRunnable()
      {
        @Override
        public void run()
        {
          // This task runs under configurableModelsStage even though it initializes mainStage.
          EngageStages.mainStage.initialize(context, InLocoEngagementOptions.getInstance(context));

          ServiceLocator.getPermissionsManager()
            .requestPermissions(activity, finalPermissions, finalShowRationale, finalPermissionsListener);
        }
      })
      .setExceptionHandler(EngageStages.configurableModelsStage)
      .buildAndStart();
  }

  /**
   * Informs InLoco whether the user already consented on using our products or not.
   * The default value is considered true if option {@link InLocoEngagementOptions
   * #setRequiresUserPrivacyConsent(boolean)} is set to false.
   * <p/>
   * Note that if you selected the option {@link InLocoEngagementOptions
   * #setRequiresUserPrivacyConsent(boolean)} as false, a call to this method is not required.
   *
   * @param context         The Android context.
   * @param userGaveConsent A flag for indicating whether the client gave his consent.
   */
  public static void givePrivacyConsent(Context context, final boolean userGaveConsent)
  {
    // Consent is stored synchronously before the task, so hasGivenPrivacyConsent reflects it at
    // once.
    InLocoEngagementOptions.getInstance(context).givePrivacyConsent(userGaveConsent);

    final Context appContext = context.getApplicationContext();
    Task.builder()
      .setScheduler(ThreadPools.getBackgroundPool())
      .addStep(new ThrowingRunnable()
      {
        @Override
        public void run()
        {
          EngageStages.mainStage.initialize(appContext,
            InLocoEngagementOptions.getInstance(appContext));

          // Consent is reread from preferences, so when consent is not required a stored false
          // still counts as given.
          ServiceLocator.getPrivacyManager()
            .setLocalOptOut(!InLocoEngagementOptions
              .getInstance(appContext).hasGivenPrivacyConsent());

          if (LocationSdkChecker.isLocationSdkPresent())
          {
            InLoco.givePrivacyConsent(appContext, userGaveConsent);
          }
        }
      })
      .setExceptionHandler(EngageStages.mainStage)
      .buildAndStart();
  }

  /**
   * Returns a flag indicating whether the client already inserted his consent on using our
   * products or not.
   *
   * @param context The Android context.
   * @return True whether the client already consented on using our products, false otherwise.
   */
  public static boolean hasGivenPrivacyConsent(Context context)
  {
    return InLocoEngagementOptions.getInstance(context).hasGivenPrivacyConsent();
  }

  /**
   * Returns a flag indicating whether InLoco is awaiting for the client's consent on using
   * our products or not.
   *
   * @param context The Android context.
   * @return True whether InLoco is awaiting for the client's consent on using our products,
   * false otherwise.
   */
  public static boolean isWaitingUserPrivacyConsent(Context context)
  {
    return InLocoEngagementOptions.getInstance(context).isWaitingUserPrivacyConsent();
  }

  /**
   * Logs the error.
   *
   * @param throwable The throwable instance.
   */
  private static void onError(Throwable throwable)
  {
    ServiceLocator.getLogger().logError(TAG, throwable, SdkConfig.LogLevels.ERROR);
  }
}
