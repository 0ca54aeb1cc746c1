/*
 * Tracks a travelling flag in VisitsStorage. Predicted-geofence events set it from average
 * velocity, a "visit" result clears it, and everything else returns the stored value. The rule
 * also disables the transit geofence in every prediction request it adjusts.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.location.LocationMessage;

public class VisitRule implements PlaceRule
{
    private VisitsStorage state;
    private VisitsModeManagerConfig config;

    public VisitRule(VisitsStorage state, VisitsModeManagerConfig config)
    {
        this.state = state;
        this.config = config;
    }

    @Override
    public boolean evaluate(@NonNull LocationMessage locationMessage)
    {
        if(locationMessage instanceof PredictedGeofenceEvent)
        {
            return evaluateProximity((PredictedGeofenceEvent) locationMessage);
        }
        else if(locationMessage instanceof VisitResult)
        {
            return evaluateVisit((VisitResult) locationMessage);
        }

        return state.isTravelling();
    }

    @Override
    public VisitPredictionConfig adjustRequest(@NonNull VisitPredictionConfig original)
    {
        return new VisitPredictionConfig.VisitPredictionConfigBuilder(original)
                .setTransitGeofenceEnabled(false)
                .build();
    }

    @Override
    public VisitDetectionConfig adjustSettings(@NonNull VisitDetectionConfig original)
    {
        return original;
    }

    private boolean evaluateProximity(PredictedGeofenceEvent e)
    {
        // Inclusive comparison, so a velocity exactly equal to the configured threshold counts as
        // travelling.
        boolean travelling = e.getAverageVelocity() >= config.getVelocityThreshold();
        state.setTravelling(travelling);
        return travelling;
    }

    private boolean evaluateVisit(VisitResult e)
    {
        // Other visit event types, such as exits, leave the stored flag untouched.
        if ("visit".equals(e.getEventType())) {
            state.setTravelling(false);
        }
        return state.isTravelling();
    }
}
