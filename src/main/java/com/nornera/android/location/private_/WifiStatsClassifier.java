/*
 * Maps WifiScanStats to an environment level by trying four threshold rules from
 * EnvironmentDetectorConfig in a fixed order and returning the first match. The strong and mixed
 * rules give 2, and the weak and nearby rules give 1. Empty stats, or no match, give 0. The order
 * matters because the rules can overlap: stats that meet both the strong and the weak rule get 2.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class WifiStatsClassifier
{

	@NonNull
	private EnvironmentDetectorConfig thresholds;

	public WifiStatsClassifier( @Nullable EnvironmentDetectorConfig thresholds )
	{
		// A null config is replaced by defaults, so thresholds is never null.
		this.thresholds = thresholds == null ? new EnvironmentDetectorConfig() : thresholds;
	}

	public int classify( @NonNull WifiScanStats scanStats )
	{
		if( !scanStats.isEmpty() )
		{
			if( matchesStrongSignal( scanStats ) )
			{
				return 2;
			}
			if( matchesWeakSignal( scanStats ) )
			{
				return 1;
			}
			if( matchesNearby( scanStats ) )
			{
				return 1;
			}
			if( matchesMixed( scanStats ) )
			{
				return 2;
			}
		}

		return 0;
	}

	private boolean matchesStrongSignal( WifiScanStats scanStats )
	{
		return scanStats.getAccessPointsCount() >= thresholds.getFirstAccessPointsNumberThreshold() &&
			scanStats.getLevelAverage() <= thresholds.getSecondAccessPointsAverageThreshold();
	}

	private boolean matchesWeakSignal( WifiScanStats scanStats )
	{
		// && binds tighter than ||. The rule holds with enough strong access points, or with
		// enough moderate ones together with an average at least the first average threshold.
		return scanStats.getFirstOrderCount() >= thresholds.getMinimumFirstOrderAccessPoints() ||
			scanStats.getSecondOrderCount() >= thresholds.getMinimumSecondOrderAccessPoints() &&
				scanStats.getLevelAverage() >= thresholds.getFirstAccessPointsAverageThreshold();
	}

	private boolean matchesNearby( WifiScanStats scanStats )
	{
		return scanStats.getAccessPointsCount() <= thresholds.getSecondAccessPointsNumberThreshold() &&
			scanStats.getSecondOrderCount() <= thresholds.getMinimumSecondOrderAccessPoints() &&
			scanStats.getLevelAverage() >= thresholds.getSecondAccessPointsAverageThreshold();
	}

	private boolean matchesMixed( WifiScanStats scanStats )
	{
		// Parsed as two alternatives: at least the second number threshold of access points with
		// an average at or below the second average threshold, or few moderate access points with
		// an average at or above it.
		return scanStats.getAccessPointsCount() >= thresholds.getSecondAccessPointsNumberThreshold() &&
			scanStats.getLevelAverage() <= thresholds.getSecondAccessPointsAverageThreshold() ||
			scanStats.getSecondOrderCount() <= thresholds.getMinimumSecondOrderAccessPoints() &&
				scanStats.getLevelAverage() >= thresholds.getSecondAccessPointsAverageThreshold();
	}
}
