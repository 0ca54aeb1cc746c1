/*
 * Static public facade of the location SDK. init runs the SDK stage and starts the components on
 * the caller's thread, and logs any failure. givePrivacyConsent stores the answer at once. A
 * background task then updates the opt-out, and when nothing is running yet it starts the
 * components together with the scheduled tasks, the location alarm and a refresh. trackEvent hands
 * an event to the tracker on the same background pool. Background work holds only the application
 * context and reports failures to its stage.
 */
package com.nornera.android.location;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.Task;
import com.nornera.android.core.network.ThreadPools;
import com.nornera.android.core.network.ThrowingRunnable;
import com.nornera.android.location.private_.LogCategory;
import com.nornera.android.location.private_.SdkComponents;

import java.util.Map;

/**
 * The public entry of the location SDK.
 */
@ApiAccess
public final class InLoco
{

  private static final String TAG = LogTags.getTag(InLoco.class);

  private InLoco()
  {
  }

  /**
   * Starts the location SDK with the given options (those of {@link InLocoOptions#getInstance}).
   *
   * @param context The Android context.
   * @param options The options for initialization.
   */
  public static void init(@NonNull Context context, InLocoOptions options)
  {
    try
    {
      // Errors are logged rather than thrown, so a failed init never crashes the host app.
      LogCategory.sdkStage.initialize(context);
      // Runs only after the stage initialisation returns without throwing; a throw there skips it
      // and goes to onError.
      LocationComponentConfig.startComponents(context);
    }
    catch (Throwable e)
    {
      onError(e);
    }
  }

  /**
   * Informs whether the user consented on the use of location data. Stored at once; the SDK
   * applies it in the background.
   */
  public static void givePrivacyConsent(Context context, final boolean userGaveConsent)
  {
    // Written on the caller's thread before the task is queued, so hasGivenPrivacyConsent reflects
    // the stored answer even before the background step runs.
    InLocoOptions.getInstance(context).givePrivacyConsent(userGaveConsent);

    // The background step captures only the application context, so it does not keep the caller's
    // context, possibly an activity, referenced.
    final Context appContext = context.getApplicationContext();
    Task.builder()
        .setScheduler(ThreadPools.getBackgroundPool())
        .addStep(new ThrowingRunnable()
        {
          @Override
          public void run()
          {
            LogCategory.mainStage.initialize(appContext);
            // Consent is reread from preferences, so when consent is not required a stored false
            // still counts as given.
            SdkComponents.getConfigProvider()
                .setLocalOptOut(!InLocoOptions.getInstance(appContext).hasGivenPrivacyConsent());
            // Consent given after the start starts what the start would have started with it.
            if (LocationComponentConfig.getRunning() == null
                && LocationComponentConfig.startComponents(appContext) != null)
            {
              // Reached only when no components were running and startComponents returned
              // non-null, so a repeated call while components are up does not reschedule anything.
              SdkComponents.getTaskSchedulerInstance().schedule();
              SdkComponents.getRequesterInstance().scheduleLocationAlarm();
              SdkComponents.getRequesterInstance().refreshLocation();
            }
          }
        })
        .setExceptionHandler(LogCategory.mainStage)
        .buildAndStart();
  }

  public static boolean hasGivenPrivacyConsent(Context context)
  {
    return InLocoOptions.getInstance(context).hasGivenPrivacyConsent();
  }

  public static boolean isLocationTrackingEnabled(Context context)
  {
    return InLocoOptions.getInstance(context).isLocationTrackingEnabled();
  }

  /**
   * Tracks a custom event, sent with the location analytics.
   */
  public static void trackEvent(Context context, @NonNull final String eventName,
      @Nullable final Map<String, String> properties)
  {
    // properties may be null and is passed to the tracker unchanged.
    final Context appContext = context.getApplicationContext();
    Task.builder()
        .setScheduler(ThreadPools.getBackgroundPool())
        .addStep(new ThrowingRunnable()
        {
          @Override
          public void run()
          {
            LogCategory.analyticsStage.initialize(appContext);
            SdkComponents.getTrackerInstance().onEventTracked(eventName, properties);
          }
        })
        .setExceptionHandler(LogCategory.analyticsStage)
        .buildAndStart();
  }

  private static void onError(Throwable throwable)
  {
    // Logs under this class's tag in the category of the SDK stage, the same stage that init
    // initialises.
    SdkComponents.getLogger().logError(TAG, throwable, LogCategory.sdkStage);
  }
}
