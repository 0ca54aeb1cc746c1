package com.nornera.android.location.private_;

import com.nornera.android.core.network.JsonModel;

import java.util.Set;

public class PlaceInfo extends JsonModel {

    ///////////////////////////////////////////
    // Variables
    ///////////////////////////////////////////

    @JsonField(name = "name")
    private String name;

    @JsonField(name = "id")
    private String placeId;

    @JsonField(name = "reliability")
    private String reliability;

    @JsonField(name = "labels")
    private Set<String> labels;

    @JsonField(name = "user_context")
    private Set<String> userContext;

    Place build() {
        return new Place.PlaceBuilder()
                .setName(name)
                .setId(placeId)
                .setLabelSet(labels)
                .setUserContextSet(userContext)
                .setReliability(parseReliability(reliability))
                .build();
    }

    /**
     * Unrecognised values fall back to 0, the same as "LOW". A null value also
     * falls back to 0.
     */
    static int parseReliability(String reliability){
        if (reliability == null) {
            return 0;
        }
        switch (reliability) {
            case "MEDIUM":
                return 1;
            case "HIGH":
                return 2;
            case "LOW":
                return 0;
        }
        return 0;
    }
}
