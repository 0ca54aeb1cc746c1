package com.nornera.android.engagement.private_;

import android.location.Address;
import android.support.annotation.NonNull;

/**
 * Class responsible for resolving the coordinates of user addresses.
 */

@SuppressWarnings("WeakerAccess")
public class GeoResolver
{
  /**
   *  Resolves the coordinates of a user defined address from its address line when it has no coordinates.
   *  @param userAddress UserAddress of the user defined address.
   *  @return UserAddress with the resolved coordinates, or the provided argument if they could not be resolved.
   */

  public static UserAddress resolveCoordinates(@NonNull UserAddress userAddress)
  {
    // Geocoding is tried only when both coordinates are missing and there is an address line. A
    // partly filled pair of coordinates is returned unchanged.
    if (userAddress.getLatitude() == null && userAddress.getLongitude() == null &&
        userAddress.getAddressLine() != null)
    {
      Address address = ServiceLocator.getRequestApi().geocode(userAddress.getLocale(), userAddress.getAddressLine());
      // A geocoder result without both coordinates is treated as no result, so the input comes
      // back unchanged.
      if (address != null && address.hasLatitude() && address.hasLongitude())
      {
        userAddress = userAddress.toBuilder()
            .setLatitude(address.getLatitude())
            .setLongitude(address.getLongitude())
            .setAreCoordinatesFromGeocoder(true)
            .build();
      }
    }

    return userAddress;
  }
}
