/*
 * Names the device features that CapabilityChecker probes; toString returns each feature's fixed
 * label, such as "inlineVideo", not the constant name.
 */
package com.nornera.android.ads.private_;

public enum FeatureType
{

    CALENDAR("calendar"),
    INLINE_VIDEO("inlineVideo"),
    SMS("sms"),
    STORE_PICTURE("storePicture"),
    TEL("tel");

    private String label;

    FeatureType(String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        return this.label;
    }
}
