package com.nornera.android.location.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.network.JsonModel;
import com.nornera.android.core.network.SerializationException;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class EventsResponse extends JsonModel {

    ///////////////////////////////////////////
    // Variables
    ///////////////////////////////////////////

    @JsonField(name = "results")
    Set<EventData> events;

    /**
     * Returns null rather than an empty set when the response has no "results" field.
     */
    @Nullable
    public Set<VisitResult> parseEvents(
            @NonNull JSONObject json) throws SerializationException {
        parseFromJSON(json);
        return convertEvents();
    }

    private Set<VisitResult> convertEvents() {
        if (events != null) {
            Set<VisitResult> results = new HashSet<>();
            for (EventData eventData : events) {
                // Results go into a HashSet, so events that build to equal VisitResults are merged
                // into one.
                results.add(eventData.build());
            }
            return results;
        }
        return null;
    }
}
