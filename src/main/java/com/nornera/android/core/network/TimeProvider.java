/*
 * Supplies the current time, corrected by a server timestamp, together with age checks on
 * elapsed-realtime readings and the device time-zone ID.
 */
package com.nornera.android.core.network;

public interface TimeProvider {
    void setServerTime(long serverTime);

    long getCurrentTime();

    boolean isExpired(long elapsedRealtime, long ageMax);

    String getTimeZoneId();

    void reset();
}
