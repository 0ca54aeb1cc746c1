package com.nornera.android.location;

import com.nornera.android.core.network.Callback;
import com.nornera.android.location.models.SerializableAddress;
import com.nornera.android.location.private_.LocationEvent;

import java.util.Collection;

/**
 * The server and geocoding calls of the location SDK.
 */
public interface LocationApi
{
  /**
   * Fetches the location config; the callback gets the raw answer.
   */
  void requestConfig(Callback<byte[]> callback);

  /**
   * Sends visit events to the visits service; the callback gets the raw answer (their places).
   */
  void sendVisits(Collection<LocationEvent> events, Callback<byte[]> callback);

  /**
   * Reverse-geocodes a position; null when nothing is found.
   */
  SerializableAddress resolve(double latitude, double longitude) throws Exception;
}
