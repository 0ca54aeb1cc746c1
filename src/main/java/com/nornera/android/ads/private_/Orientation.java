/*
 * Pairs three orientation names with ActivityInfo screen orientation codes and converts in both
 * directions.
 */
package com.nornera.android.ads.private_;

import android.content.pm.ActivityInfo;
import android.support.annotation.Nullable;

public enum  Orientation
{
    PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
    NONE(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    private final int code;

    Orientation(int code)
    {
        this.code = code;
    }

    /**
     * Exact lowercase match only; any other name yields null.
     */
    @Nullable
    public static Orientation fromString(String name)
    {
        switch (name)
        {
            case "portrait":
                return PORTRAIT;
            case "landscape":
                return LANDSCAPE;
            case "none":
                return NONE;
            default:
                return null;
        }
    }

    /**
     * Only the portrait, landscape and unspecified codes are recognized; other codes, such as
     * sensor-based ones, return null.
     */
    public static Orientation fromCode(int code)
    {
        switch (code)
        {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                return PORTRAIT;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                return LANDSCAPE;
            case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
                return NONE;
            default:
                return null;
        }
    }

    public int getCode()
    {
        return code;
    }
}
