/*
 * Turns a place name or a coordinate pair into one Android Address through the platform Geocoder.
 * Both public methods go through geocode, which asks for at most one result and hands the list to
 * mergeAddresses. Each public method then overwrites part of the result with its own input. A
 * missing context, an absent geocoder backend, a NullPointerException or an IOException all yield
 * null instead of an exception.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.Validator;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class AddressResolver
{

    private static final String TAG = LogTags.getTag(AddressResolver.class);

    private AddressResolver()
    {}

    /**
     * Geocodes the name in the caller's locale. On success, the first address line is replaced by
     * the given name, so the result shows the caller's text and not the geocoder's formatted line.
     */
    @Nullable
    public static Address getAddressFromName(Context context, @NonNull Locale locale, @NonNull String name)
    {
        Address address = geocode(context, locale, name, null, null);

        if(address != null)
        {
            address.setAddressLine(0, name);
        }

        return address;
    }

    /**
     * Reverse-geocodes in English. The result's coordinates are then set to the query point, so
     * callers get back exactly the point they asked about, whatever position the geocoder
     * attached.
     */
    @Nullable
    public static Address getAddressFromLocation(Context context, final double latitude, final double longitude)
    {
        Address address = geocode(context, Locale.ENGLISH, null, latitude, longitude);

        if(address != null)
        {
            address.setLatitude(latitude);
            address.setLongitude(longitude);
        }

        return address;
    }

    /**
     * A non-null name selects forward geocoding and the coordinates are ignored. With a null name,
     * reverse geocoding uses the two coordinates.
     */
    @Nullable
    private static Address geocode(
            Context context,
            @NonNull Locale locale,
            String name,
            Double latitude,
            Double longitude)
    {
        Address address = null;
        List<Address> addressList = null;

        // Without a context nothing is attempted and null is returned.
        if(context != null)
        {
            try
            {
                // When the platform has no geocoder backend, addressList stays null and the result
                // is null.
                if (Geocoder.isPresent())
                {

                    final Geocoder geocoder = new Geocoder(context.getApplicationContext(), locale);

                    if (name != null)
                    {
                        // maxResults is 1, so the list normally holds at most one entry and the
                        // merge below just returns it.
                        addressList = geocoder.getFromLocationName(name, 1);
                    }
                    else
                    {
                        addressList = geocoder.getFromLocation(latitude, longitude, 1);
                    }
                }
            }
            catch (NullPointerException e)
            {
                // Geocoder failure, treated as no result
            }
            catch (IOException e)
            {
                // Service unavailable or connection failed, treated as no result
            }

            // Also reached after a caught exception, with addressList still null, which
            // mergeAddresses turns into null.
            address = mergeAddresses(addressList);
        }

        return address;
    }

    /**
     * Starts from the first address and fills each of its null fields from later entries in list
     * order, so earlier entries win. The first entry itself is mutated and returned, and a null or
     * empty list gives null. Example: if the first entry has a locality but no postal code and the
     * second has a postal code, the result has both.
     */
    @Nullable
    private static Address mergeAddresses(List<Address> addressList)
    {
        Address mergedAddress = null;

        if(addressList != null)
        {
            for (Address address : addressList)
            {
                if (mergedAddress == null)
                {
                    // Preserve the first address
                    mergedAddress = address;
                }
                else
                {
                    // If field is null on merged address, use the field from the address to be merged.
                    if (mergedAddress.getCountryName() == null)
                    { mergedAddress.setCountryName(address.getCountryName()); }
                    if (mergedAddress.getCountryCode() == null)
                    { mergedAddress.setCountryCode(address.getCountryCode()); }
                    if (mergedAddress.getAdminArea() == null)
                    { mergedAddress.setAdminArea(address.getAdminArea()); }
                    if (mergedAddress.getSubAdminArea() == null)
                    { mergedAddress.setSubAdminArea(address.getSubAdminArea()); }
                    if (mergedAddress.getLocality() == null)
                    { mergedAddress.setLocality(address.getLocality()); }
                    if (mergedAddress.getSubLocality() == null)
                    { mergedAddress.setSubLocality(address.getSubLocality()); }
                    if (mergedAddress.getPostalCode() == null)
                    { mergedAddress.setPostalCode(address.getPostalCode()); }
                    if (mergedAddress.getThoroughfare() == null)
                    {
                        mergedAddress.setThoroughfare(address.getThoroughfare());
                    }
                    if (mergedAddress.getSubThoroughfare() == null)
                    { mergedAddress.setSubThoroughfare(address.getSubThoroughfare()); }

                    // Full address is updated only if it was missing
                    if (mergedAddress.getAddressLine(0) == null)
                    { mergedAddress.setAddressLine(0, address.getAddressLine(0)); }

                    // Update coordinates if missing and address has one
                    if (!hasCoordinates(mergedAddress) && hasCoordinates(address))
                    {
                        mergedAddress.setLatitude(address.getLatitude());
                        mergedAddress.setLongitude(address.getLongitude());
                    }
                }

                // Checked after every entry, including the first. Once coordinates and all ten
                // text fields are filled, later entries cannot change anything, because fields are
                // only copied when null, so the loop stops.
                if (mergedAddress != null && hasCoordinates(mergedAddress) &&
                        Validator.areNotNullNorEmpty(
                                mergedAddress.getCountryName(),
                                mergedAddress.getCountryCode(),
                                mergedAddress.getAdminArea(),
                                mergedAddress.getSubAdminArea(),
                                mergedAddress.getPostalCode(),
                                mergedAddress.getThoroughfare(),
                                mergedAddress.getSubThoroughfare(),
                                mergedAddress.getLocality(),
                                mergedAddress.getSubLocality(),
                                mergedAddress.getAddressLine(0)))
                {
                    // Stops once the address has coordinates and none of the address fields is empty.
                    break;
                }
            }
        }

        return mergedAddress;
    }

    /**
     * Both latitude and longitude must be set. A half-set address counts as having none, so the
     * merge copies both values from the next entry that has them.
     */
    private static boolean hasCoordinates(@NonNull Address address)
    {
        return address.hasLatitude() && address.hasLongitude();
    }
}
