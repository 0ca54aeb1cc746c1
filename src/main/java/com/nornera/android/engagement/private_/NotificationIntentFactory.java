/*
 * Builds the broadcast PendingIntent fired when a notification is tapped, and reads the message
 * back out of that broadcast's Intent.
 */
package com.nornera.android.engagement.private_;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.nornera.android.core.CoreContext;

public class NotificationIntentFactory
{

  private final Class<? extends BroadcastReceiver> receiverClass;

  public NotificationIntentFactory(Class<? extends BroadcastReceiver> receiverClass)
  {
    this.receiverClass = receiverClass;
  }

  /**
   * The message travels as an extra under a fixed key, with a fixed action, to the configured
   * receiver class; extractMessage reads the same key.
   */
  public PendingIntent createClickIntent(RemoteMessage message)
  {
    Intent clickIntent = new Intent(CoreContext.getContext(), receiverClass);
    clickIntent.setAction("com.android.nornera.ads.notification_click");
    clickIntent.putExtra("com.android.nornera.ads.notification_click_extra", message);
    // Each message has its own request code, so FLAG_CANCEL_CURRENT replaces only an earlier intent
    // of the same message.
    return PendingIntent.getBroadcast(CoreContext.getContext(), message.getId().hashCode(), clickIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  /**
   * Returns null when the extra is absent, for example for an Intent not built by
   * createClickIntent.
   */
  public static RemoteMessage extractMessage(Intent intent)
  {
    if (intent.hasExtra("com.android.nornera.ads.notification_click_extra"))
    {
      return (RemoteMessage) intent.getSerializableExtra("com.android.nornera.ads.notification_click_extra");
    }
    return null;
  }
}
