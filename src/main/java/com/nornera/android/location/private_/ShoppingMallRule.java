/*
 * Tracks whether the device is at a shopping mall and saves the flag with
 * VisitsStorage.setShoppingMall. Wi-Fi scans match on configured mall Wi-Fi keywords, and an exit
 * matching the current event id clears the flag. Other visit results match on the "shopping_mall"
 * place type, and messages that decide nothing return the stored flag. Detection settings are left
 * alone, while prediction sleep latencies are set to fixed dwell times.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.util.Validator;
import com.nornera.android.location.LocationMessage;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ShoppingMallRule implements PlaceRule
{
    @NonNull
    private VisitsModeManagerConfig config;

    @NonNull
    private VisitsStorage state;

    @NonNull
    private SensorStore placeInfo;

    public ShoppingMallRule(@NonNull VisitsStorage state, @NonNull SensorStore placeInfo, @NonNull VisitsModeManagerConfig config)
    {
        this.config = config;
        this.state = state;
        this.placeInfo = placeInfo;
    }

    @Override
    public boolean evaluate(@NonNull LocationMessage locationMessage)
    {
        // Left null by non-scan, non-visit messages and by exits for other event ids, which makes
        // evaluate return the stored flag.
        Boolean match = null;

        if(locationMessage instanceof WifiScanEvent)
        {
            match = matchesPlace(((WifiScanEvent) locationMessage).getScanResults());
        }
        else if(locationMessage instanceof VisitResult)
        {
            VisitResult result = (VisitResult) locationMessage;

            if("exit".equals(result.getEventType()))
            {
                if(Validator.areEqualAndNonNull(result.getEventId(), placeInfo.getCurrentEventId()))
                {
                    match = false;
                }
            }
            else
            {
                match = hasShoppingType(result.getPlaceSet());
            }
        }

        if(match != null)
        {
            state.setShoppingMall(match);
        }
        else
        {
            match = state.isShoppingMall();
        }

        return match;
    }

    @Override
    public VisitDetectionConfig adjustSettings(@NonNull VisitDetectionConfig original)
    {
        return original;
    }

    @Override
    public VisitPredictionConfig adjustRequest(@NonNull VisitPredictionConfig original)
    {
        // Sets the default sleep latency to 10 minutes (600000 ms) and the maximum to 30 minutes
        // (1800000 ms), replacing whatever the original request had.
        return new VisitPredictionConfig.VisitPredictionConfigBuilder(original)
                .setDefaultSleepLatency(shortDwellMillis)
                .setMaxSleepLatency(longDwellMillis)
                .build();
    }

    private boolean matchesPlace(@NonNull Collection<NetworkScanResult> scanResults)
    {
        return CollectionSearch.containsAnyKeyword(scanResults, config.getShoppingMallWifiNames());
    }

    private static final List<String> shoppingTypes = Collections.singletonList("shopping_mall");

    /**
     * Both values are held in milliseconds and are package-visible for tests.
     */
    @VisibleForTesting
    static final long shortDwellMillis = TimeUnit.MINUTES.toMillis(10);

    @VisibleForTesting
    static final long longDwellMillis = TimeUnit.MINUTES.toMillis(30);

    /**
     * A null place set never matches; otherwise TagMatcher decides whether any place carries
     * "shopping_mall".
     */
    private boolean hasShoppingType(@Nullable Set<Place> collection)
    {
        return collection != null && TagMatcher.matchesAny(collection, shoppingTypes);
    }

}
