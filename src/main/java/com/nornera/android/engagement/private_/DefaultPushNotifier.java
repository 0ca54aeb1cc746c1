/*
 * Shows a push message as a system notification and records its display and click through
 * PushController. present loads the message images first. If they load, it shows a rich
 * notification; on a plain CommunicationException it falls back to a text-only one; on a
 * WrappedException it shows nothing and reports the error. Whenever a notification is shown,
 * presentation tracking runs after it is posted, and the caller's callback is passed to that
 * tracking call.
 */
package com.nornera.android.engagement.private_;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;

import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.network.Callback;
import com.nornera.android.core.network.CommunicationException;
import com.nornera.android.core.network.WrappedException;
import com.nornera.android.core.util.Validator;

public class DefaultPushNotifier implements PushNotifier
{
  private static final String logTag = LogTags.getTag(PushNotifier.class);

  private final NotificationPresenter notificationPresenter;
  private final NotificationImageLoader resourcesLoader;
  private final PushController pushController;
  private final Logger errorNotifier;

  private DefaultPushNotifier(PushNotifierBuilder pushNotifierBuilder)
  {
    this.notificationPresenter = pushNotifierBuilder.presenter;
    this.resourcesLoader = pushNotifierBuilder.resourcesLoader;
    this.pushController = pushNotifierBuilder.pushController;
    this.errorNotifier = pushNotifierBuilder.errorNotifier;
  }

  /**
   * The callback is completed by PushController's tracking request, not by posting the
   * notification. iconId is the small icon and id is the notification id; a zero id is replaced
   * with a default by the presenter.
   */
  @Override
  public void present(final RemoteMessage message, @DrawableRes final int iconId, final int id,
                      @Nullable final String channelId, final Callback<Void> callback)
  {
    resourcesLoader.loadNotificationImages(message.getContent(), new NotificationImageLoader.NotificationImageCallback()
    {
      @Override
      public void onLoaded(IconPair iconPair)
      {
        notificationPresenter.presentNotification(message, iconPair, iconId, id, channelId);
        pushController.trackPresented(message, callback);
      }

      @Override
      public void onFailure(CommunicationException e)
      {
        DevLogger.w("Failed to load Push resources", e);
        // Only this branch fails the callback directly; in the else branch the tracking request
        // decides the result.
        if (e instanceof WrappedException)
        {
          errorNotifier.logError(logTag, e, EngageStages.configurableModelsStage);
          if (callback != null)
          {
            callback.onError(e);
          }
        }
        else
        {
          notificationPresenter.presentTextNotification(message, iconId, id, channelId);
          pushController.trackPresented(message, callback);
        }
      }
    });
  }

  /**
   * The click is tracked before the action runs. The result is true only when one of the message's
   * action URIs found a handler, and false when the launch activity was opened instead.
   */
  @Override
  public boolean handleClick(final RemoteMessage message, Callback<Void> callback)
  {
    pushController.trackClicked(message, callback);
    return notificationPresenter.handleClick(message);
  }

  public static class PushNotifierBuilder
  {
    private NotificationPresenter presenter;
    private NotificationImageLoader resourcesLoader;
    private PushController pushController;
    private Logger errorNotifier;

    public PushNotifierBuilder setPresenter(NotificationPresenter presenter)
    {
      this.presenter = presenter;
      return this;
    }

    public PushNotifierBuilder setResourcesLoader(NotificationImageLoader resourcesLoader)
    {
      this.resourcesLoader = resourcesLoader;
      return this;
    }

    public PushNotifierBuilder setPushController(PushController pushController)
    {
      this.pushController = pushController;
      return this;
    }

    public PushNotifierBuilder setErrorNotifier(Logger errorNotifier)
    {
      this.errorNotifier = errorNotifier;
      return this;
    }

    /**
     * All four dependencies are checked before the private constructor runs.
     */
    public DefaultPushNotifier build()
    {
      Validator.notNull(presenter, "Notification Presenter");
      Validator.notNull(resourcesLoader, "Notification Resources Loader");
      Validator.notNull(pushController, "Push Controller");
      Validator.notNull(errorNotifier, "Error notifier");
      return new DefaultPushNotifier(this);
    }
  }
}
