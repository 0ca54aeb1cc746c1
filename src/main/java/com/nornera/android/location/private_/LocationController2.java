package com.nornera.android.location.private_;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.LocationComponentConfig;
import com.nornera.android.location.LocationMessage;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 *
 * PT-BR: Gerenciador de localização <br/>
 */
public class LocationController2 extends BaseLocationComponent {

    private static final String TAG = LogTags.getTag(LocationController2.class);

    ///////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////

    @VisibleForTesting
    static final long MAX_CACHE_AGE = TimeUnit.HOURS.toMillis(4);

    ///////////////////////////////////////////
    // Variables
    ///////////////////////////////////////////

    private LocationSettings configManager;

    @VisibleForTesting
    VisitsStorage storage;

    @VisibleForTesting
    LocationFilterChain filterChain;

    private VisitDetectionConfig scanConfig;
    private VisitPredictionConfig trackingConfig;

    @VisibleForTesting
    boolean hasSentInitialState;

    ///////////////////////////////////////////
    // Listeners
    ///////////////////////////////////////////

    private EventListener<VisitsModeRequest> stateListener;
    private EventListener<WifiScanEvent> wifiScanListener;
    private EventListener<VisitResult> visitResultListener;
    private EventListener<PredictedGeofenceEvent> predictedGeofenceListener;

    ///////////////////////////////////////////
    // Initialization
    ///////////////////////////////////////////

    public LocationController2(Context context, LocationComponentConfig config) {
        // CoreContext is initialized before anything that reads CoreContext.getContext(), such as
        // the DeviceEnvironment passed to the filter chain below.
        super(config);

        CoreContext.setContext(context);

        storage = new VisitsStorage(context);
        filterChain = new LocationFilterChain(
                context,
                storage,
                new SensorStore(CoreContext.getContext())
        );
        configManager = SdkComponents.getLocationSettingsInstance();

        VisitManagerConfig visitManagerConfig = configManager.getVisitManagerConfig();
        // Fields get defaults from the current server config right away, so they are never left
        // unset even before initialize() loads stored values.
        applyScanConfig(visitManagerConfig);
        applyTrackingConfig(visitManagerConfig);

        stateListener = new EventListener<VisitsModeRequest>(this) {
            @Override
            public void onEvent(VisitsModeRequest event) {
                // Mode type 0 asks for the detection config, any other for the prediction config
                if (event.getModeType() == 0) {
                    subscribeScanConfig(event.getListener());
                } else {
                    subscribeTrackingConfig(event.getListener());
                }
            }
        };

        // Each source listener tags its update with its own origin number (2, 3 or 4); origin 1 is
        // kept for updates coming from the server config.
        wifiScanListener = new EventListener<WifiScanEvent>(this) {
            @Override
            public void onEvent(@Nullable WifiScanEvent event) {
                if (event != null) {
                    updateFromSource(event, 2);
                }
            }
        };

        visitResultListener = new EventListener<VisitResult>(this) {
            @Override
            public void onEvent(@Nullable VisitResult result) {
                if (result != null) {
                    updateFromSource(result, 3);
                }
            }
        };

        predictedGeofenceListener = new EventListener<PredictedGeofenceEvent>(this) {
            @Override
            public void onEvent(@Nullable PredictedGeofenceEvent event) {
                if (event != null) {
                    updateFromSource(event, 4);
                }
            }
        };
    }

    ///////////////////////////////////////////
    // Overrides
    ///////////////////////////////////////////

    @Override
    public void onStart() {
        super.onStart();

        // Stored configs are loaded before listeners are registered, so the first event handled is
        // compared against the persisted state rather than the constructor defaults.
        loadFromStorage();

        if (isEnabled()) {
            registerListeners();
        }
    }

    /**
     * The initial state is posted only when enabled; onConfigUpdated covers the case where the SDK
     * later becomes enabled.
     */
    @Override public void onResume() {
        if (isEnabled()) {
            dispatchInitialState();
        }
    }

    @Override
    public void onRefresh() {
        //nothing to do
    }

    @Override
    public void onConfigUpdated() {
        if (isEnabled()) {
            //Might not have sent the initial state, if sdk is initialized while disabled
            if (!hasSentInitialState) {
                // Listeners are registered here only on the first enable. After that,
                // hasSentInitialState stays true and this block is skipped, so they are not
                // registered twice.
                registerListeners();
                dispatchInitialState();
            }

            VisitManagerConfig visitManagerConfig = configManager.getVisitManagerConfig();
            if (visitManagerConfig != null) {
                VisitDetectionConfig scanConfigCandidate = visitManagerConfig.getVisitDetectionConfig();
                VisitPredictionConfig trackingConfigCandidate = visitManagerConfig.getVisitPredictionConfig();

                // A server config (origin 1) is applied only when the stored origin is also 1, so
                // a config changed by a local source is not overwritten by the server until it
                // expires in loadFromStorage.
                if (shouldUpdateScanConfig(scanConfigCandidate, 1)) {
                    scanConfig = scanConfigCandidate;
                    saveScanConfig(
                            scanConfig,
                            1,
                            SystemClock.elapsedRealtime());
                    eventBus.post(new DetectionConfigEvent(scanConfig));
                }

                if (shouldUpdateTrackingConfig(trackingConfigCandidate, 1)) {
                    trackingConfig = trackingConfigCandidate;
                    saveTrackingConfig(
                            trackingConfig,
                            1,
                            SystemClock.elapsedRealtime());
                    eventBus.post(new SettingsChangedEvent(trackingConfig));
                }
            }
        }
    }

    @Override
    public void onStop() {
        // Unregistration mirrors registerListeners; the listener instances must be the same
        // objects that were registered.
        eventBus.unsubscribe(VisitsModeRequest.class, stateListener);
        eventBus.unsubscribe(WifiScanEvent.class, wifiScanListener);
        eventBus.unsubscribe(VisitResult.class, visitResultListener);
        eventBus.unsubscribe(PredictedGeofenceEvent.class, predictedGeofenceListener);

        release();
    }

    private void registerListeners() {
        eventBus.subscribe(VisitsModeRequest.class, stateListener);
        eventBus.subscribe(WifiScanEvent.class, wifiScanListener);
        eventBus.subscribe(VisitResult.class, visitResultListener);
        eventBus.subscribe(PredictedGeofenceEvent.class, predictedGeofenceListener);
    }

    /**
     * Sets hasSentInitialState so that onConfigUpdated does not register the listeners or post the
     * initial state again.
     */
    private void dispatchInitialState() {
        eventBus.post(new SettingsChangedEvent(trackingConfig));
        eventBus.post(new DetectionConfigEvent(scanConfig));

        hasSentInitialState = true;
    }

    private void loadFromStorage() {
        scanConfig = storage.loadDetectionMode();
        trackingConfig = storage.loadPredictionMode();
        long detectionTimestamp = storage.loadLastDetectionChange();
        long predictionTimestamp = storage.loadPredictionChange();

        long now = SystemClock.elapsedRealtime();
        // A stored config is discarded when it is older than MAX_CACHE_AGE (4 hours) or its
        // timestamp cannot be reconciled with now, e.g. a stored elapsedRealtime taken before a
        // reboot.
        boolean scanExpired = TimeUtils.hasElapsed(detectionTimestamp, now, MAX_CACHE_AGE) ||
                TimeUtils.isInconsistent(detectionTimestamp, now);
        boolean trackingExpired = TimeUtils.hasElapsed(predictionTimestamp, now, MAX_CACHE_AGE) ||
                TimeUtils.isInconsistent(predictionTimestamp, now);

        VisitManagerConfig visitManagerConfig = configManager.getVisitManagerConfig();
        if (scanConfig == null || scanExpired) {
            // Expired or missing configs revert to the server config and are saved with origin 1,
            // which lets later server updates replace them again.
            applyScanConfig(visitManagerConfig);
            saveScanConfig(scanConfig, 1, now);
        }

        if (trackingConfig == null || trackingExpired) {
            applyTrackingConfig(visitManagerConfig);
            saveTrackingConfig(trackingConfig, 1, now);
        }
    }

    private void subscribeTrackingConfig(EventListener<VisitsModeEvent> listener) {
        eventBus.dispatchResult(new SettingsChangedEvent(trackingConfig), Collections.singletonList(listener));
    }

    private void subscribeScanConfig(EventListener<VisitsModeEvent> listener) {
        eventBus.dispatchResult(new DetectionConfigEvent(scanConfig), Collections.singletonList(listener));
    }

    /**
     * Both configs are recomputed from every message. Each one is saved and posted independently,
     * only when shouldUpdate accepts it.
     */
    private void updateFromSource(@NonNull LocationMessage source, int origin) {
        VisitDetectionConfig updatedScanConfig = filterChain.applyToDetectionConfig(scanConfig, source);
        VisitPredictionConfig updatedTrackingConfig = filterChain.applyToPredictionConfig(trackingConfig, source);

        if (shouldUpdateScanConfig(updatedScanConfig, origin)) {
            scanConfig = updatedScanConfig;
            saveScanConfig(updatedScanConfig, origin, SystemClock.elapsedRealtime());
            eventBus.post(new DetectionConfigEvent(scanConfig));
        }

        if (shouldUpdateTrackingConfig(updatedTrackingConfig, origin)) {
            trackingConfig = updatedTrackingConfig;
            saveTrackingConfig(updatedTrackingConfig, origin, SystemClock.elapsedRealtime());
            eventBus.post(new SettingsChangedEvent(trackingConfig));
        }
    }

    private void saveScanConfig(VisitDetectionConfig updatedScanConfig, int origin, long now) {
        storage.saveDetectionMode(updatedScanConfig);
        storage.saveDetectionOrigin(origin);
        storage.saveLastDetectionChange(now);
    }

    private void saveTrackingConfig(VisitPredictionConfig updatedTrackingConfig, int origin, long now) {
        storage.savePredictionMode(updatedTrackingConfig);
        storage.savePredictionOrigin(origin);
        storage.savePredictionChange(now);
    }

    /**
     * Returns false for a null candidate. When no config is held, any non-null candidate is
     * accepted whatever its origin; otherwise the candidate must differ and pass the origin rule.
     * Non-server origins are always valid.
     */
    private boolean shouldUpdateScanConfig(VisitDetectionConfig candidateConfig, int origin) {
        boolean isValidUpdate = true;
        int storedOrigin = storage.loadDetectionOrigin();

        // An origin 1 update only replaces a config that was also stored with origin 1
        if (origin == 1 && storedOrigin != 1) {
            isValidUpdate = false;
        }

        return candidateConfig != null
                && (scanConfig == null || isValidUpdate && !scanConfig.equals(candidateConfig));
    }

    private boolean shouldUpdateTrackingConfig(VisitPredictionConfig candidateConfig, int origin) {
        boolean isValidUpdate = true;
        int storedOrigin = storage.loadPredictionOrigin();

        // An origin 1 update only replaces a config that was also stored with origin 1
        if (origin == 1 && storedOrigin != 1) {
            isValidUpdate = false;
        }

        return candidateConfig != null
                && (trackingConfig == null || isValidUpdate && !trackingConfig.equals(candidateConfig));
    }

    private void applyScanConfig(@Nullable VisitManagerConfig visitManagerConfig) {
        if (visitManagerConfig != null) {
            scanConfig = visitManagerConfig.getVisitDetectionConfig();
        } else {
            scanConfig = new VisitDetectionConfig.VisitDetectionConfigBuilder().build();
        }
    }

    private void applyTrackingConfig(@Nullable VisitManagerConfig visitManagerConfig) {
        if (visitManagerConfig != null) {
            trackingConfig = visitManagerConfig.getVisitPredictionConfig();
        } else {
            trackingConfig = new VisitPredictionConfig.VisitPredictionConfigBuilder().build();
        }
    }

    /**
     * Enabled when there is no server config yet or it enables visits mode, and in either case
     * location must be allowed by device preferences.
     */
    private boolean isEnabled() {
        VisitManagerConfig visitManagerConfig = SdkComponents.getLocationSettingsInstance()
                .getVisitManagerConfig();
        return (visitManagerConfig == null || visitManagerConfig.getVisitsModeManagerConfig().isEnabled()) &&
                SdkComponents.getConfigProvider().isEnabled();
    }
}
