/*
 * Declares the callbacks one listener implements to follow the location SDK; an implementer must
 * provide every method, since none has a default body.
 */
package com.nornera.android.location.private_;

import android.location.Location;
import android.support.annotation.NonNull;

import com.nornera.android.core.network.RequestRecord;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.models.SerializableAddress;

import java.util.Map;

/**
 * Receiver for location SDK lifecycle, session, scan and tracking events; each method is one
 * event kind.
 */
public interface LocationEventListener2 {
	void onStarted();
	void onFirstOpening();
	void onCancelled();
	void onStopped();
	void onUserSessionEnded(UserSession session);
	/**
	 * Delivers both the screen session that ended and a second session passed along with it.
	 */
	void onScreenSessionEnded(UserSession screenSession, UserSession session);
	void onStatusChanged(int status);
	void onLocationResolved(Location location, SerializableAddress currentAddress);
	void onWifiScanEvent(WifiScanEvent event);
	void onDataCollectionDisabledEvent(DataCollectionDisabledEvent event);
	void onPrivacyEvent(PrivacyEvent event);
	void onLocationError(LocationError error);
	void onMobileNetworkScanEvent(MobileNetworkScanEvent event);
	/**
	 * Only this parameter is marked non-null, so implementations can use it without a check.
	 */
	void onDetectionEvent(@NonNull DetectionEvent event);
	void onBatteryEvent(BatteryEvent event);
	void onEventReceived(RequestRecord data);
	void onIrregularPowerMode(String powerMode);
	/**
	 * Takes its type as a plain string, as onIrregularPowerMode takes its mode, rather than an
	 * event object like most other methods here.
	 */
	void onDelayedEvent(String type, long delay);
	void onHealthEvent(HealthEvent event);
	void onSettingsChanged(SettingsChangedEvent settingsChangedEvent);
	void onEventTracked(String name, Map<String, String> eventMap);
	void onLocationUpdateEvent(LocationUpdateEvent event);
	void onWifiScanResultsEvent(WifiScanResultsEvent event);
}
