/*
 * Maps a numeric confidence level to its text label. Values outside 1 to 4, including 0 and
 * negatives, give "unknown" instead of failing.
 */
package com.nornera.android.location.private_;

/**
 * Confidence of a matcher decision, 1 (lowest) to 4 (highest), reported by its label in metadata.
 */
public class ConfidenceLevel
{
    private int level;

    public ConfidenceLevel(int level)
    {
        this.level = level;
    }

    public String getLabel()
    {
        switch(level)
        {
            case 1:
                return "low";
            case 2:
                return "medium";
            case 3:
                return "high";
            case 4:
                return "very_high";
            default:
                return "unknown";
        }
    }
}
