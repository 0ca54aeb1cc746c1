package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.util.Factory;
import com.nornera.android.location.LocationComponentConfig;

/** Factory for creating instances of GeofencingComponent */
public interface GeofencingComponentFactory<T> extends Factory
{
    /**
     * Creates a new location component
     *
     * @param context      the context
     * @param locationConfig the locationConfig
     * @return the location component
     */
    T create(Context context, LocationComponentConfig locationConfig);
}
