/*
 * Base class that receives generic LocationListener2 results and errors and forwards them to two
 * abstract hooks that subclasses implement. A result is cast to ActivityReadingEvent, so onResult
 * must only receive that type or null. A null result reaches onActivityReading as null.
 */
package com.nornera.android.location.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.LocationListener2;
import com.nornera.android.location.LocationMessage;

/**
 * Routes LocationListener2 callbacks: messages go to onActivityReading, errors to onReadingError.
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
		handleActivityReading( (ActivityReadingEvent) message );

	}

	/**
	 * Public entry point, so a reading can also be passed in directly without going through the
	 * cast in onResult.
	 */
	public void handleActivityReading( ActivityReadingEvent reading )
	{
		onActivityReading( reading );
	}

	@Override
	public void onError( LocationError error )
	{
		onReadingError( error );
	}

	@VisibleForTesting( otherwise = VisibleForTesting.PACKAGE_PRIVATE )
	public abstract void onActivityReading( ActivityReadingEvent reading );

	@VisibleForTesting( otherwise = VisibleForTesting.PACKAGE_PRIVATE )
	public abstract void onReadingError( LocationError error );
}
