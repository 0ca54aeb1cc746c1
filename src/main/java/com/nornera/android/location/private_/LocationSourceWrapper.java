package com.nornera.android.location.private_;

import com.nornera.android.location.LocationMessage;

/**
 * Adapts a LocationSource so it can be passed where a LocationMessage is expected.
 */
public class LocationSourceWrapper implements LocationMessage {

    private LocationSource source;

    public LocationSourceWrapper(LocationSource source) {
        this.source = source;
    }

    public LocationSource getSource() {
        return source;
    }

}
