/*
 * Posts push messages as system notifications and runs the click action. presentNotification
 * creates or reuses a notification channel and sets the title, text and tap intent. It takes the
 * large icon from the loaded icon pair or, failing that, from the app icon, and picks a picture or
 * long-text style depending on whether an image was loaded. handleClick opens the first action URI
 * that some activity can handle, and otherwise the app's launch activity.
 */
package com.nornera.android.engagement.private_;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.network.NotificationChannelConfig;
import com.nornera.android.core.network.NotificationChannelHelper;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.IntentFactory;
import com.nornera.android.engagement.R;

public class NotificationPresenter
{
  private final NotificationIntentFactory intentFactory;

  public NotificationPresenter(Context context, NotificationIntentFactory intentFactory)
  {
    CoreContext.setContext(context);
    this.intentFactory = intentFactory;
  }

  /**
   * Text-only form: with no icon pair, the app icon becomes the large icon and the long-text style
   * is used.
   */
  protected void presentTextNotification(RemoteMessage notification, @DrawableRes int iconId, int id, @Nullable String channelId)
  {
    this.presentNotification(notification, null, iconId, id, channelId);
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  protected void presentNotification(final RemoteMessage message, IconPair iconPair, @DrawableRes int iconId, int id, @Nullable String channelId)
  {
    PendingIntent pendingIntent = intentFactory.createClickIntent(message);

    // This is the default channel config. createChannel also gets the requested channelId and
    // returns the id actually used, and that returned id, not channelId, is the one the
    // notification is posted on.
    NotificationChannelConfig config = new NotificationChannelConfig.Builder()
        .setNameRes(R.string.ilm_notification_channel_name)
        .setId("in_loco_engage")
        .setDescriptionRes(R.string.ilm_notification_channel_description)
        .setVibrationEnabled(true)
        .setImportance(NotificationManagerCompat.IMPORTANCE_DEFAULT)
        .build();

    String newChannelId = NotificationChannelHelper.createChannel(CoreContext.getContext(), channelId, config);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(CoreContext.getContext(), newChannelId);
    builder.setAutoCancel(true);
    builder.setContentIntent(pendingIntent);
    builder.setContentTitle(message.getContent().getTitle());
    builder.setContentText(message.getContent().getMessage());
    builder.setSmallIcon(iconId);

    if (iconPair != null && iconPair.getIcon() != null)
    {
      builder.setLargeIcon(iconPair.getIcon());
    }
    else
    {
      // Any failure to get the app icon is swallowed so the notification is still posted, only
      // without a large icon. An app icon that is not a bitmap drawable also leaves the large icon
      // null.
      try
      {
        DevLogger.i("Notification icon not present. Trying to use the application icon.");
        Drawable applicationIcon = CoreContext.getContext().getPackageManager().getApplicationIcon(CoreContext.getContext().getPackageName());
        builder.setLargeIcon(BitmapUtils.toBitmap(applicationIcon));
      }
      catch (Throwable exception)
      {
        DevLogger.i("Failed to obtain the application icon. Presenting text only notification.");
      }
    }

    if (iconPair != null && iconPair.getImage() != null)
    {
      // Passing the builder to the style constructor attaches the style to it, so the style object
      // needs no further use after these calls.
      NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle(builder);
      pictureStyle.bigPicture(iconPair.getImage());
      pictureStyle.setSummaryText(message.getContent().getMessage());
      pictureStyle.setBigContentTitle(message.getContent().getTitle());
    }
    else
    {
      NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle(builder);
      textStyle.bigText(message.getContent().getMessage());
    }

    Notification notification = builder.build();
    // Sound and vibration defaults are added on top of whatever the builder already set.
    notification.defaults |= Notification.DEFAULT_SOUND;
    notification.defaults |= Notification.DEFAULT_VIBRATE;

    NotificationManager notificationManager = (NotificationManager) CoreContext.getContext().getSystemService(Context
        .NOTIFICATION_SERVICE);

    // A zero id is replaced by one fixed value. Every such notification shares that slot under the
    // fixed tag, so each replaces the previous one.
    if (id == 0)
    {
      id = 88332244;
    }

    // Without a notification service, the message is quietly not shown.
    if (notificationManager != null)
    {
      notificationManager.notify("com.nornera.android.engagement.NotificationTag", id, notification);
    }
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  protected boolean handleClick(@NonNull RemoteMessage message)
  {
    DevLogger.i("Performing click action");
    // Action URIs are tried in list order. The first one with a handling activity is started and
    // true is returned; later URIs are ignored.
    for (String uricheme : message.getActions().getMainAction())
    {
      if (Device.canHandleIntentForUri(CoreContext.getContext(), uricheme))
      {
        Intent actionIntent = IntentFactory.createViewIntent(CoreContext.getContext(), uricheme);
        CoreContext.getContext().startActivity(actionIntent);
        return true;
      }
      else
      {
        DevLogger.i("No response found to handle the uri: " + uricheme);
      }
    }
    if (!message.getActions().getMainAction().isEmpty())
    {
      DevLogger.i("No response to handle any of the actions: " + message.getActions() + ". Launching application main Activity");
    }
    else
    {
      DevLogger.i("Launching application main Activity");
    }

    // If no URI could be handled, or there were none, the app's launch activity, if any, opens and false is
    // returned.
    Intent mainActivityIntent = IntentFactory.getLaunchIntent(CoreContext.getContext());
    if (mainActivityIntent != null)
    {
      CoreContext.getContext().startActivity(mainActivityIntent);
    }
    return false;
  }
}
