/*
 * Implements the checks by delegating to the core Validator and to LocationSdkChecker, whose
 * cached class lookup answers both location-SDK methods.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.network.AppState;
import com.nornera.android.core.network.CommunicationException;
import com.nornera.android.core.network.InvalidResponseException;
import com.nornera.android.core.util.Validator;

public class DefaultApiValidator implements ApiValidator
{
  @Override
  public void checkSdkVersion()
  {
    Validator.sdkVersion();
  }

  @Override
  public void validateAuthenticationId(AppState authenticationStorage) throws InvalidResponseException
  {
    Validator.authenticationIdAccess(authenticationStorage);
  }

  @Override
  public void checkLocationSdk() throws CommunicationException
  {
    // Unlike isLocationSdkAvailable, this is a hard failure: the CommunicationException stops
    // DefaultPushController's refresh before any request is built.
    if (!LocationSdkChecker.isLocationSdkPresent())
    {
      throw new CommunicationException("Missing com.nornera.android:android-sdk-location");
    }
  }

  @Override
  public boolean isLocationSdkAvailable()
  {
    return LocationSdkChecker.isLocationSdkPresent();
  }
}
