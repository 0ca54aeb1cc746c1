package com.nornera.android.location.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.LocationListener2;
import com.nornera.android.location.LocationMessage;

/**
 * Routes LocationListener2 callbacks: messages go to onEnvironment, errors to onLocation.
 */
public abstract class EnvironmentEventHandler extends LocationListener2
{
	public EnvironmentEventHandler( BaseLocationComponent component )
	{
		super( component );
	}

	@Override
	public void onResult( Object message )
	{
		// Messages are expected to be ActivityReadingEvent. Any other type fails this cast with
		// ClassCastException.
		handleEnvironment( (ActivityReadingEvent) message );

	}

	public void handleEnvironment( ActivityReadingEvent reading )
	{
		onEnvironment( reading );
	}

	@Override
	public void onError( LocationError error )
	{
		onLocation( error );
	}

	@VisibleForTesting( otherwise = VisibleForTesting.PACKAGE_PRIVATE )
	public abstract void onEnvironment( ActivityReadingEvent reading );

	@VisibleForTesting( otherwise = VisibleForTesting.PACKAGE_PRIVATE )
	public abstract void onLocation( LocationError error );
}
