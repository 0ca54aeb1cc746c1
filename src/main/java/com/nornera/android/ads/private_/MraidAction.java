/*
 * Maps MRAID command names to constants, each marked with whether the action is treated as needing
 * a user gesture.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;

public enum MraidAction
{
    OPEN("open", true),
    CLOSE("close", false),
    EXPAND("expand", true),
    RESIZE("resize", true),
    PLAY_VIDEO("playVideo", true),
    STORE_PICTURE("storePicture", true),
    USE_CUSTOM_CLOSE("useCustomClose", false),
    CREATE_CALENDAR_EVENT("createCalendarEvent", true),
    SET_ORIENTATION_PROPERTIES("setOrientationProperties", false),
    /**
     * Catch-all for unrecognized names; its empty value makes toString return "".
     */
    UNSPECIFIED("", false);

    private final String value;
    private final boolean userGesture;

    MraidAction(String value, boolean userGesture)
    {
        this.value = value;
        this.userGesture = userGesture;
    }

    /**
     * Never returns null: any unknown name, including "", gives UNSPECIFIED, and toString output
     * parses back to the same constant. A null argument throws from the switch.
     */
    @NonNull
    public static MraidAction fromString(String value)
    {
        switch (value)
        {
            case "open":
                return OPEN;
            case "close":
                return CLOSE;
            case "expand":
                return EXPAND;
            case "resize":
                return RESIZE;
            case "playVideo":
                return PLAY_VIDEO;
            case "useCustomClose":
                return USE_CUSTOM_CLOSE;
            case "createCalendarEvent":
                return CREATE_CALENDAR_EVENT;
            case "storePicture":
                return STORE_PICTURE;
            case "setOrientationProperties":
                return SET_ORIENTATION_PROPERTIES;
            default:
                return UNSPECIFIED;
        }
    }

    public boolean getUserGesture()
    {
        return userGesture;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
