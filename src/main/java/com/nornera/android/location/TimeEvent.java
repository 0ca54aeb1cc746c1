package com.nornera.android.location;

/**
 * Posted when the device time or time zone changed.
 */
public class TimeEvent
    implements LocationMessage
{
}
