/*
 * Holds the orientation settings read from a string-valued property map, keeping the defaults for
 * absent keys.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;

import java.util.Map;

public class OrientationProperties
{
    private static final Orientation DEFAULT_FORCE_ORIENTATION = Orientation.NONE;

    public boolean allowOrientationChange = true;
    public Orientation forceOrientation = DEFAULT_FORCE_ORIENTATION;

    /**
     * Values are cast to String, so a non-string value throws ClassCastException. Any
     * allowOrientationChange text other than "true" (case-insensitive) gives false. An unknown
     * forceOrientation name sets the field to null instead of keeping NONE.
     */
    @NonNull
    public static OrientationProperties fromMap(Map<String, Object> propertiesMap)
    {
        OrientationProperties orientationProperties = new OrientationProperties();

        if (propertiesMap.containsKey("allowOrientationChange"))
        {
            orientationProperties.allowOrientationChange =
                    Boolean.parseBoolean((String) propertiesMap.get("allowOrientationChange"));
        }

        if (propertiesMap.containsKey("forceOrientation"))
        {
            orientationProperties.forceOrientation =
                    Orientation.fromString((String) propertiesMap.get("forceOrientation"));
        }

        return orientationProperties;
    }

    @Override
    public String toString()
    {
        return "[allowOrientationChange: " + allowOrientationChange +
                ", forceOrientation: " + forceOrientation + "]";
    }
}
