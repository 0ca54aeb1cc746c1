package com.nornera.android.location.private_;

import android.Manifest.permission;
import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.LocationComponentConfig;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.TimeEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The {@link com.nornera.android.location.private_.HealthMonitor} is responsible for correctly encapsulating sdk device's health checks and
 * providing valuable information regarding the current health state of the device and the missing
 * permissions. The device's state is encapsulated in {@link HealthEvent} objects built from the events
 * listened by this component.
 * This object is also responsible for constantly updating its state and informing results to
 * {@link LocationEventListener2}.
 * <p>
 * <p>
 * This class is not meant to be called externally.
 * </p>
 */
public class HealthMonitor
        extends BaseLocationComponent
{

  @VisibleForTesting
  Long lastSyncTime;

  @VisibleForTesting
  Long lastAlarmTime;

  @VisibleForTesting
  Long lastScanTime;

  @VisibleForTesting
  Long lastVisitTime;

  @VisibleForTesting
  Long lastLocationTime;

  @VisibleForTesting
  Long lastWifiScanTime;

  @VisibleForTesting
  Long lastBluetoothScanTime;

  @VisibleForTesting
  Boolean isLocationEnabled;

  @VisibleForTesting
  Boolean isGpsEnabled;

  @VisibleForTesting
  Boolean hasAllPermissions;

  @VisibleForTesting
  Boolean hasAnyLocationPermission;

  @VisibleForTesting
  Boolean isRegularMode;

  @VisibleForTesting
  String powerMode;

  @VisibleForTesting
  List<String> missingPermissions;

  @VisibleForTesting
  HealthEventStore healthStore;

  private static final String TAG = LogTags.getTag(HealthMonitor.class);

  /**
   * A last event older than this is dispatched again, even when nothing but its timestamps has
   * changed.
   */
  private static final long MAX_EVENT_AGE_MILLIS = TimeUnit.HOURS.toMillis(8);

  private ScanResultsListener bluetoothListener;

  private ActivityListener wifiScanListener;

  private LocationEventListener locationEventListener;

  private LocationProvider locationProvider;

  private ActivityDetector networkStatus;

  private LocationEventListener2 eventDispatcher;

  private PermissionChecker permissionChecker;

  private EventListener<TimeEvent> timeListener;

  private EventListener<WakeUpTriggerEvent> wakeUpListener;

  private EventListener<EmptyEvent> scanListener;

  private EventListener<LocationEvent> visitListener;

  /**
   * Initializes all listeners and dispatchers for the {@link HealthEvent} creation.
   */
  public HealthMonitor(Context context, LocationComponentConfig config)
  {
    super(config);

    CoreContext.setContext(context);
    healthStore = new HealthEventStore(context);

    locationProvider = SdkComponents.getProviderManagerInstance();
    networkStatus = SdkComponents.getActivityDetectorInstance();
    eventDispatcher = SdkComponents.getTrackerInstance();
    permissionChecker = SdkComponents.getPermissionCheckerInstance();

    locationEventListener = new LocationEventListener(this)
    {
      @Override
      public void onLocationChanged(LocationUpdateEvent locationUpdateEvent)
      {
        // Each listener updates one field and rewrites the current event. Only the
        // WakeUpTriggerEvent path and refreshAll can make it the last event and dispatch it.
        lastLocationTime = locationUpdateEvent.getLocation().getTime();
        healthStore.setCurrentHealthEvent(buildHealthEvent());
      }

      @Override
      public void onLocationError(LocationError locationError)
      {

      }
    };

    wifiScanListener = new ActivityListener(this)
    {
      @Override
      public void onWifiScan(WifiScanEvent scan)
      {
        lastWifiScanTime = scan.getTimestamp();
        healthStore.setCurrentHealthEvent(buildHealthEvent());
      }

      @Override
      public void onWifiScanError(LocationError error)
      {

      }
    };

    bluetoothListener = new ScanResultsListener(this)
    {
      @Override
      public void onScanResults(Collection<BluetoothScanResult> results, long timestamp)
      {
        lastBluetoothScanTime = timestamp;
        healthStore.setCurrentHealthEvent(buildHealthEvent());
      }

      @Override
      public void onScanError(LocationError error)
      {

      }
    };

    timeListener = new EventListener<TimeEvent>(this)
    {
      @Override
      public void onEvent(TimeEvent timeEvent)
      {
        // These timestamps come from the wall clock, unlike the elapsed-realtime timestamp used in
        // shouldPersist.
        lastSyncTime = System.currentTimeMillis();
        healthStore.setCurrentHealthEvent(buildHealthEvent());
      }
    };

    wakeUpListener = new EventListener<WakeUpTriggerEvent>(this)
    {
      @Override
      public void onEvent(WakeUpTriggerEvent alarmMessageRequest)
      {
        lastAlarmTime = alarmMessageRequest.getTimestamp();
        refreshPermissions();
        refreshSensorState();
        refreshPowerMode();
        notifyPowerMode();
        persistHealthEvent();
      }
    };

    scanListener = new EventListener<EmptyEvent>(this)
    {
      @Override
      public void onEvent(EmptyEvent bluetoothTriggerEvent)
      {
        lastScanTime = System.currentTimeMillis();
        healthStore.setCurrentHealthEvent(buildHealthEvent());
      }
    };

    visitListener = new EventListener<LocationEvent>(this)
    {
      @Override
      public void onEvent(LocationEvent visitEvent)
      {
        lastVisitTime = visitEvent.getEventTimestamp();
        healthStore.setCurrentHealthEvent(buildHealthEvent());
      }
    };

  }

  @Override
  public void onStart()
  {
    super.onStart();

    eventBus.subscribe(TimeEvent.class, timeListener);
    eventBus.subscribe(WakeUpTriggerEvent.class, wakeUpListener);
    eventBus.subscribe(EmptyEvent.class, scanListener);
    eventBus.subscribe(LocationEvent.class, visitListener);
    eventBus.subscribe(LocationUpdateEvent.class, locationEventListener);
    eventBus.subscribe(WifiScanEvent.class, wifiScanListener);
    eventBus.subscribe(WifiScanResultsEvent.class, bluetoothListener);
  }

  @Override
  public void restoreState()
  {
    // The getter names differ from the fields they restore. The mapping must mirror
    // buildHealthEvent so that a save followed by a restore is stable.
    HealthEvent last = healthStore.getCurrentHealthEvent();
    if (last != null)
    {
      lastSyncTime = last.getLastErrorTimestamp();
      lastAlarmTime = last.getLastAlarmTimestamp();
      lastScanTime = last.getLastLocalizationTimestamp();
      lastVisitTime = last.getLastVisitTimestamp();
      lastLocationTime = last.getLastGpsScanTimestamp();
      lastWifiScanTime = last.getLastWifiScanTimestamp();
      lastBluetoothScanTime = last.getLastBluetoothScanTimestamp();
      isLocationEnabled = last.getLocationSensorsOk();
      isGpsEnabled = last.getWifiSensorsOk();
      hasAllPermissions = last.getStaticPermissionsOk();
      hasAnyLocationPermission = last.getRuntimePermissionsOk();
      isRegularMode = last.getRegularDevice();
      powerMode = last.getIrregularityInfo();
      missingPermissions = last.getMissingPermissions();
    }
  }

  @Override
  public void onRefresh()
  {
    refreshPermissions();
    refreshSensorState();
    refreshPowerMode();
    // The power-mode check must run before persistHealthEvent, because it compares against the
    // last event before this refresh overwrites it.
    notifyPowerMode();
    persistHealthEvent();
  }

  @Override
  public void onStop()
  {
    eventBus.unsubscribe(TimeEvent.class, timeListener);
    eventBus.unsubscribe(WakeUpTriggerEvent.class, wakeUpListener);
    eventBus.unsubscribe(EmptyEvent.class, scanListener);
    eventBus.unsubscribe(LocationEvent.class, visitListener);
    eventBus.unsubscribe(LocationUpdateEvent.class, locationEventListener);
    eventBus.unsubscribe(WifiScanEvent.class, wifiScanListener);
    eventBus.unsubscribe(WifiScanResultsEvent.class, bluetoothListener);

    release();
  }

  @Override
  public void onResume()
  {

  }

  /**
   * Refreshes the current device's state regarding its permissions.
   */
  @VisibleForTesting
  void refreshPermissions()
  {
    boolean hasWifiState = permissionChecker.isWifiChangeAllowed();
    boolean hasBoot = permissionChecker.isBootAllowed();
    hasAllPermissions = hasWifiState && hasBoot;

    boolean hasFineLocation = permissionChecker.isFineLocationGranted();
    boolean hasCoarseLocation = permissionChecker.isCoarseLocationGranted();
    hasAnyLocationPermission = hasFineLocation || hasCoarseLocation;

    List<String> permissions = new ArrayList<>();
    if (!hasBoot)
    {
      permissions.add(permission.RECEIVE_BOOT_COMPLETED);
    }
    if (!hasWifiState)
    {
      permissions.add(permission.CHANGE_WIFI_STATE);
    }
    // Coarse location is listed as missing only when fine is also missing. Fine alone satisfies
    // both, and coarse alone still lists fine.
    if (!hasFineLocation)
    {
      permissions.add(permission.ACCESS_FINE_LOCATION);
      if (!hasCoarseLocation)
      {
        permissions.add(permission.ACCESS_COARSE_LOCATION);
      }
    }
    missingPermissions = permissions;
  }

  /**
   * Refreshes the current device's location sensors state
   */
  @VisibleForTesting
  void refreshSensorState()
  {
    isLocationEnabled = locationProvider.isAnyProviderEnabled();
    isGpsEnabled = networkStatus.isGpsEnabled();
  }

  /**
   * Refreshes the current device's power state regarding its power saver info.
   */
  @VisibleForTesting
  void refreshPowerMode()
  {
    powerMode = permissionChecker.getDeviceIrregularity();
    // A null power mode counts as not regular.
    isRegularMode = "regular".equals(powerMode);
  }

  /**
   * Builds the {@link HealthEvent} with the current stored information.
   *
   * @return the built {@link HealthEvent}
   */
  private HealthEvent buildHealthEvent()
  {
    HealthEvent.HealthEventBuilder healthEvent = new HealthEvent.HealthEventBuilder();
    healthEvent.setLastErrorTimestamp(lastSyncTime);
    healthEvent.setLastAlarmTimestamp(lastAlarmTime);
    healthEvent.setLastLocalizationTimestamp(lastScanTime);
    healthEvent.setLastVisitTimestamp(lastVisitTime);
    healthEvent.setLastGpsScanTimestamp(lastLocationTime);
    healthEvent.setLastWifiScanTimestamp(lastWifiScanTime);
    healthEvent.setLastBluetoothScanTimestamp(lastBluetoothScanTime);
    healthEvent.setLocationSensorsOk(isLocationEnabled);
    healthEvent.setWifiSensorsOk(isGpsEnabled);
    healthEvent.setStaticPermissionsOk(hasAllPermissions);
    healthEvent.setRuntimePermissionsOk(hasAnyLocationPermission);
    healthEvent.setRegularDevice(isRegularMode);
    healthEvent.setIrregularityInfo(powerMode);
    healthEvent.setMissingPermissions(missingPermissions);
    return healthEvent.build();
  }

  /**
   * Informs the Event Dispatcher if current stored state indicates a power state different from
   * "regular" and different from the one of the last stored {@link HealthEvent}.
   */
  @VisibleForTesting
  void notifyPowerMode()
  {
    if (powerMode != null && !powerMode.equals("regular"))
    {
      HealthEvent last = healthStore.getLastHealthEvent();
      // The error is sent only when the irregular mode is new compared with the last persisted
      // event, which stops repeats on each refresh.
      if (last == null || !powerMode.equals(last.getIrregularityInfo()))
      {
        eventDispatcher.onIrregularPowerMode(powerMode);
      }
    }
  }

  /**
   * Builds the current state of device's health as a {@link HealthEvent} and stores it as the current state.
   * It is also stored as the last state and dispatched only if there is no last state, the state differs from
   * the last one ignoring timestamps, or the time check against the last stored timestamp and
   * {@link #MAX_EVENT_AGE_MILLIS} passes.
   */
  @VisibleForTesting
  void persistHealthEvent()
  {
    HealthEvent event = buildHealthEvent();
    // The current event is always stored. The last event, its timestamp and the dispatch only
    // follow when shouldPersist passes.
    healthStore.setCurrentHealthEvent(event);
    if (shouldPersist(event))
    {
      healthStore.setLastHealthEvent(event);
      healthStore.setLastHealthEventTimestamp(SystemClock.elapsedRealtime());
      eventDispatcher.onHealthEvent(event);
    }
  }

  /**
   * Confirms if there is a valid reason to store given {@link HealthEvent}. This check is made in
   * order to reduce the amount of health events dispatched by the device.
   *
   * @param event
   *        {@link HealthEvent} to be tested for storage validation.
   * @return {@code true} if the given healthEvent is a valid state to be stored, {@code false}
   * otherwise
   */
  @VisibleForTesting
  boolean shouldPersist(HealthEvent event)
  {
    HealthEvent last = healthStore.getLastHealthEvent();
    return last == null
            || !last.equalsIgnoringTimestamps(event)
            || TimeUtils.isInconsistent(healthStore.getLastHealthEventTimestamp(), SystemClock.elapsedRealtime())
            || TimeUtils.hasElapsed(healthStore.getLastHealthEventTimestamp(), SystemClock.elapsedRealtime(),
            MAX_EVENT_AGE_MILLIS);
  }

}
