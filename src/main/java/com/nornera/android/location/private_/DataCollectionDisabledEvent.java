/*
 * Pairs a data collection status string with a moment measured by SystemClock.elapsedRealtime().
 * The status manager compares the status of consecutive events to detect a change, and uses the
 * timestamp to decide when a stored event is too old to suppress a repeat.
 */
package com.nornera.android.location.private_;

import android.os.SystemClock;

public class DataCollectionDisabledEvent {

    private String dataCollectionStatus;

    /**
     * Milliseconds since boot, not wall-clock time. The count restarts at each reboot.
     */
    private long elapsedTimestamp;


    public DataCollectionDisabledEvent(String dataCollectionStatus) {
        this.dataCollectionStatus = dataCollectionStatus;
        // Stamps the event with the moment it is created.
        elapsedTimestamp = SystemClock.elapsedRealtime();
    }

    /**
     * Rebuilds an event with a known timestamp, as when it is read back from storage, so its age
     * is still measured from the original moment.
     */
    public DataCollectionDisabledEvent(String dataCollectionStatus,
                                       long elapsedTimestamp) {
        this.dataCollectionStatus = dataCollectionStatus;
        this.elapsedTimestamp = elapsedTimestamp;
    }

    public String getDataCollectionStatus() {
        return dataCollectionStatus;
    }

    public long getElapsedTimestamp() {
        return elapsedTimestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataCollectionDisabledEvent that = (DataCollectionDisabledEvent) o;

        // Both fields take part in equality. A null status equals only another null status.
        if (elapsedTimestamp != that.elapsedTimestamp) return false;
        return dataCollectionStatus != null ? dataCollectionStatus.equals(that.dataCollectionStatus) : that.dataCollectionStatus == null;

    }

    @Override
    public int hashCode() {
        int result = dataCollectionStatus != null ? dataCollectionStatus.hashCode() : 0;
        result = 31 * result + (int) (elapsedTimestamp ^ (elapsedTimestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "DataCollectionDisabledEvent{" +
                "dataCollectionStatus='" + dataCollectionStatus + '\'' +
                ", elapsedTimestamp=" + elapsedTimestamp +
                '}';
    }
}
