/*
 * Two ad formats; toString returns each constant's lowercase label, such as "inline", not its
 * name.
 */
package com.nornera.android.ads.private_;

public enum AdFormat
{

    INLINE("inline"),
    INTERSTITIAL("interstitial");

    private String label;

    AdFormat(String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        return this.label;
    }
}
