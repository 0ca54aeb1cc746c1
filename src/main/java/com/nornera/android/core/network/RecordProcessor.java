/*
 * Contract for the step between storage and sending: a list of stored entries goes in, one packet
 * comes out, and an IOException is thrown if packing fails.
 */
package com.nornera.android.core.network;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Packs a batch of stored records into a {@link DataPacket} to be sent by a {@link Requestor}.
 */
public interface RecordProcessor
{
    DataPacket process(List<EventEntry> events) throws IOException;

    /**
     * Data attached once to every packet, next to the records.
     */
    void addGeneralData(Map<String, Serializable> data);
}
