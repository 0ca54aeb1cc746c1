/*
 * Holds a session id with start and end times in milliseconds. Only the end time can change,
 * through setEndTime, and equality is by identity because equals is not overridden.
 */
package com.nornera.android.location.private_;

/**
 * A user (app) or screen session: its id, start time and end time (ms). The end time moves
 * forward while the session runs.
 */
public class UserSession
{
    private String id;
    private long startTime;
    private long endTime;

    public UserSession(String id, long startTime, long endTime)
    {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getId()
    {
        return id;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    /**
     * Nothing keeps the end after the start; the caller must keep that order.
     */
    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    @Override
    public String toString()
    {
        return "UserSession{" +
                "id='" + id + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
