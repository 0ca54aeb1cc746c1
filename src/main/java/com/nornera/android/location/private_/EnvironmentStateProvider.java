/*
 * Works out whether the device is indoors or outdoors and posts the answer on the event bus as an
 * EnvironmentStateEvent. While started, it caches the latest mobile network scan and a summary of
 * the latest Wi-Fi scan. On each resume it requests an activity reading through a
 * LocationSourceWrapper. The answer falls through a chain that stops at the first nonzero level: a
 * qualifying activity reading, then the strongest cell signal, then the Wi-Fi statistics. The
 * Wi-Fi step always dispatches, so each reading or error callback ends in exactly one posted
 * event, possibly with level 0.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.TimeProvider;
import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.LocationComponentConfig;
import com.nornera.android.location.LocationError;

import java.util.Collection;

public class EnvironmentStateProvider extends BaseLocationComponent
{

	private static final String LOG_TAG = LogTags.getTag( EnvironmentStateProvider.class );

	// Status
	private MobileNetworkScanEvent mobileNetworkScan;
	/**
	 * Summary of the last non-null Wi-Fi scan. While it is still null, the Wi-Fi step reports
	 * level 0.
	 */
	private WifiScanStats wifiStats;

	// Services
	private TimeProvider timeProvider;
	private LocationSettings settings;

	// Listeners
	private EventListener<MobileNetworkScanEvent> mobileNetworkListener;
	private EventListener<WifiScanEvent> wifiListener;
	/**
	 * Anonymous subclass built in the constructor. It is handed to the bus on each resume so that
	 * readings and errors come back into this provider.
	 */
	@VisibleForTesting EnvironmentEventHandler eventHandler;

	// Classifiers
	@VisibleForTesting LocationQualityChecker locationChecker;
	@VisibleForTesting WifiScanClassifier scanClassifier;
	@VisibleForTesting WifiStatsClassifier wifiClassifier;

	public EnvironmentStateProvider( Context context, LocationComponentConfig config )
	{
		super( config );
		CoreContext.setContext( context );
		settings = SdkComponents.getLocationSettingsInstance();
		timeProvider = SdkComponents.getTimeProvider();

		// A missing environment config falls back to a default instance, and a missing visit
		// manager config falls back to a confidence of 75, so all three classifiers are always
		// built.
		final EnvironmentDetectorConfig classifierConfig = getClassifierConfig();
		int minConfidence = getMinActivityConfidence();

		this.locationChecker = new LocationQualityChecker( minConfidence );
		this.scanClassifier = new WifiScanClassifier( classifierConfig.getOutdoorRange(), classifierConfig.getIndoorRange() );
		this.wifiClassifier = new WifiStatsClassifier( classifierConfig );

		mobileNetworkListener = new EventListener<MobileNetworkScanEvent>( this )
		{
			@Override
			public void onEvent( MobileNetworkScanEvent event )
			{
				setMobileNetworkScan( event );
			}
		};

		wifiListener = new EventListener<WifiScanEvent>( this )
		{
			@Override
			public void onEvent( WifiScanEvent scanEvent )
			{
				updateWifiStats( scanEvent );
			}
		};

		eventHandler = new EnvironmentEventHandler( this )
		{
			@Override
			public void onActivityReading( ActivityReadingEvent event )
			{
				onActivityReadingReceived( event );
			}

			@Override
			public void onReadingError( LocationError error )
			{
				onActivityReadingFailed();
			}
		};
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The scan caches are refreshed only between onStart and onStop, while these subscriptions
		// exist.
		eventBus.subscribe( MobileNetworkScanEvent.class, mobileNetworkListener );
		eventBus.subscribe( WifiScanEvent.class, wifiListener );
	}

	@Override
	public void onResume()
	{
		// A reading reaches onActivityReadingReceived, and an error reaches onActivityReadingFailed,
		// which uses the cached scans only.
		eventBus.post( new LocationSourceWrapper( eventHandler ) );
	}

	@Override
	public void onRefresh()
	{
		// NO implementation
	}

	@Override
	public void onStop()
	{
		eventBus.unsubscribe( MobileNetworkScanEvent.class, mobileNetworkListener );
		eventBus.unsubscribe( WifiScanEvent.class, wifiListener );
		release();
	}

	private int getMinActivityConfidence()
	{
		VisitManagerConfig visitManagerConfig = settings.getVisitManagerConfig();
		return visitManagerConfig != null ? visitManagerConfig.getVisitDetectionConfig().getActivityRecognitionMinConfidence() : 75;
	}

	private EnvironmentDetectorConfig getClassifierConfig()
	{
		EnvironmentDetectorConfig classifierConfig = settings.getEnvironmentDetectorConfig();
		return classifierConfig == null ? new EnvironmentDetectorConfig() : classifierConfig;
	}

	private void setMobileNetworkScan( MobileNetworkScanEvent scan )
	{
		mobileNetworkScan = scan;
	}

	private void updateWifiStats( WifiScanEvent scanEvent )
	{
		if( scanEvent != null )
		{
			// A null scan event leaves the previous stats in place.
			wifiStats = WifiScanStats.fromScans( scanEvent.getScanResults() );
		}
	}

	private void onActivityReadingReceived( ActivityReadingEvent reading )
	{
		// A null reading is handled like a failed one and goes straight to the scan checks.
		if( reading != null )
		{
			evaluateEnvironment( reading );
		}
		else
		{
			evaluateScan();
		}
	}

	private void onActivityReadingFailed()
	{
		evaluateScan();
	}

	private void evaluateEnvironment( @NonNull ActivityReadingEvent reading )
	{
		// LocationQualityChecker returns only 2 or 0, so this step either yields the outdoor level
		// or passes the decision on.
		int locationLevel = locationChecker.scoreLocation( reading.getActivityReading() );

		if( hasLevel( locationLevel ) )
		{
			dispatchState( new EnvironmentStateEvent( locationLevel, timeProvider.getCurrentTime() ) );
		}
		else
		{
			evaluateScan();
		}
	}

	private void evaluateScan()
	{
		// The decision falls to Wi-Fi when no mobile scan is cached, or when its best signal fits
		// neither range.
		if( mobileNetworkScan != null )
		{
			Collection<CellTowerInfo> mobileNetworkInfo = mobileNetworkScan.getMobileNetworkInfo();
			int scanLevel = scanClassifier.classify( mobileNetworkInfo );
			if( hasLevel( scanLevel ) )
			{
				dispatchState( new EnvironmentStateEvent( scanLevel, timeProvider.getCurrentTime() ) );
			}
			else
			{
				evaluateWifi();
			}
		}
		else
		{
			evaluateWifi();
		}
	}

	private void evaluateWifi()
	{
		// With no Wi-Fi summary yet the level is 0, and it is still dispatched.
		int wifiLevel = wifiStats != null ? wifiClassifier.classify( wifiStats ) : 0;

		dispatchState( new EnvironmentStateEvent( wifiLevel, timeProvider.getCurrentTime() ) );
	}

	private void dispatchState( @NonNull EnvironmentStateEvent event )
	{
		eventBus.post( event );
	}

	private boolean hasLevel( int level )
	{
		// 0 means no decision. Levels 1 and 2 end the chain.
		return level != 0;
	}
}
