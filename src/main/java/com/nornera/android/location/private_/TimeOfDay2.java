/*
 * Holds an hour and a minute compared by value; the constructor does not check either range.
 */
package com.nornera.android.location.private_;

/**
 * A time of the day, hour (0-23) and minute (0-59).
 */
public class TimeOfDay2
{
    private int hour;
    private int minute;

    public TimeOfDay2(int hour, int minute)
    {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour()
    {
        return hour;
    }

    public int getMinute()
    {
        return minute;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        TimeOfDay2 that = (TimeOfDay2) o;

        return hour == that.hour && minute == that.minute;
    }

    @Override
    public int hashCode()
    {
        // Equal times share a hash, but distinct times can collide: 0:31 and 1:00 both give 31.
        return 31 * hour + minute;
    }

    @Override
    public String toString()
    {
        return "TimeOfDay2{" +
                "hour=" + hour +
                ", minute=" + minute +
                '}';
    }
}
