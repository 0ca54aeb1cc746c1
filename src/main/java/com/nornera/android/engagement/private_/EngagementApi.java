package com.nornera.android.engagement.private_;

import com.nornera.android.core.network.ResponseInfoListener;
import com.nornera.android.engagement.request.PushProvider;

/**
 * The API of module Engage.
 *
 */
public interface EngagementApi extends ResponseInfoListener
{
  void trackPushReceived(RemoteMessage message);

  void trackPushClicked(RemoteMessage message);

  void trackPushPresented(RemoteMessage message);

  /**
   * Starts the Engagement mode.
   */
  void start();

  void trackRemoteMessageDecodedMap();

  void trackResourceRequest(long loadDuration);

  /**
   * Sets the provider of Push tokens
   *
   * @param provider the push provider
   */
  void setPushProvider(PushProvider provider);

  /**
   * Sets the User ID.
   *
   * @param userId the User ID.
   */
  void setUserId(String userId);

  /**
   * Set a custom property
   *
   * @param name the name of the property
   * @param value the value of the property
   */
  void setProperty(String name, String value);

  /**
   * Removes a custom property value.
   *
   * @param name the name of the property
   */
  void removeProperty(String name);

  /**
   * Registers an app event.
   *
   * @param name the name of the event
   * @param value the value of the event
   */
  void logValue(String name, long value);

  void trackRemoteMessageDecodedString();

  void trackRemoteMessagePresented();

  void trackUserAdded();

  void trackUserAddressAdded();
}
