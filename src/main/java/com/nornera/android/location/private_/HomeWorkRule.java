/*
 * Decides whether the device is at the user's home or work place and persists that flag in
 * VisitsStorage. Wi-Fi scan events are matched against the saved home and work Wi-Fi keys. Visit
 * results either clear the flag on exit from the current event or read home and work labels from
 * the visited places, and a label hit also saves the last seen Wi-Fi key as that place's network.
 * The currentPlace field carries the key from the latest Wi-Fi scan to the next labelled visit, so
 * a network is only learned when a scan arrives before the visit. Any other message returns the
 * stored flag unchanged.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.util.Validator;
import com.nornera.android.location.LocationMessage;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class HomeWorkRule implements PlaceRule
{
    @NonNull
    private VisitsStorage state;

    @NonNull
    private SensorStore placeInfo;

    @NonNull
    private VisitsModeManagerConfig config;

    @VisibleForTesting
    WifiKey currentPlace;

    /**
     * Static set of two times, 11:30 and 14:00, that adjustRequest adds to every prediction
     * request's meaningful times.
     */
    @VisibleForTesting
    static final Set<TimeOfDay2> timeSlots = createTimeSlots();

    public HomeWorkRule(@NonNull VisitsStorage state, @NonNull SensorStore placeInfo, @NonNull VisitsModeManagerConfig config)
    {
        this.state = state;
        this.placeInfo = placeInfo;
        this.config = config;
    }

    private static Set<TimeOfDay2> createTimeSlots()
    {
        Set<TimeOfDay2> set = new HashSet<>();
        set.add(new TimeOfDay2(11, 30));
        set.add(new TimeOfDay2(14, 00));
        return set;
    }

    @Override
    public boolean evaluate(@NonNull LocationMessage locationMessage)
    {
        // Stays null when the message decides nothing, for example an exit whose event id differs
        // from the current one, so the stored flag is returned instead of overwritten.
        Boolean match = null;

        if(locationMessage instanceof WifiScanEvent)
        {
            match = matchesHomeOrWorkWifi(((WifiScanEvent) locationMessage).getScanResults());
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
                match = updateFromLabels(result.getPlaceSet());
            }
        }

        if(match != null)
        {
            state.setHomeWork(match);
        }
        else
        {
            match = state.isHomeWork();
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
        // Upper bound for the stationary geofence, fixed at 4000 regardless of config; the base
        // radius and max sleep latency come from the home/work settings.
        final int radius = 4000;

        // Copies the static set before merging, so the shared timeSlots is not modified by this
        // method.
        Set<TimeOfDay2> newTimeSlots = new HashSet<>(timeSlots);
        newTimeSlots.addAll(original.getMeaningfulTimes());

        return new VisitPredictionConfig.VisitPredictionConfigBuilder(original)
                .setStationaryGeofenceRadius(config.getHomeWorkGeofenceRadius())
                .setStationaryGeofenceMaxRadius(radius)
                .setMaxSleepLatency(config.getHomeWorkLatency())
                .setMeaningfulTimes(newTimeSlots)
                .build();
    }


    private boolean matchesHomeOrWorkWifi(@NonNull Collection<NetworkScanResult> scanResults)
    {
        WifiKey strongestKey = CollectionSearch.findEnabledEntry(scanResults);

        boolean matches = false;

        // currentPlace is only replaced by a valid key; a scan without one leaves the previous key
        // in place and returns false.
        if(strongestKey != null && strongestKey.isValid())
        {
            currentPlace = strongestKey;

            final WifiKey HOME = state.loadHomeWifi();
            final WifiKey WORK = state.loadWorkWifi();

            matches = strongestKey.equals(HOME) || strongestKey.equals(WORK);
        }

        return matches;
    }

    private boolean updateFromLabels(@Nullable Set<Place> places)
    {
        if(places == null)
        {
            return false;
        }

        // Places are checked in iteration order, and home before work within each place, so the
        // first place carrying either label decides the result.
        for (Place place : places)
        {
            Set<String> labels = place.getUserContextSet();

            if(hasHomeLabel(labels))
            {
                WifiKey homeWifi = state.loadHomeWifi();
                // Writes storage only when the key changed, and does nothing while no Wi-Fi scan
                // has set currentPlace yet.
                if(currentPlace != null && !currentPlace.equals(homeWifi))
                {
                    state.saveHomeWifi(currentPlace);
                }

                return true;
            }

            if(hasWorkLabel(labels))
            {
                WifiKey workWifi = state.loadWorkWifi();
                if(currentPlace != null && !currentPlace.equals(workWifi))
                {
                    state.saveWorkWifi(currentPlace);
                }

                return true;
            }
        }

        return false;
    }

    private boolean hasHomeLabel(Set<String> collection)
    {
        return collection != null && toLowerCaseLabels(collection).contains("home");
    }

    private boolean hasWorkLabel(Set<String> collection)
    {
        return collection != null && toLowerCaseLabels(collection).contains("work");
    }

    /**
     * Lower-cases with Locale.US so "Home" or "WORK" match regardless of the device locale; null
     * labels are dropped.
     */
    private Set<String> toLowerCaseLabels(@NonNull Set<String> labels)
    {
        Set<String> out = new HashSet<>();

        for(String label : labels)
        {
            if(label != null)
            {
                out.add(label.toLowerCase(Locale.US));
            }
        }

        return out;
    }
}
