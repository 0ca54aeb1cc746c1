/*
 * Reads a min and max pair from JSON and turns it into an IntegerRange; unset fields stay 0.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.network.IntegerRange;
import com.nornera.android.core.network.JsonModel;

public class RangeConfig
	extends JsonModel
{
	@JsonField(name = "min")
	private int min;
	
	@JsonField(name = "max")
	private int max;
	
	public IntegerRange toRange()
	{
		return IntegerRange.create(min, max);
	}
}
