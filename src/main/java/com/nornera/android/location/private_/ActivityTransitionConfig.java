/*
 * Carries an activity transition as a JSON model with two string fields and converts it to and
 * from the integer codes of ActivityTransitionInfo. The constructor turns the two codes into
 * names, and toActivityTransition parses the names back into codes. Each direction has a default
 * case, so values outside the tables collapse to a fallback instead of failing.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.network.JsonModel;

public class ActivityTransitionConfig
	extends JsonModel
{
	@JsonField(name = "activity_type")
	private String activityType;
	
	@JsonField(name = "transition_type")
	private String transitionType;
	
	public ActivityTransitionConfig()
	{
	}
	
	public ActivityTransitionConfig(@NonNull ActivityTransitionInfo transition)
	{
		this.activityType = formatActivityType(transition.getActivityType());
		this.transitionType = formatTransitionType(transition.getTransitionType());
	}
	
	public ActivityTransitionInfo toActivityTransition()
	{
		// Both fields must be non-null here, because a switch on a null String throws
		// NullPointerException.
		return new ActivityTransitionInfo(parseActivityType(activityType), parseTransitionType(transitionType));
	}
	
	// Transition codes: 0 enter, 1 exit; anything unrecognized counts as exit.
	private int parseTransitionType(String transition)
	{
		switch (transition) {
			case "transition_enter":
				return 0;
			case "transition_exit":
			default:
				return 1;
		}
	}
	
	private int parseActivityType(String activity)
	{
		switch (activity) {
			case "in_vehicle":
				return 0;
			case "on_bicycle":
				return 1;
			case "on_foot":
				return 2;
			case "still":
				return 3;
			case "running":
				return 8;
			case "walking":
				return 7;
			case "unknown":
			default:
				// Unlisted names fall to 4, so a code survives a round trip only if it is listed:
				// code 5 formats to unknown and parses back as 4.
				return 4;
		}
	}

	
	private String formatTransitionType(int transitionType)
	{
		switch (transitionType) {
			case 0:
				return "transition_enter";
			case 1:
			default:
				return "transition_exit";
		}
	}
	
	private String formatActivityType(int detectedActivityType)
	{
		switch (detectedActivityType) {
			case 0:
				return "in_vehicle";
			case 1:
				return "on_bicycle";
			case 2:
				return "on_foot";
			case 3:
				return "still";
			case 8:
				return "running";
			case 7:
				return "walking";
			case 4:
			default:
				return "unknown";
		}
	}
}
