/*
 * Decides whether two GPS scans lie within a distance threshold and reports how trustworthy that
 * decision is. match measures the distance between the two fixes and tags the result with that
 * distance and a confidence label. It also stores a level of 1 to 3 taken from both scans'
 * accuracies. getWeight returns that stored level, so it reflects the last compared pair and must
 * be read after match, as ScanMatcher.match does.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

public class GpsDistanceMatcher
        implements Matcher<GpsScan>
{
    // Distance before which two locations are considered the same
    private float thresholdMeters;
    /**
     * Starts at 1 and is overwritten by each match that gets past the null checks; early returns
     * leave the previous value in place.
     */
    private int confidence;

    public GpsDistanceMatcher(float thresholdMeters)
    {
        this.thresholdMeters = thresholdMeters;
        confidence = 1;
    }

    @Override
    public int getWeight() {
        return confidence;
    }

    @Override
    @NonNull
    public MatcherResult match(@Nullable GpsScan lastGpsScan, @Nullable GpsScan newGpsScan)
    {
        Set<MetadataEntry> confidenceMetadata = new HashSet<MetadataEntry>();

        if (lastGpsScan == null || newGpsScan == null)
        {
            return new MatcherResult("gps_match", 0);
        }

        GpsFix lastLocation = lastGpsScan.getGpsFix();
        GpsFix newLocation = newGpsScan.getGpsFix();

        if (lastLocation == null || newLocation == null)
        {
            return new MatcherResult("gps_match", 0);
        }

        confidence = accuracyLevel(lastGpsScan.getAccuracy(), newGpsScan.getAccuracy());

        float distance = DistanceCalculator.distanceBetween(lastLocation.getLatitude(),
                lastLocation.getLongitude(), newLocation.getLatitude(),
                newLocation.getLongitude());

        confidenceMetadata.add(new MetadataEntry("gps_distance", Float.toString(distance)));
        confidenceMetadata.add(new MetadataEntry("confidence", new ConfidenceLevel(confidence).getLabel()));

        // Code 1 when the distance is at or below the threshold, 2 beyond it; with a threshold of
        // 100, a distance of exactly 100 gives 1.
        return new MatcherResult("gps_match",
            distance <= thresholdMeters ? 1 :
                2, confidenceMetadata);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GpsDistanceMatcher that = (GpsDistanceMatcher) o;

        // Only the threshold counts, so ScanMatcher's HashSet keeps a single GpsDistanceMatcher
        // per threshold value.
        return Float.compare(that.thresholdMeters, thresholdMeters) == 0;
    }

    @Override
    public int hashCode()
    {
        return (thresholdMeters != +0.0f ? Float.floatToIntBits(
                thresholdMeters) : 0);
    }

    /**
     * The worse accuracy decides: 30 and 80 give 2 because 80 reaches 50, while 600 paired with
     * anything gives 1.
     */
    private int accuracyLevel(float lastAccuracy, float newAccuracy)
    {
        if (lastAccuracy >= 500.0f ||
                newAccuracy >= 500.0f)
        {
            return 1;
        }
        else if (lastAccuracy >= 50.0f ||
                newAccuracy >= 50.0f)
        {
            return 2;
        }
        else
        {
            return 3;
        }
    }
}
