package com.nornera.android.location.private_;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.location.LocationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a chain of {@link PlaceRule} filters and adjusts the detection and
 * prediction settings with the first filter that matches the given message.
 */
public class LocationFilterChain
{

    private static final String logTag = LogTags.getTag(LocationFilterChain.class);

    @VisibleForTesting
    List<PlaceRule> filters;
    @VisibleForTesting
    PlaceRule activeDetectionFilter;
    @VisibleForTesting
    PlaceRule activePredictionFilter;

    /**
     * Creates a new {@link LocationFilterChain}.
     *
     * @param context The context to be set in the core context.
     */
    public LocationFilterChain(Context context, VisitsStorage store, SensorStore sensorStore)
    {
        CoreContext.setContext(context);
        filters = new ArrayList<>(); // keep order
        registerFilters(store, sensorStore);
        activeDetectionFilter = null;
        activePredictionFilter = null;
    }

    /**
     * Returns possibly adjusted settings in case a filter matches the message.
     *
     * @param current The current settings.
     * @param location The current message.
     * @return An unchanged or adjusted settings object.
     */
    public VisitDetectionConfig applyToDetectionConfig(@NonNull VisitDetectionConfig current, @NonNull LocationMessage location)
    {
        // fall back to the default settings when the active filter no longer matches
        final VisitDetectionConfig evaluated = isDetectionFilterStale(location) ? defaultDetectionConfig() : current;
        // The first matching filter wins, so the registration order in registerFilters sets the
        // priority.
        final PlaceRule rule = findMatchingFilter(location);
        // A rule that matches adjusts the base settings, which are the defaults if the previous
        // filter went stale. It also becomes the active filter.
        if (rule != null)
        {
            activeDetectionFilter = rule;
            return rule.adjustSettings(evaluated);
        }
        return evaluated;
    }

    /**
     * Returns a possibly adjusted request in case a filter matches the message.
     *
     * @param current current request
     * @param location current message
     * @return an unchanged or adjusted request object.
     */
    public VisitPredictionConfig applyToPredictionConfig(@NonNull VisitPredictionConfig current, @NonNull LocationMessage location)
    {
        // fall back to the default settings when the active filter no longer matches
        final VisitPredictionConfig evaluated = isPredictionFilterStale(location) ? defaultPredictionConfig() : current;
        final PlaceRule rule = findMatchingFilter(location);
        if (rule != null)
        {
            activePredictionFilter = rule;
            return rule.adjustRequest(evaluated);
        }
        return evaluated;
    }

    private PlaceRule findMatchingFilter(@NonNull LocationMessage location)
    {
        for (PlaceRule p : filters)
        {
            if (p.evaluate(location))
            {
                return p;
            }
        }
        return null;
    }

    private boolean isDetectionFilterStale(@NonNull LocationMessage location)
    {
        return activeDetectionFilter != null && !activeDetectionFilter.evaluate(location);
    }

    private boolean isPredictionFilterStale(@NonNull LocationMessage location)
    {
        return activePredictionFilter != null && !activePredictionFilter.evaluate(location);
    }

    /**
     * Clears the active filter as a side effect, so a later non-match does not count as stale
     * again.
     */
    private VisitDetectionConfig defaultDetectionConfig()
    {
        activeDetectionFilter = null;
        final VisitManagerConfig visitManagerConfig = SdkComponents.getLocationSettingsInstance().getVisitManagerConfig();
        return visitManagerConfig != null ? visitManagerConfig.getVisitDetectionConfig() : new VisitDetectionConfig();
    }

    private VisitPredictionConfig defaultPredictionConfig()
    {
        activePredictionFilter = null;
        final VisitManagerConfig visitManagerConfig = SdkComponents.getLocationSettingsInstance().getVisitManagerConfig();
        return visitManagerConfig != null ? visitManagerConfig.getVisitPredictionConfig() : new VisitPredictionConfig();
    }

    private void registerFilters(VisitsStorage store, SensorStore sensorStore)
    {
        final VisitManagerConfig visitManagerConfig = SdkComponents.getLocationSettingsInstance().getVisitManagerConfig();
        final VisitsModeManagerConfig settings = (visitManagerConfig == null) ?
                new VisitManagerConfig().getVisitsModeManagerConfig() :
                visitManagerConfig.getVisitsModeManagerConfig();
        // Order is priority: home/work, shopping mall, retail place, then generic visit.
        filters.add(new HomeWorkRule(store, sensorStore, settings));
        filters.add(new ShoppingMallRule(store, sensorStore, settings));
        filters.add(new RetailPlaceRule(store, sensorStore, settings));
        filters.add(new VisitRule(store, settings));
    }

}
