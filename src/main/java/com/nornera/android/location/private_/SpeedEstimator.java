package com.nornera.android.location.private_;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Computes the radius of the geofence based on the current speed of the subject.
 */
public class SpeedEstimator
{

    @NonNull
    private VisitPredictionConfig settings;

    /**
     * Parameterized constructor
     *
     * @param settings The source of settings.
     */
    public SpeedEstimator(@NonNull VisitPredictionConfig settings)
    {
        this.settings = settings;
    }

    /**
     * Estimates speed and applies a formula to the given state in order to
     * calculate the literal geofence radius.
     *
     * @param previous The previous reading.
     * @param current The current reading.
     * @return The computed update.
     */
    public PredictedGeofenceEvent estimateSpeed(@Nullable Fingerprint previous, @NonNull Fingerprint current)
    {
        // Without a previous reading, the radius is the configured minimum, clamped to the
        // maximum.
        final GpsScan currentGps = current.getGpsScan();
        double computedRadius = 0;
        double accuracy = currentGps != null ? currentGps.getAccuracy() : computedRadius;
        PredictedGeofenceEvent.PredictedGeofenceEventBuilder updateBuilder =
                new PredictedGeofenceEvent.PredictedGeofenceEventBuilder();
        if (previous != null)
        {
            final PredictedGeofenceEvent partialUpdate = computeMovement(previous.getGpsScan(), currentGps);
            updateBuilder = new PredictedGeofenceEvent.PredictedGeofenceEventBuilder(partialUpdate);
            // The radius grows to the distance covered at the average speed over the dwell time.
            // It never falls below the GPS accuracy. For example, a speed of 0.01 m/ms over 60000
            // ms gives 600.
            computedRadius = Math.max(partialUpdate.getAverageVelocity() * settings.getTransitGeofenceDwellTime(),
                    accuracy);
        }
        return updateBuilder.setGeofenceRadius(
                Math.min(settings.getTransitGeofenceMaxRadius(),
                        Math.max(settings.getTransitGeofenceRadius(), computedRadius))).build();
    }

    private PredictedGeofenceEvent computeMovement(@Nullable GpsScan anchorGps, @Nullable GpsScan currentGps)
    {
        final PredictedGeofenceEvent.PredictedGeofenceEventBuilder stateBuilder =
                new PredictedGeofenceEvent.PredictedGeofenceEventBuilder();

        if (anchorGps != null && currentGps != null)
        {
            final Location source = GpsScan.toLocation(anchorGps);
            final Location target = GpsScan.toLocation(currentGps);
            // Times are in milliseconds, so the velocity is in metres per millisecond.
            final long interval = target.getTime() - source.getTime();

            // Zero or negative elapsed time leaves the movement fields unset, which avoids
            // dividing by zero.
            if (interval > 0)
            {
                final double distance = target.distanceTo(source);
                stateBuilder.setMovementDuration(interval)
                        .setDistance(distance)
                        .setAverageVelocity(distance / interval);
            }
        }

        return stateBuilder.build();
    }
}
