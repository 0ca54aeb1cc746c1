/*
 * Contract for keeping the push registration current and for reporting a message's received,
 * presented and clicked events; DefaultPushController accepts null callbacks.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.network.Callback;
import com.nornera.android.core.network.SerializationException;

public interface PushController
{
  void refresh() throws SerializationException;

  void refreshWithCallback(Callback<Void> callback);

  void trackReceived(RemoteMessage message, Callback<Void> callback);

  void setPushEnabled(boolean active, Callback<Void> callback);

  void resync();

  void trackPresented(RemoteMessage message, Callback<Void> callback);

  void trackClicked(RemoteMessage notification, Callback<Void> callback);
}
