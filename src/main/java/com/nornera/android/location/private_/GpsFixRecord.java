/*
 * Copies a GpsFix's latitude, longitude, altitude, bearing and speed into a JsonModel and rebuilds
 * a GpsFix through its builder.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.network.JsonModel;

public class GpsFixRecord
        extends JsonModel
{
    @JsonField(name = "lat")
    private double latitude;

    @JsonField(name = "lng")
    private double longitude;

    /**
     * Altitude, bearing and speed are boxed so null can pass through to the builder; latitude and
     * longitude are primitives and read 0 when unset.
     */
    @JsonField(name = "altitude")
    private Double altitude;

    @JsonField(name = "bearing")
    private Float bearing;

    @JsonField(name = "speed")
    private Float speed;

    public GpsFixRecord()
    {
    }

    public GpsFixRecord(@NonNull GpsFix gpsFix)
    {
        latitude = gpsFix.getLatitude();
        longitude = gpsFix.getLongitude();
        altitude = gpsFix.getAltitude();
        bearing = gpsFix.getBearing();
        speed = gpsFix.getSpeed();
    }

    @NonNull
    public GpsFix toGpsFix()
    {
        return new GpsFix.GpsFixBuilder()
                .setLatitude(latitude)
                .setLongitude(longitude)
                .setAltitude(altitude)
                .setBearing(bearing)
                .setSpeed(speed)
                .build();
    }
}
