package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.network.JsonModel;
import com.nornera.android.core.network.SerializationException;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * JSON form of one visit result; places is optional.
 */
public class EventData extends JsonModel {

    ///////////////////////////////////////////
    // Variables
    ///////////////////////////////////////////

    @JsonField(name = "event_type")
    String eventType;

    @JsonField(name = "event_id")
    String eventId;

    @JsonField(name = "location")
    NetworkLocationRecord location;

    @JsonField(name = "places")
    Set<PlaceInfo> places;

    public VisitResult parseEvent(
            @NonNull JSONObject json) throws SerializationException {
        parseFromJSON(json);
        return build();
    }

    VisitResult build() {
        // A missing "places" field yields an empty set, never null, unlike the location, which
        // stays null.
        Set<Place> placeSet = new HashSet<>();
        if (places != null) {
            for (PlaceInfo placeInfo : places) {
                placeSet.add(placeInfo.build());
            }
        }

        return new VisitResult.VisitResultBuilder()
                .setPlaceSet(placeSet)
                .setEventId(eventId)
                .setEventType(eventType)
                .setLocation(location != null ? location.toLocation() : null)
                .build();
    }
}
