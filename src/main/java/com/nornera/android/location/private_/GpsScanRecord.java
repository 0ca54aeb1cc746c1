/*
 * Serialises a GpsScan as a JsonModel: the accuracies, timestamp and mock-provider flag are copied
 * directly, while the fix and the address become nested records. toGpsScan rebuilds the scan
 * through its builder and converts the nested records back.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.network.JsonModel;

public class GpsScanRecord
        extends JsonModel
{
    @JsonField(name = "gps_acc")
    private float gpsAccuracy;

    /**
     * Boxed so a missing value survives as null, whereas gpsAccuracy is a primitive and reads 0
     * when unset.
     */
    @JsonField(name = "vertical_acc")
    private Float verticalAccuracy;

    @JsonField(name = "bearing_acc")
    private Float bearingAccuracy;

    @JsonField(name = "speed_acc")
    private Float speedAccuracy;

    @JsonField(name = "gps_ts")
    private long gpsTimestamp;

    @JsonField(name = "gps_fix")
    private GpsFixRecord gpsFix;

    @JsonField(name = "address")
    private AddressRecord address;

    @JsonField(name = "mock_location")
    private boolean mockLocation;

    public GpsScanRecord()
    {
    }

    public GpsScanRecord(@NonNull GpsScan gpsScan)
    {
        gpsAccuracy = gpsScan.getAccuracy();
        verticalAccuracy = gpsScan.getVerticalAccuracy();
        bearingAccuracy = gpsScan.getBearingAccuracy();
        speedAccuracy = gpsScan.getSpeedAccuracy();
        gpsTimestamp = gpsScan.getTimestamp();

        // The fix and address are wrapped only when present, so either field stays null for a scan
        // without it.
        if (gpsScan.getGpsFix() != null)
        {
            gpsFix = new GpsFixRecord(gpsScan.getGpsFix());
        }
        if (gpsScan.getAddress() != null)
        {
            address = new AddressRecord(gpsScan.getAddress());
        }

        mockLocation = gpsScan.isFromMockProvider();
    }

    @NonNull
    public GpsScan toGpsScan()
    {
        GpsScan.GpsScanBuilder builder = new GpsScan.GpsScanBuilder()
                .setAccuracy(gpsAccuracy)
                .setVerticalAccuracy(verticalAccuracy)
                .setBearingAccuracy(bearingAccuracy)
                .setSpeedAccuracy(speedAccuracy)
                .setTimestamp(gpsTimestamp)
                .setFromMockProvider(mockLocation);

        // Nested parts reach the builder only when present, leaving the builder's default
        // otherwise; this mirrors the null checks in the constructor.
        if (gpsFix != null)
        {
            builder.setGpsFix(gpsFix.toGpsFix());
        }
        if (address != null)
        {
            builder.setAddress(address.toAddress());
        }

        return builder.build();
    }
}
