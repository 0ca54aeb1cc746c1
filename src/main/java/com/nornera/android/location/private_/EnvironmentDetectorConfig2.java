/*
 * Holds environment detector thresholds as they appear in JSON and turns them into an
 * EnvironmentDetectorConfig through its builder. Every field is a boxed number or an object, so a
 * key absent from the JSON stays null, and clear sets every field back to null so the instance can
 * be reused.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.network.JsonModel;

public class EnvironmentDetectorConfig2
	extends JsonModel
{
	@JsonField(name = "first_ap_number")
	private Integer firstApNumber;
	
	@JsonField(name = "second_ap_number")
	private Integer secondApNumber;
	
	@JsonField(name = "first_order_aps")
	private Integer firstOrderAps;
	
	@JsonField(name = "second_order_aps")
	private Integer secondOrderAps;
	
	@JsonField(name = "first_ap_avg_level")
	private Double firstApAvgLevel;
	
	@JsonField(name = "second_ap_avg_level")
	private Double secondApAvgLevel;
	
	@JsonField(name = "outdoor_range")
	private RangeConfig outdoorRange;
	
	@JsonField(name = "indoor_range")
	private RangeConfig indoorRange;
	
	public EnvironmentDetectorConfig toEnvironmentConfig()
	{
		// The six numeric values reach the builder even when null; only the two ranges are skipped
		// when absent.
		EnvironmentDetectorConfig.Builder builder = new EnvironmentDetectorConfig.Builder()
				.setFirstAccessPointsNumberThreshold(firstApNumber)
				.setSecondAccessPointsNumberThreshold(secondApNumber)
				.setMinimumFirstOrderAccessPoints(firstOrderAps)
				.setMinimumSecondOrderAccessPoints(secondOrderAps)
				.setFirstAccessPointsAverageThreshold(firstApAvgLevel)
				.setSecondAccessPointsAverageThreshold(secondApAvgLevel);
		
		if (outdoorRange != null)
			builder.setOutdoorRange(outdoorRange.toRange());
		if (indoorRange != null)
			builder.setIndoorRange(indoorRange.toRange());
		return builder.build();
	}
	
	/**
	 * Called from LocationSdkConfig2.resetDefaults to empty an existing instance instead of
	 * replacing it.
	 */
	public void clear()
	{
		firstApNumber = null;
		secondApNumber = null;
		firstOrderAps = null;
		secondOrderAps = null;
		firstApAvgLevel = null;
		secondApAvgLevel = null;
		outdoorRange = null;
		indoorRange = null;
	}
}
