/*
 * Contract for showing a push message as a notification and handling its click, each reporting its
 * outcome through a callback.
 */
package com.nornera.android.engagement.private_;

import android.support.annotation.DrawableRes;

import com.nornera.android.core.network.Callback;

public interface PushNotifier
{
  void present(RemoteMessage message, @DrawableRes int iconId, int id, String channelId, final Callback<Void> callback);

  boolean handleClick(RemoteMessage message, Callback<Void> callback);
}
