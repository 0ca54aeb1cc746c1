/*
 * Tracks whether the device is at a grocery or department store and stores the flag through
 * VisitsStorage's grocery-store setter. Wi-Fi scans match when any network fits a configured
 * grocery Wi-Fi keyword, and an exit for the current event clears the flag. Other visit results
 * match on place types. Any message that yields no decision returns the stored flag. The rule also
 * switches detection to weighted Wi-Fi similarity with a low threshold.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.util.Validator;
import com.nornera.android.location.LocationMessage;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class RetailPlaceRule implements PlaceRule
{
    @NonNull
    private VisitsModeManagerConfig config;

    @NonNull
    private VisitsStorage state;

    @NonNull
    private SensorStore placeInfo;

    public RetailPlaceRule(@NonNull VisitsStorage state, @NonNull SensorStore placeInfo, @NonNull VisitsModeManagerConfig config)
    {
        this.config = config;
        this.state = state;
        this.placeInfo = placeInfo;
    }

    @Override
    public boolean evaluate(@NonNull LocationMessage locationMessage)
    {
        Boolean match = null;

        if(locationMessage instanceof WifiScanEvent)
        {
            match = matchesPlace(((WifiScanEvent) locationMessage).getScanResults());
        }
        else if(locationMessage instanceof VisitResult)
        {
            VisitResult result = (VisitResult) locationMessage;

            // An exit for a different event id leaves match null, so the stored state is kept.
            if("exit".equals(result.getEventType()))
            {
                if(Validator.areEqualAndNonNull(result.getEventId(), placeInfo.getCurrentEventId()))
                {
                    match = false;
                }
            }
            else
            {
                match = hasRetailType(result.getPlaceSet());
            }
        }

        if(match != null)
        {
            state.setGroceryStore(match);
        }
        else
        {
            match = state.isGroceryStore();
        }

        return match;
    }

    @Override
    public VisitDetectionConfig adjustSettings(@NonNull VisitDetectionConfig original)
    {
        // Enables signal-weighted Wi-Fi comparison and sets the similarity threshold to 0.05. A
        // WifiMatcher built from this config then reports code 1 once more than 5% of the weight
        // is shared.
        return new VisitDetectionConfig.VisitDetectionConfigBuilder(original)
                .setWifiWeightEnabled(true)
                .setWifiSimilarityThreshold(0.05f)
                .build();
    }

    @Override
    public VisitPredictionConfig adjustRequest(@NonNull VisitPredictionConfig original)
    {
        return original;
    }

    private boolean matchesPlace(@NonNull Collection<NetworkScanResult> scanResults)
    {
        return CollectionSearch.containsAnyKeyword(scanResults, config.getGroceryStoreWifiNames());
    }

    /**
     * Place types accepted by hasRetailType; a null place set never matches.
     */
    private static final List<String> retailTypes = Arrays.asList("grocery_or_supermarket", "department_store");

    private boolean hasRetailType(@Nullable Set<Place> collection)
    {
        return collection != null && TagMatcher.matchesAny(collection, retailTypes);
    }

}
