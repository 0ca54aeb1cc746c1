package com.nornera.android.location;

/**
 * A message carried by the LocationComponentConfig bus between location components.
 */
public interface LocationMessage
{
}
