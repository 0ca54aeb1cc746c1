/*
 * Declares the checks run before registering a device: the SDK version, a stored authentication id
 * and whether the location SDK is present.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.network.AppState;
import com.nornera.android.core.network.CommunicationException;
import com.nornera.android.core.network.InvalidResponseException;

public interface ApiValidator
{
  void checkSdkVersion();

  void validateAuthenticationId(AppState appState) throws InvalidResponseException;

  void checkLocationSdk() throws CommunicationException;

  boolean isLocationSdkAvailable();
}
