/*
 * Keeps one address with the coordinates it was stored for and returns it for lookups near those
 * coordinates. Both methods synchronize on the instance, so the address and its coordinates always
 * change together.
 */
package com.nornera.android.location.private_;

import android.location.Location;
import android.support.annotation.Nullable;

import com.nornera.android.location.models.SerializableAddress;

public final class AddressCache
{
    private SerializableAddress address;
    private double latitude;
    private double longitude;

    @Nullable
    public synchronized SerializableAddress getCachedAddress(double latitude, double longitude)
    {
        if (address == null)
            return null;

        final float[] distance = new float[3];
        Location.distanceBetween(latitude, longitude, this.latitude, this.longitude, distance);

        // The distance is in metres: a lookup 9.5 m from the stored point reuses the address, and
        // one 10 m away gets null.
        return distance[0] < 10 ? address : null;
    }

    public synchronized void cacheAddress(SerializableAddress address, double latitude, double longitude)
    {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
