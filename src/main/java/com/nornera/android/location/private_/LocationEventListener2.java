package com.nornera.android.location.private_;

import android.location.Location;
import android.support.annotation.NonNull;

import com.nornera.android.core.network.RequestRecord;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.models.SerializableAddress;

import java.util.Map;

/**
 * Receiver for location SDK lifecycle, configuration, scan and tracking events; each method is one
 * event kind.
 */
public interface LocationEventListener2 {
	void onStarted();
	void onFinished();
	void onCancelled();
	void onStopped();
	void onConfigLoaded(UserSession newConfig);
	/**
	 * Receives both the old and the new configuration so implementers can compare them.
	 */
	void onConfigChanged(UserSession prevConfig, UserSession newConfig);
	void onStatusChanged(int status);
	void onLocationResolved(Location location, SerializableAddress currentAddress);
	void onUploadCompleted(WifiScanEvent event);
	void onPlaceUpdated(DataCollectionDisabledEvent placeDataSet);
	void onBeaconUpdated(PrivacyEvent beaconsDataSet);
	void onLocationError(LocationError error);
	void onMessageReceived(MobileNetworkScanEvent remoteMessage);
	void onResponseParsed(@NonNull DetectionEvent response);
	void onDataLoaded(BatteryEvent dataSet);
	void onEventReceived(RequestRecord data);
	void onErrorMessage(String message);
	/**
	 * The delay is a long whose unit is not fixed here.
	 */
	void onDelayedEvent(String type, long delay);
	void onGeofenceEvent(HealthEvent geofenceEvent);
	void onSettingsChanged(SettingsChangedEvent settingsChangedEvent);
	void onEventTracked(String name, Map<String, String> eventMap);
	void onTrackingStateChanged(LocationUpdateEvent event);
	void onSessionEvent(WifiScanResultsEvent event);
}
