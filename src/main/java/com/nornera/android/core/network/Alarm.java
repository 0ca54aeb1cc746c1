/*
 * Pairs an AlarmInfo with a trigger time and orders alarms by that time. Comparator.compare and
 * compareTo both reduce to a comparison of trigger times. An Alarm can therefore sort alarms
 * itself, or serve as the comparator for a list of them. The wrapped info never affects the order,
 * yet equals and hashCode use both fields. The code and alarm type are read through the wrapped
 * AlarmInfo.
 */
package com.nornera.android.core.network;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Comparator;

public class Alarm implements Comparable<Alarm>, Comparator<Alarm> {

    public static final int TYPE_RTC = 0;
    public static final int TYPE_ELAPSED_REALTIME = 1;

    // [START] Constructor ---------------------------------------------------------------------------

    private AlarmInfo alarmInfo;
    /**
     * The only value that decides order between alarms; its clock and unit are whatever the
     * creator of the Alarm used.
     */
    private long triggerTime;

    public Alarm(@NonNull AlarmInfo alarmInfo, long triggerTime) {
        this.alarmInfo = alarmInfo;
        this.triggerTime = triggerTime;
    }

    // [END] Constructor ---------------------------------------------------------------------------


    // [START] Getters -----------------------------------------------------------------------------

    public int getCode() {
        return alarmInfo.getCode();
    }

    public AlarmInfo getAlarmInfo() {
        return alarmInfo;
    }

    /**
     * Boxes the field into a Long, which compareByTriggerTime needs in order to call
     * Long.compareTo.
     */
    public Long getTriggerTime() {
        return triggerTime;
    }

    public int getAlarmType() {
        return alarmInfo.getAlarmType();
    }

    // [END] Getters -------------------------------------------------------------------------------


    // [START] Comparing ---------------------------------------------------------------------------

    @Override
    public int compare(Alarm alarm1, Alarm alarm2) {
        // Reads only the two arguments and never this instance, so any Alarm can serve as the
        // comparator when sorting others.
        return compareByTriggerTime(alarm1, alarm2);
    }

    @Override
    public int compareTo(@NonNull Alarm alarm) {
        return compareToAlarm(alarm);
    }

    public int compareByTriggerTime(Alarm alarm1, Alarm alarm2) {
        return alarm1.getTriggerTime().compareTo(alarm2.getTriggerTime());
    }

    /**
     * Gives the same result as compareByTriggerTime(this, alarm), using unboxed comparisons. Two
     * alarms with equal times return 0 even when equals between them is false.
     */
    public int compareToAlarm(@NonNull Alarm alarm) {
        if (this.getTriggerTime() < alarm.getTriggerTime()) {
            return -1;
        }
        else if (this.getTriggerTime() > alarm.getTriggerTime()) {
            return 1;
        }
        return 0;
    }

    // [END] Comparing -----------------------------------------------------------------------------


    // [START] Equality methods --------------------------------------------------------------------

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so an instance of a subclass never equals a plain Alarm.
        if (o == null || getClass() != o.getClass()) return false;

        Alarm alarm = (Alarm) o;

        if (triggerTime != alarm.triggerTime) return false;
        // A null alarmInfo on both sides counts as equal; null on one side only does not.
        return alarmInfo != null ? alarmInfo.equals(alarm.alarmInfo) : alarm.alarmInfo == null;
    }

    @Override
    public int hashCode() {
        int result = alarmInfo != null ? alarmInfo.hashCode() : 0;
        // Folds the 64-bit time into an int by XORing its halves; for example, 0x100000002 gives 2
        // ^ 1 = 3.
        result = 31 * result + (int) (triggerTime ^ (triggerTime >>> 32));
        return result;
    }

    // [END] Equality methods ----------------------------------------------------------------------


    // [START] toString method ---------------------------------------------------------------------

    @Override
    public String toString() {
        return "Alarm{" + "info=" + alarmInfo +
                ", triggerTime=" + triggerTime +
                '}';
    }

    // [END] toString method -----------------------------------------------------------------------


    // [START] IntDefs -----------------------------------------------------------------------------

    @IntDef({TYPE_ELAPSED_REALTIME, TYPE_RTC})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AlarmDef {
    }

    // [END] IntDefs -------------------------------------------------------------------------------


}
