/*
 * Creates HttpCall instances through a replaceable static instance, so tests can install a
 * subclass whose createCall returns a different call.
 */
package com.nornera.android.core.network;

import android.support.annotation.VisibleForTesting;

public class CallFactory
{
  private static CallFactory instance = new CallFactory();

  @VisibleForTesting
  public static void setInstance(CallFactory factory)
  {
    instance = factory;
  }

  @VisibleForTesting
  public static void reset()
  {
    // Restores a fresh default factory after a test replaced it.
    instance = new CallFactory();
  }

  public static HttpCall create(Headers headers, RequestConfig config, boolean checkConnectivity)
  {
    return instance.createCall(headers, config, checkConnectivity);
  }

  /**
   * Default implementation builds an HttpUrlConnectionCall; a subclass overriding this changes
   * what the static create returns.
   */
  public HttpCall createCall(Headers headers, RequestConfig config, boolean checkConnectivity)
  {
      return new HttpUrlConnectionCall(headers, config, checkConnectivity);
  }
}
