package com.nornera.android.location.private_;

import android.app.PendingIntent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Looper;

/**
 * Wraps LocationManager so callers can check provider and permission state first. The request
 * methods return false or do nothing when a request cannot be made.
 */
public interface LocationProvider
{

    /**
     * Check if the location provider is enabled for use.
     *
     * @param provider the name of the provider
     * @return {@code true} if the specified provider is enabled
     */
    boolean isProviderEnabled(String provider);

    /**
     * Request a single location update
     * <p>This uses an INTENT to send the location information.</p>
     *
     * @param provider the name of the provider
     * @param intent   a {@link PendingIntent} that will be delivered to location updates
     */
    boolean requestSingleUpdateIntent(String provider, PendingIntent intent);

    /**
     * Requests location updates from the given provider when it is enabled.
     *
     * @param minTimeInMillis requested minimum timing interval between location updates
     * @param minDistance     minimum distance between location updates change
     * @param listener        location listener
     * @param provider        name of the provider
     * @param looper          Looper for onLocationChanged to be called on
     */
    void requestLocationUpdates(String provider,
                                long minTimeInMillis,
                                float minDistance,
                                LocationListener listener,
                                Looper looper);

    /**
     * Registers for a single location update
     * for the given provider.
     * <p>Requires location permission</p>
     *
     * @param provider the name of the provider
     * @param listener location listener
     * @param looper   Looper for onLocationChanged to be called on
     */
    boolean requestSingleUpdate(String provider, LocationListener listener, Looper looper);

    /**
     * Removes location change updates for the given listener
     * <p>Requires location permission</p>
     *
     * @param listener location listener
     */
    void removeLocationUpdates(LocationListener listener);

    /**
     * Gets the last known location obtained from the provider
     * <p>Requires location permission</p>
     *
     * @param provider the name of the provider
     * @return the last known location
     */
    Location getLastKnownLocation(String provider);

    /**
     * Checks if there is a provider enabled
     *
     * @return {@code true} if there is a provider enabled
     */
    boolean isAnyProviderEnabled();

    /**
     * Returns {@code true} if the provider object has been initialized with the system location manager.
     */
    boolean isAvailable();

    /**
     * Set the Location Provider mode.
     *
     * @param mode the new mode.
     */
    void setMode(int mode);
}
