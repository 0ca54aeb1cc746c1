package com.nornera.android.location.private_;

import com.nornera.android.location.LocationListener2;
import com.nornera.android.location.LocationMessage;

/**
 * Adapts a LocationListener2 so it can be passed where a LocationMessage is expected.
 */
public class LocationSourceWrapper implements LocationMessage {

    private LocationListener2 source;

    public LocationSourceWrapper(LocationListener2 source) {
        this.source = source;
    }

    public LocationListener2 getSource() {
        return source;
    }

}
