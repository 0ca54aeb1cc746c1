package com.nornera.android.location.private_;

import com.nornera.android.location.LocationMessage;

/**
 * A marker location message that carries no data.
 */
public class LocationEventMarker implements LocationMessage {

}
