/*
 * Maps action names sent as strings to constants and back: toString returns the exact string that
 * fromAction matches.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;

public enum ActionType
{
    PLAY_VIDEO("playVideo"), STORE_PICTURE("storePicture"), CREATE_CALENDAR_EVENT("createCalendarEvent"), UNDEFINED("");

    private String value;

    ActionType(String val)
    {
        value = val;
    }

    /**
     * Matching is exact and case-sensitive; any other string, including empty, gives UNDEFINED,
     * and a null action throws NullPointerException from the string switch.
     */
    public static ActionType fromAction(@NonNull String action)
    {
        switch (action)
        {
            case "playVideo":
                return PLAY_VIDEO;
            case "storePicture":
                return STORE_PICTURE;
            case "createCalendarEvent":
                return CREATE_CALENDAR_EVENT;
            default:
                return UNDEFINED;
        }
    }

    @Override
    public String toString()
    {
        return value;
    }
}
