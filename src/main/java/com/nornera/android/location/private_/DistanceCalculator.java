/*
 * Returns the distance in metres between two points, read from the one-slot array that
 * Location.distanceBetween fills.
 */
package com.nornera.android.location.private_;

import android.location.Location;

public class DistanceCalculator
{

    public static float distanceBetween(double lat1, double lng1, double lat2, double lng2)
    {
        float[] distance = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, distance);
        return distance[0];
    }
}
