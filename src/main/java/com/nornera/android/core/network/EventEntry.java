/*
 * Holds one queued event: its timestamp, type and map of serializable values, plus the database
 * row id and stored byte size once it has been read back from storage.
 */
package com.nornera.android.core.network;

import java.io.Serializable;
import java.util.Map;

public class EventEntry {

    private long timestamp;
    private String eventType;
    private Map<String, Serializable> eventValues;
    /**
     * Stays -1 unless the entry was built from a stored row.
     */
    private int rowId;
    /**
     * Stored blob length; 0 for entries made with the short constructor.
     */
    private long binarySize;

    /**
     * timestamp is unboxed into a long, so passing null throws NullPointerException.
     */
    public EventEntry(Long timestamp, Map<String, Serializable> event, String eventType) {
        this.timestamp = timestamp;
        this.eventValues = event;
        this.eventType = eventType;
        this.rowId = -1;
    }

    public EventEntry(Long timestamp, Map<String, Serializable> event, String eventType,
                      int rowId, long binarySize) {
        this(timestamp, event, eventType);
        this.rowId = rowId;
        this.binarySize = binarySize;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getEventType() {
        return eventType;
    }

    public Map<String, Serializable> getEventValues() {
        return eventValues;
    }

    public int getRowId() {
        return rowId;
    }

    public long getBinarySize() {
        return binarySize;
    }

    /**
     * Compares all five fields, so an event before storage differs from the same event read back,
     * through rowId and binarySize.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventEntry that = (EventEntry) o;

        if (timestamp != that.timestamp) return false;
        if (rowId != that.rowId) return false;
        if (binarySize != that.binarySize) return false;
        if (eventValues != null ? !eventValues.equals(that.eventValues) : that.eventValues != null) {
            return false;
        }
        return eventType != null ? eventType.equals(that.eventType) : that.eventType == null;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit timestamp into 32 bits by xoring its two halves.
        int result = (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (rowId ^ (rowId >>> 32));
        result = 31 * result + (int) (binarySize ^ (binarySize >>> 32));
        result = 31 * result + (eventValues != null ? eventValues.hashCode() : 0);
        result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "EventEntry{" +
                "timestamp=" + timestamp +
                ", event=" + eventValues +
                ", eventType='" + eventType + '\'' +
                ", rowId=" + rowId +
                ", binarySize=" + binarySize +
                '}';
    }
}
