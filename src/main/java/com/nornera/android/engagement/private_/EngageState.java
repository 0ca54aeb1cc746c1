/*
 * Contract for the engagement registration state: the current RegisterDeviceConfig, user, push
 * provider, pending UserAddress message, push-enabled flag, last-update time and retry count.
 * User, provider and pending message may be null when read but must be non-null when set, so
 * removing them goes through the clear methods.
 */
package com.nornera.android.engagement.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.engagement.request.PushProvider;
import com.nornera.android.engagement.user.EngageUser;

public interface EngageState {

  RegisterDeviceConfig getState();

  void setState(RegisterDeviceConfig config);

  void setPendingMessage(@NonNull UserAddress pushMessage);

  void setUser(@NonNull EngageUser user);

  void setPushProvider(@NonNull PushProvider provider);

  void setLastUpdate(long time);

  void setPushNotificationsEnabled(boolean enabled);

  long getLastUpdate();

  @Nullable EngageUser getUser();

  @Nullable PushProvider getPushProvider();

  @Nullable UserAddress getPendingMessage();

  boolean isPushNotificationsEnabled();

  void clearPushProvider();

  void clearPendingMessage();

  void reset();

  void clearUser();

  int getRetryCount();

}
