/*
 * Message posted on the location event bus that carries an environment level and the time it was
 * determined. Level 1 prints as indoor and 2 as outdoor. Anything else, including the 0 the
 * provider uses for no decision, prints as unknown.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationMessage;

public class EnvironmentStateEvent implements LocationMessage
{

	private int state;
	/**
	 * Set from TimeProvider.getCurrentTime() by the provider. It takes part in equality, so two
	 * events with the same state but different times are not equal.
	 */
	private long timestamp;

	public EnvironmentStateEvent( int state, long timestamp )
	{
		this.state = state;
		this.timestamp = timestamp;
	}

	public int getState()
	{
		return state;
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

		EnvironmentStateEvent that = (EnvironmentStateEvent) o;

		if( state != that.state )
		{
			return false;
		}
		return timestamp == that.timestamp;
	}

	@Override
	public int hashCode()
	{
		int result = state;
		result = 31 * result + (int) ( timestamp ^ ( timestamp >>> 32 ) );
		return result;
	}

	@Override
	public String toString()
	{
		return "EnvironmentStateEvent{" +
			"environmentState=" + stateName( state ) +
			", timestamp=" + timestamp +
			'}';
	}

	public static String stateName( int state )
	{
		switch( state )
		{
			case 1:
				return "[INDOOR]";
			case 2:
				return "[OUTDOOR]";
			default:
				return "[UNKNOWN]";
		}
	}
}
