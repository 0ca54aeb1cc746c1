/*
 * Maps seven screen anchor positions to Android Gravity flag combinations and parses them from
 * lowercase hyphenated names.
 */
package com.nornera.android.ads.private_;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;

public enum AdPosition
{
    /**
     * LEFT and RIGHT are absolute rather than start and end, so placement does not flip in
     * right-to-left layouts.
     */
    @SuppressLint("RtlHardcoded")
    TOP_LEFT(Gravity.TOP | Gravity.LEFT),
    TOP_CENTER(Gravity.TOP | Gravity.CENTER_HORIZONTAL),
    @SuppressLint("RtlHardcoded")
    TOP_RIGHT(Gravity.TOP | Gravity.RIGHT),
    CENTER(Gravity.CENTER),
    @SuppressLint("RtlHardcoded")
    BOTTOM_LEFT(Gravity.BOTTOM | Gravity.LEFT),
    BOTTOM_CENTER(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
    @SuppressLint("RtlHardcoded")
    BOTTOM_RIGHT(Gravity.BOTTOM | Gravity.RIGHT);

    private final int gravity;

    AdPosition(int gravity)
    {
        this.gravity = gravity;
    }

    /**
     * Falls back to defaultValue whenever fromString gives null.
     */
    @NonNull
    public static AdPosition parseOrDefault(String value, AdPosition defaultValue)
    {
        AdPosition position = fromString(value);
        return position == null ? defaultValue : position;
    }

    /**
     * Matching is exact and case-sensitive, so "Top-Left" yields null. Switching on a null String
     * throws NullPointerException.
     */
    @Nullable
    public static AdPosition fromString(String value)
    {
        switch (value)
        {
            case "top-left":
                return TOP_LEFT;
            case "top-center":
                return TOP_CENTER;
            case "top-right":
                return TOP_RIGHT;
            case "center":
                return CENTER;
            case "bottom-left":
                return BOTTOM_LEFT;
            case "bottom-center":
                return BOTTOM_CENTER;
            case "bottom-right":
                return BOTTOM_RIGHT;
            default:
                return null;
        }
    }

    public int getGravity()
    {
        return gravity;
    }
}
