/*
 * Starts geofencing once the location component bus is running.
 */
package com.nornera.android.location.geofencing;

/**
 * The geofencing service of the location SDK, started by the geofencing init stage.
 */
public interface GeofenceApi
{
  void start();
}
