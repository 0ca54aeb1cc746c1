/*
 * Contract for a rule that turns location messages into a true/false state and may rewrite
 * detection and prediction configs.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.location.LocationMessage;

public interface PlaceRule
{
    boolean evaluate(@NonNull LocationMessage locationMessage);

    VisitDetectionConfig adjustSettings(@NonNull VisitDetectionConfig original);

    VisitPredictionConfig adjustRequest(@NonNull VisitPredictionConfig original);
}
