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
   * Sets the push listener
   *
   * @param listener the listener
   */
  void addListener(RemoteMessage listener);

  /**
   * Replaces the push listener.
   *
   * @param listener the new listener
   */
  void replaceListener(RemoteMessage listener);

  /**
   * Removes the current push listener.
   *
   * @param listener the listener to remove
   */
  void removeListener(RemoteMessage listener);

  /**
   * Starts the Engagement mode.
   */
  void start();

  /**
   * Stops the Engagement mode.
   */
  void stop();

  /**
   * Start the Engagement mode after a delay.
   *
   * @param millisecondsDelay the delay in milliseconds.
   */
  void setDelay(long millisecondsDelay);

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

  /**
   * Flushes the pending messages.
   */
  void flush();

  /**
   * Pause the Engagement mode.
   */
  void pause();

  /**
   * Resume the Engagement mode.
   */
  void resume();

  /**
   * Reset the Engagement mode.
   */
  void reset();
}
