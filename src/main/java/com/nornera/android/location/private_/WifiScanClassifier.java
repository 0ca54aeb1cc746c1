/*
 * Classifies a collection of cell tower readings by the strongest signal. It returns 2 when that
 * signal falls in the outdoor range, 1 when it falls in the indoor range, and 0 otherwise,
 * including for a null or empty collection. The outdoor range is tested first, so a value that
 * lies in both ranges gives 2.
 */
package com.nornera.android.location.private_;

import android.support.annotation.Nullable;

import com.nornera.android.core.network.IntegerRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiScanClassifier
{

	private IntegerRange outdoorRange;
	private IntegerRange indoorRange;

	public WifiScanClassifier( IntegerRange outdoorRange, IntegerRange indoorRange )
	{
		this.outdoorRange = outdoorRange;
		this.indoorRange = indoorRange;
	}

	public int classify( @Nullable Collection<CellTowerInfo> scanResults )
	{
		if( scanResults != null && !scanResults.isEmpty() )
		{
			// Sorting a copy leaves the caller's collection in its original order.
			List<CellTowerInfo> networkScanResults = new ArrayList<>( scanResults );
			Collections.sort( networkScanResults, new Comparator<CellTowerInfo>()
			{
				@Override
				public int compare( CellTowerInfo o1, CellTowerInfo o2 )
				{
					// Descending by signal strength, so index 0 holds the highest value. For
					// example, -60 sorts before -90.
					return o2.getSignalStrength() - o1.getSignalStrength(); // best first
				}
			} );

			CellTowerInfo bestResult = networkScanResults.get( 0 );

			if( outdoorRange.contains( bestResult.getSignalStrength() ) )
			{
				return 2;
			}
			else if( indoorRange.contains( bestResult.getSignalStrength() ) )
			{
				return 1;
			}
		}

		return 0;
	}
}
