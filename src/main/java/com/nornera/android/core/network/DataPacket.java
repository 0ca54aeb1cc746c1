/*
 * Pairs a payload with two int codes that tell the requestor how to label and decode it. The
 * fields are final, but the byte array is stored and returned as given, so changing that array
 * changes the packet.
 */
package com.nornera.android.core.network;

/**
 * A processed block of binary data ready to be sent, with its content type (1 = JSON) and its
 * encoding (100 = plain, 101 = gzip), as {@link DataRequestor} reads them.
 */
public class DataPacket
{
    private final byte[] data;
    private final int contentType;
    private final int encoding;

    public DataPacket(byte[] data, int contentType, int encoding)
    {
        this.data = data;
        this.contentType = contentType;
        this.encoding = encoding;
    }

    public byte[] getData()
    {
        return data;
    }

    public int getContentType()
    {
        return contentType;
    }

    public int getEncoding()
    {
        return encoding;
    }
}
