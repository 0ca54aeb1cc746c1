package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Flattens a DetectionEvent into a map of serializable values with readable state names.
 */
public class StateChangeEvent2 {

    ///////////////////////////////////////////
    // Variables
    ///////////////////////////////////////////

    private int previousState;
    private int currentState;
    private Set<MetadataEntry> metadata;

    ///////////////////////////////////////////
    // Initialization
    ///////////////////////////////////////////

    public StateChangeEvent2(@NonNull DetectionEvent event) {
        previousState = event.getPreviousState();
        currentState = event.getCurrentState();
        metadata = event.getMetadata();
    }

    public Map<String, Serializable> toMap() {

        Map<String, Serializable> map = new HashMap<>();
        map.put("previous_state", stateName(previousState));
        map.put("current_state", stateName(currentState));

        // metadata comes straight from the event and is not null-checked; a null set throws here.
        ArrayList<Object> metadataList = new ArrayList<>(metadata.size());
        for (MetadataEntry feature : metadata) {
            metadataList.add(MetadataRecord.toMap(feature));
        }
        map.put("metadata", metadataList);

        return map;
    }

    ///////////////////////////////////////////
    // Private
    ///////////////////////////////////////////

    private static String stateName(int transition) {
        // Any state code not listed maps to "unknown" instead of failing.
        switch (transition) {
            case 2:
                return "stationary";
            case 1:
                return "in_transit";
            case 4:
                return "error";
            default:
                return "unknown";
        }
    }
}
