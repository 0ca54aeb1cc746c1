package com.nornera.android.core.network;

/**
 * Interface to define a requestor, an object that sends pre-processed packages of binary data.
 */
public interface Requestor<G>
{
    /**
     * The callback receives the response converted to type G, or a CommunicationException.
     */
    void send(DataPacket data, Endpoint endpoint, Callback<G> callback);
}
