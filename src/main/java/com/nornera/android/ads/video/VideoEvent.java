/*
 * Names the stages a video ad can report. toString gives the lower-case name used in tracking and
 * events.
 */
package com.nornera.android.ads.video;

import java.util.Locale;

/**
 * The stages of a video ad, as named in its tracking URLs and events ("started", "midpoint", ...).
 */
public enum VideoEvent
{
    IMPRESSION,
    STARTED,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETED,
    PLAYING,
    PAUSED,
    ERROR,
    MUTE,
    UNMUTE,
    SKIP,
    RESTART,
    CLICK_THRU,
    TIME_SPENT_VIEWING,
    PROGRESS;

    @Override
    public String toString()
    {
        // The English locale keeps the lower-casing independent of the device language;
        // CLICK_THRU, for example, becomes "click_thru".
        return name().toLowerCase(Locale.ENGLISH);
    }
}
