/*
 * Reads a latitude, longitude, accuracy and timestamp as a JsonModel and turns them into an
 * android.location.Location.
 */
package com.nornera.android.location.private_;

import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;

import com.nornera.android.core.network.JsonModel;

public class NetworkLocationRecord
        extends JsonModel
{
    @JsonField (name = "latitude")
    private double latitude;

    @JsonField (name = "longitude")
    private double longitude;

    @JsonField (name = "accuracy")
    private float accuracy;

    @JsonField (name = "timestamp")
    private long timestamp;

    @NonNull
    public Location toLocation()
    {
        // The provider is always LocationManager.NETWORK_PROVIDER, and setTime treats the
        // timestamp as milliseconds since the epoch in UTC.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(timestamp);

        return location;
    }
}
