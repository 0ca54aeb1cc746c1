/*
 * Estimates server time from one server timestamp and two device clocks, and persists that
 * snapshot in shared preferences. setServerTime records the server value with the elapsed-realtime
 * and wall-clock readings taken at that moment. getCurrentTime lazily loads the snapshot and
 * advances the server value by elapsed realtime. The snapshot is discarded when the wall clock has
 * moved differently from elapsed realtime by more than three minutes. The local clock is returned
 * whenever no valid estimate exists or the estimate is close to it.
 */
package com.nornera.android.core.network;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class PersistentTimeProvider implements TimeProvider {

    @VisibleForTesting
    static final String elapsedTimeKey = "system_elapsed_time";
    @VisibleForTesting
    static final String timeMillisKey = "system_time_millis";
    @VisibleForTesting
    static final String serverTimeKey = "server_time_field";
    private static final String intervalKey = "time_interval";
    private static final String currentTimeKey = "system_current_time";

    // After this interval, system time settings changed.
    private static final long maxDriftMillis = TimeUnit.MINUTES.toMillis(3);

    /**
     * These three values form one snapshot. A zero in any of them means no usable snapshot.
     */
    private AtomicLong elapsedRealtime;
    private AtomicLong systemTimeMillis;
    private AtomicLong serverTime;
    /**
     * Prevents getCurrentTime from reloading persisted values over a snapshot already set in
     * memory.
     */
    private AtomicBoolean loaded;

    public PersistentTimeProvider(Context context) {
        CoreContext.setContext(context);
        this.elapsedRealtime = new AtomicLong(0);
        this.systemTimeMillis = new AtomicLong(0);
        this.serverTime = new AtomicLong(0);
        this.loaded = new AtomicBoolean(false);
    }

    @Override
    public void setServerTime(long serverTime) {
        // Both device clocks are read together so that later deltas can be compared against each
        // other.
        long elapsedTime = SystemClock.elapsedRealtime();
        long systemTime = System.currentTimeMillis();

        this.elapsedRealtime.set(elapsedTime);
        this.systemTimeMillis.set(systemTime);
        this.serverTime.set(serverTime);

        this.loaded.set(true);

        saveState();
    }

    @Override
    public long getCurrentTime() {
        long currentTime = System.currentTimeMillis();

        // On first use the stored snapshot is read back. Readings persisted before a reboot keep
        // the old elapsed-realtime base and are judged by estimateServerTime.
        if (!this.loaded.get()) {
            loadState();
        }

        long currentTimeFromServer = estimateServerTime(currentTime);
        // The server estimate is used only when it differs from the local clock by more than three
        // minutes. Example: a gap of 120000 ms returns local time, and a gap of 300000 ms returns
        // the estimate.
        boolean usingServerTime = currentTimeFromServer > 0 &&
                !isWithinDrift(currentTimeFromServer, currentTime);

        return usingServerTime ? currentTimeFromServer : currentTime;
    }

    @Override
    public boolean isExpired(long elapsedRealtime, long ageMax) {
        // A negative span means the stored reading came from a later elapsed-realtime base, for
        // example before a reboot, so it counts as expired.
        long elapsed = SystemClock.elapsedRealtime() - elapsedRealtime;
        return elapsed < 0 || elapsed > ageMax;
    }

    @Override
    public String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    @Override
    public void reset() {
        clearState();
    }

    private long estimateServerTime(long currentTime) {
        long elapsedTime = this.elapsedRealtime.get();
        long savedServerTime = this.serverTime.get();
        long systemTime = this.systemTimeMillis.get();

        boolean valid = elapsedTime != 0 && savedServerTime != 0 && systemTime != 0;

        if (valid) {
            // Under normal use both clocks advance alike. Example: 60000 ms of elapsed time
            // against a wall-clock jump of 600000 ms differs by 540000 ms, which is over 180000,
            // so the state is cleared and 0 is returned.
            long deltaElapsed = SystemClock.elapsedRealtime() - elapsedTime;
            long deltaSystem = currentTime - systemTime;

            boolean changedSystem = !isWithinDrift(deltaElapsed, deltaSystem);

            if (changedSystem) {
                clearState();
            } else {
                // Elapsed realtime is not changed by clock settings, so it is the delta added to
                // the server value.
                return savedServerTime + deltaElapsed;
            }
        }

        return 0;
    }

    private boolean isWithinDrift(long deltaElapsed, long deltaSystem) {
        long elapsedClockDiff = Math.abs(deltaElapsed - deltaSystem);
        return elapsedClockDiff <= maxDriftMillis;
    }

    private void clearState() {
        this.elapsedRealtime.set(0);
        this.systemTimeMillis.set(0);
        this.serverTime.set(0);

        // Zeros are written to storage too, so a later load also finds no snapshot.
        saveState();
    }

    private void loadState() {
        this.elapsedRealtime.set(getPreferences().getLongOrDefault(elapsedTimeKey, 0L));
        this.systemTimeMillis.set(getPreferences().getLongOrDefault(timeMillisKey, 0L));
        this.serverTime.set(getPreferences().getLongOrDefault(serverTimeKey, 0L));

        // Marked loaded even when every value is 0, so an empty store is not re-read on each call.
        this.loaded.set(true);
    }

    /**
     * Writes the three snapshot values and deletes two other keys from the same store in one
     * commit.
     */
    private void saveState() {
        getPreferences()
                .putLong(elapsedTimeKey, this.elapsedRealtime.get())
                .putLong(timeMillisKey, this.systemTimeMillis.get())
                .putLong(serverTimeKey, this.serverTime.get())
                .remove(intervalKey)
                .remove(currentTimeKey)
                .commit();
    }

    @NonNull
    private SharedPrefsManager.PreferenceStore getPreferences() {
        return SharedPrefsManager.getInstance(CoreContext.getContext())
                .getPreferences("com.nornera.android.core.util.time.TimeProvider");
    }
}
