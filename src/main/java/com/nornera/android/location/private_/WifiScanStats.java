/*
 * Summarises one Wi-Fi scan for the classifier: how many access points it saw, their mean level,
 * and how many are strong (level -69 or higher) or moderate (within levelRange). Instances are
 * built only through fromScans and have no setters.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.network.IntegerRange;

import java.util.Collection;

public class WifiScanStats
{

	/**
	 * Moderate band used for secondOrderCount. It is tested only after the strong test fails, so a
	 * level counts toward at most one of the two counts.
	 */
	@VisibleForTesting static final IntegerRange levelRange = IntegerRange.create( -80, -70 );

	private int accessPointsCount;
	private double levelAverage;
	private int firstOrderCount;
	private int secondOrderCount;

	private WifiScanStats()
	{

	}

	public static WifiScanStats fromScans( @NonNull Collection<NetworkScanResult> scanResults )
	{
		WifiScanStats stats = new WifiScanStats();

		// The count is set even for an empty collection, which leaves the average and both counts
		// at 0.
		stats.accessPointsCount = scanResults.size();

		if( !scanResults.isEmpty() )
		{
			double levelAverage = 0.0d;
			int firstOrderCount = 0;
			int secondOrderCount = 0;

			for( NetworkScanResult scanResult : scanResults )
			{
				int level = scanResult.getLevel();
				levelAverage += level;

				if( isStrongLevel( level ) )
				{
					firstOrderCount++;
				}
				else if( inLevelRange( level ) )
				{
					secondOrderCount++;
				}
			}

			stats.firstOrderCount = firstOrderCount;
			stats.secondOrderCount = secondOrderCount;
			// Example: levels -60, -75 and -90 sum to -225, giving an average of -75, one strong
			// access point and one moderate one. The -90 reading counts toward neither.
			stats.levelAverage = levelAverage / stats.accessPointsCount;
		}

		return stats;
	}

	private static boolean isStrongLevel( int level )
	{
		return level >= -69;
	}

	private static boolean inLevelRange( int level )
	{
		return levelRange.contains( level );
	}

	public boolean isEmpty()
	{
		// An empty scan leaves the average at 0, which is what this tests. Levels that average to
		// exactly 0 also count as empty.
		return levelAverage == 0;
	}

	public int getAccessPointsCount()
	{
		return accessPointsCount;
	}

	public double getLevelAverage()
	{
		return levelAverage;
	}

	public int getFirstOrderCount()
	{
		return firstOrderCount;
	}

	public int getSecondOrderCount()
	{
		return secondOrderCount;
	}

	@Override
	public boolean equals( Object o )
	{
		if( this == o )
		{
			return true;
		}
		if( o == null || getClass() != o.getClass() )
		{
			return false;
		}

		WifiScanStats that = (WifiScanStats) o;

		if( accessPointsCount != that.accessPointsCount )
		{
			return false;
		}
		if( Double.compare( that.levelAverage, levelAverage ) != 0 )
		{
			return false;
		}
		if( firstOrderCount != that.firstOrderCount )
		{
			return false;
		}
		return secondOrderCount == that.secondOrderCount;

	}

	@Override
	public int hashCode()
	{
		int result;
		long temp;
		result = accessPointsCount;
		temp = Double.doubleToLongBits( levelAverage );
		result = 31 * result + (int) ( temp ^ ( temp >>> 32 ) );
		result = 31 * result + firstOrderCount;
		result = 31 * result + secondOrderCount;
		return result;
	}

	@Override
	public String toString()
	{
		return "WifiScanStats{" +
			"accessPointsCount=" + accessPointsCount +
			", levelAverage=" + levelAverage +
			", firstOrderCount=" + firstOrderCount +
			", secondOrderCount=" + secondOrderCount +
			'}';
	}
}
