/*
 * Contract for the engagement module's event tracking. It combines a response-info listener with
 * one tracking call per engagement event. These cover the push message lifecycle, decoding of
 * remote messages, opt-in and opt-out, device registration, provider and user additions, scheduler
 * triggers and resource load time.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.network.ResponseInfoListener;
import com.nornera.android.engagement.request.PushProvider;

/**
 * The API of module Engage.
 *
 */
public interface EngagementApi extends ResponseInfoListener
{
  /**
   * The three push calls take the RemoteMessage itself, whereas the decode and presentation
   * counters below take no arguments.
   */
  void trackPushReceived(RemoteMessage message);

  void trackPushClicked(RemoteMessage message);

  void trackPushPresented(RemoteMessage message);

  /**
   * Starts the Engagement mode.
   */
  void start();

  void trackRemoteMessageDecodedMap();

  void trackResourceRequest(long loadDuration);

  void trackPushProviderAdded(PushProvider provider);

  void trackOptIn(String errorMessage);

  void trackDeviceRegistered(String providerName, String errorMessage);

  void trackOptOut(String errorMessage);

  void trackSchedulerTriggered(String action, long triggeringHour);

  void trackRemoteMessageDecodedString();

  void trackRemoteMessagePresented();

  void trackUserAdded();

  void trackUserAddressAdded();
}
