/*
 * JSON form of a DataCollectionDisabledEvent that the status manager uses to keep the last event
 * in preferences. Fields are read and written through JsonModel by their JsonField names. An
 * instance can be built empty, parsed from a JSONObject, or copied from an event, and toEvent
 * turns it back into an event.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.network.JsonModel;
import com.nornera.android.core.network.SerializationException;
import com.nornera.android.core.util.MultiValueMaps;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersistedCollectionEvent extends JsonModel {

    @JsonModel.JsonField(name = "data_collection_status")
    private String dataCollectionStatus;

    /**
     * Holds the raw elapsed-realtime value, which restarts from zero at reboot.
     */
    @JsonField(name = "elapsed_ts")
    private long elapsedTimestamp;

    public PersistedCollectionEvent()
    {
    }

    public PersistedCollectionEvent( @NonNull JSONObject jsonSource ) throws SerializationException
    {
        this();
        parseFromJSON( jsonSource );
    }

    public PersistedCollectionEvent( @NonNull DataCollectionDisabledEvent event )
    {
        this.dataCollectionStatus = event.getDataCollectionStatus();
        this.elapsedTimestamp = event.getElapsedTimestamp();
    }

    public DataCollectionDisabledEvent toEvent()
    {
        // Keeps the stored timestamp instead of stamping a new one, so staleness is measured from
        // when the event was first created.
        DataCollectionDisabledEvent event = new DataCollectionDisabledEvent(dataCollectionStatus, elapsedTimestamp);
        return event;
    }

    public Map<String, Serializable> toMap()
    {
        Map<String, Serializable> map = new HashMap<>();
        // Only the status goes into the map, and only when it is not null. The timestamp is left
        // out.
        MultiValueMaps.putIfNotNull( map, "data_collection_status", dataCollectionStatus);
        return map;
    }
}
