/*
 * Places visit-prediction geofences around the latest GPS fix by posting GeofencingRequest2
 * messages on the event bus, with event type 1 to add and 2 to remove. Moving-state events drive
 * it: states 1 and 3 add a dwell geofence sized by SpeedEstimator, and state 2 adds a stationary
 * geofence. When a state 2 event carries no GPS scan, it asks for continuous GPS, whose fixes come
 * back through transitionListener. Geofence events post a wake-up trigger and, under one
 * condition, set accuracyAdjusted so the next stationary geofence takes a speed-based radius. The
 * speed and radius kept in SensorStore, plus lastLocation, link these paths.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.location.Location;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.TimeProvider;
import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.LocationComponentConfig;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.LocationListener2;
import com.nornera.android.location.geofencing.GeofencingSupport;

import java.util.Collections;

/**
 * Controller that manages the visit prediction geofences, adding and removing them
 * based on the received events.
 */
public class VisitsGeofenceController
        extends BaseLocationComponent
{

    private static final String TAG = LogTags.getTag(VisitsGeofenceController.class);

    /**
     * Both callbacks are empty, so results and errors of add requests are ignored.
     */
    @VisibleForTesting
    LocationListener2<GeofenceUpdate> geofenceRequestListener; // geofence request listener
    @VisibleForTesting
    EventListener<GeofencingEventWrapper> geofenceListener; // observes geofence updates
    @VisibleForTesting
    LocationEventListener transitionListener; // listens for location updates
    /**
     * Set by onGeofenceEvent and cleared by requestGeofence after computeRadius reads it, so one
     * geofence event enlarges only the next stationary geofence.
     */
    @VisibleForTesting
    boolean accuracyAdjusted; // denotes whether the stationary radius should be enlarged

    @VisibleForTesting
    SensorStore sensorStore;
    /**
     * The fix of the most recent geofence; refreshGeofence reuses it after a settings change.
     */
    @VisibleForTesting
    GpsFix lastLocation;
    @VisibleForTesting
    SpeedEstimator speedCalculator;
    @VisibleForTesting
    VisitPredictionConfig predictorConfig;

    private EventListener<MovingStateUpdateEvent> recognitionListener; // observes state transition
    private EventListener<VisitsModeEvent> predictorListener; // observes settings updates
    private EventListener<LimitedModeEvent> stateListener; // observes limited mode changes
    private TimeProvider timeProvider;

    /**
     * Creates a new instance of this component.
     *
     * @param context The context for this component to operate.
     * @param config The configuration implementation for this component.
     */
    public VisitsGeofenceController(Context context, LocationComponentConfig config)
    {
        super(config);
        // Set before anything calls isSupported, which reads the context back from CoreContext.
        CoreContext.setContext(context);

        this.predictorConfig = createSettings();
        this.sensorStore = new SensorStore(context);
        this.speedCalculator = new SpeedEstimator(predictorConfig);

        this.geofenceRequestListener = new LocationListener2<GeofenceUpdate>(this)
        {

            @Override
            public void onResult(GeofenceUpdate result)
            {

            }

            @Override
            public void onError(LocationError error)
            {

            }

        };

        this.geofenceListener = new EventListener<GeofencingEventWrapper>(this)
        {
            @Override
            public void onEvent(GeofencingEventWrapper event)
            {
                onGeofenceEvent(event);
            }
        };

        this.transitionListener = new LocationEventListener(this)
        {

            @Override
            public void onLocationChanged(LocationUpdateEvent event)
            {
                // Each fix from the continuous GPS request is turned into a new stationary
                // geofence.
                VisitsGeofenceController.this.onLocationChanged(event.getLocation());
            }

            @Override
            public void onLocationError(LocationError error)
            {

            }

        };

        this.recognitionListener = new EventListener<MovingStateUpdateEvent>(this)
        {
            @Override
            public void onEvent(MovingStateUpdateEvent event)
            {
                onRecognitionEvent(event);
            }
        };

        this.predictorListener = new EventListener<VisitsModeEvent>(this)
        {
            @Override
            public void onEvent(VisitsModeEvent event)
            {
                // The cast requires the event to be a SettingsChangedEvent, the class this
                // listener is subscribed under in onStart.
                onSettingsChanged(((SettingsChangedEvent) event).getSettings());
            }
        };

        this.stateListener = new EventListener<LimitedModeEvent>(this)
        {
            @Override
            public void onEvent(LimitedModeEvent event)
            {
                onLimitedModeChanged(event);
            }
        };

        this.timeProvider = SdkComponents.getTimeProvider();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        eventBus.subscribe(SettingsChangedEvent.class, predictorListener);
        eventBus.subscribe(MovingStateUpdateEvent.class, recognitionListener);
        eventBus.subscribe(GeofencingEventWrapper.class, geofenceListener);
        eventBus.subscribe(LimitedModeEvent.class, stateListener);
    }

    @Override
    public void onResume()
    {
        // Existing geofences are removed when neither the transit nor the stationary geofence kind
        // is enabled.
        if (!isPredictorEnabled() && !isMeaningfulTimeEnabled())
        {
            stopMonitoring();
        }
        if (isSupported())
        {
            // The request carries no geofences, only the listener, so geofence events reach
            // geofenceListener again after the component is enabled.
            GeofencingRequest2 geofencingRequest = new GeofencingRequest2.Builder()
                    .setEventType(1)
                    .setGeofencingListener(geofenceListener).build();
            eventBus.post(geofencingRequest);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop()
    {
        eventBus.unsubscribe(MovingStateUpdateEvent.class, recognitionListener);
        eventBus.unsubscribe(SettingsChangedEvent.class, predictorListener);
        eventBus.unsubscribe(GeofencingEventWrapper.class, geofenceListener);
        eventBus.unsubscribe(LimitedModeEvent.class, stateListener);
        release();
    }

    @Override
    public void onRefresh()
    {
        // Refresh removes every geofence this component registered; new ones come only from later
        // events.
        stopMonitoring();
    }

    private void onRecognitionEvent(@NonNull MovingStateUpdateEvent event)
    {
        // Without geofencing support, moving-state events are ignored entirely.
        if (!isSupported())
        {
            return;
        }

        // A state 2 event without a GPS scan asks for continuous GPS; fixes then go through
        // onLocationChanged to requestGeofence.
        if (isStopEvent(event))
        {
            eventBus.post(GpsScanRequest.continuous(transitionListener));
        }
        else
        {
            final Fingerprint lastReading = event.getCurrentFingerprint();
            // An event lacking a fingerprint, scan or fix is dropped and leaves existing geofences
            // in place.
            if (lastReading != null && lastReading.getGpsScan() != null)
            {
                final GpsFix gpsFix = lastReading.getGpsScan().getGpsFix();
                if (gpsFix != null)
                {
                    stopMonitoring(); // stop any existing geofences before creating the new one
                    // For states other than 1, 2 and 3, or when the matching geofence kind is
                    // disabled, the old geofences are still removed and none is added.
                    switch (event.getState())
                    {
                        case 1:
                        case 3:
                            if (isPredictorEnabled())
                            {
                                // previous may be null; SpeedEstimator then uses the configured
                                // transit radius, capped by the transit max radius.
                                handleTransition(event.getPreviousFingerprint(), lastReading);
                            }
                            break;
                        case 2:
                            if (isMeaningfulTimeEnabled())
                            {
                                requestGeofence(gpsFix);
                            }
                            break;

                    }
                }
            }
        }
    }

    private void requestGeofence(@NonNull GpsFix gpsFix)
    {
        // computeRadius must run before the flag is cleared, because it reads accuracyAdjusted to
        // choose the radius.
        this.lastLocation = gpsFix;
        final double radius = computeRadius();
        accuracyAdjusted = false;
        // A non-dwelling geofence, which gets transition type 2 and the stationary id.
        GeofenceData stationaryGeofence = createGeofence(lastLocation.getLatitude(),
                lastLocation.getLongitude(), radius, false);
        GeofencingRequest2 geofencingRequest = new GeofencingRequest2.Builder()
                .setEventType(1)
                .setRequestListener(geofenceRequestListener)
                .setGeofencingListener(geofenceListener)
                .setGeofences(Collections.singletonList(stationaryGeofence))
                .build();
        eventBus.post(geofencingRequest);
    }

    private void handleTransition(@Nullable Fingerprint previous, @NonNull Fingerprint current)
    {
        // The speed is stored so a later enlarged stationary geofence can use a radius of twice
        // this value.
        final PredictedGeofenceEvent speedEvent = speedCalculator.estimateSpeed(previous, current);
        eventBus.post(speedEvent);
        sensorStore.setSpeed((float) speedEvent.getAverageVelocity());
        final double radius = speedEvent.getGeofenceRadius();
        // The caller has already checked that the current scan and its fix are non-null.
        lastLocation = current.getGpsScan().getGpsFix();
        GeofenceData transportGeofence = createGeofence(lastLocation.getLatitude(),
                lastLocation.getLongitude(), radius, true);
        GeofencingRequest2 geofencingRequest = new GeofencingRequest2.Builder()
                .setEventType(1)
                .setRequestListener(geofenceRequestListener)
                .setGeofencingListener(geofenceListener)
                .setGeofences(Collections.singletonList(transportGeofence))
                .build();
        eventBus.post(geofencingRequest);
    }

    private void stopMonitoring()
    {
        // A removal request carries no geofences, only the listener.
        GeofencingRequest2 geofencingRequest = new GeofencingRequest2.Builder()
                .setEventType(2)
                .setGeofencingListener(geofenceListener)
                .build();
        eventBus.post(geofencingRequest);
    }

    private GeofenceData createGeofence(double latitude, double longitude, double radius, boolean dwells)
    {
        GeofenceData.Builder builder = GeofenceData.builder();
        // Stationary geofences use 2 and dwelling ones use 6; the same value sets the transition
        // types, the initial trigger and the monitored transition.
        int transitionType = 2;

        if (dwells)
        {
            transitionType = 6;
            // Casting to int drops any fractional part of the dwell time.
            builder.setLoiteringDelay((int) predictorConfig.getTransitGeofenceDwellTime());
        }
        // Each kind has a fixed request id, so a new geofence of the same kind reuses its id;
        // expiry is elapsedRealtime plus the configured geofence duration.
        return builder
                .setRequestId(dwells ? "visits_predictor_dwell_geofence_id" : "visits_predictor_geofence_id")
                .setLatitude(latitude)
                .setLongitude(longitude)
                .setRadius(radius)
                .setExpirationDate(SystemClock.elapsedRealtime() + predictorConfig.getGeofenceDuration())
                .setTransitionTypes(transitionType)
                .setInitialTrigger(transitionType)
                .setMonitoredTransition(transitionType)
                .setResponsivenessDelay(predictorConfig.getResponsivenessDelay())
                .build();
    }

    private float computeRadius()
    {
        float radiusMeters;
        if (accuracyAdjusted)
        {
            float speed = sensorStore.getSpeed();
            // A speed of 15 gives 30, then capped by the stationary max radius; a speed of 0 or
            // less falls back to the stationary radius, still capped.
            float adjustedRadius = (speed > 0) ? 2 * speed : predictorConfig.getStationaryGeofenceRadius();
            radiusMeters = Math.min(predictorConfig.getStationaryGeofenceMaxRadius(), adjustedRadius);
        }
        else
        {
            radiusMeters = predictorConfig.getStationaryGeofenceRadius();
        }
        // Every computed radius, enlarged or not, is written to the SensorStore.
        sensorStore.setRadius(radiusMeters);
        return radiusMeters;
    }

    private boolean isStopEvent(@NonNull MovingStateUpdateEvent event)
    {
        if (event.getState() == 2)
        {
            Fingerprint lastReading = event.getCurrentFingerprint();
            // A state 2 event counts as a stop only when it lacks a fingerprint or GPS scan;
            // otherwise it becomes a stationary geofence.
            return (lastReading == null || lastReading.getGpsScan() == null);
        }
        return false;
    }

    private void onGeofenceEvent(GeofencingEventWrapper event)
    {
        // The wake-up trigger is posted for every event, including a null one, before any check.
        eventBus.post(new WakeUpTriggerEvent("geofence",
                timeProvider.getCurrentTime()));
        // Only a geofence event with transition type 2 while the stored mode is 2 sets the flag;
        // it takes effect at the next requestGeofence.
        if (sensorStore.getMode() == 2 && event != null
                && event.getTransitionType() == 2)
        {
            accuracyAdjusted = true; // increase radius size
        }
    }

    private void onLocationChanged(Location location)
    {
        if (location != null)
        {
            // Only latitude and longitude are copied; the fix's time and accuracy are dropped.
            GpsFix gpsFix = new GpsFix.GpsFixBuilder()
                    .setLatitude(location.getLatitude())
                    .setLongitude(location.getLongitude())
                    .build();
            requestGeofence(gpsFix);
        }
    }

    private void onSettingsChanged(VisitPredictionConfig settings)
    {
        // Equal settings are ignored; new ones rebuild the stationary geofence around lastLocation
        // when the stored mode is 2.
        if (!this.predictorConfig.equals(settings))
        {
            this.predictorConfig = settings;
            refreshGeofence();
        }
    }

    private void refreshGeofence()
    {
        if (sensorStore.getMode() == 2 && lastLocation != null)
        {
            requestGeofence(lastLocation);
        }
    }

    @VisibleForTesting
    boolean isSupported()
    {
        return GeofencingSupport.isGeofencingSupported(CoreContext.getContext());
    }

    @VisibleForTesting
    boolean isPredictorEnabled()
    {
        return predictorConfig.isTransitGeofenceEnabled();
    }

    @VisibleForTesting
    boolean isMeaningfulTimeEnabled()
    {
        return predictorConfig.isStationaryGeofenceEnabled();
    }

    @NonNull
    private VisitPredictionConfig createSettings()
    {
        final VisitManagerConfig visitManagerConfig = SdkComponents.getLocationSettingsInstance().getVisitManagerConfig();
        // Without a visit manager config, a default VisitPredictionConfig is used, so
        // predictorConfig is never null.
        return visitManagerConfig != null ? visitManagerConfig.getVisitPredictionConfig() : new VisitPredictionConfig();
    }

    private void onLimitedModeChanged(LimitedModeEvent event)
    {
        if (event.isLimited())
        {
            stopMonitoring();
            // Limited mode removes geofences and stops state events, while the settings, geofence
            // and limited mode listeners stay subscribed.
            eventBus.unsubscribe(MovingStateUpdateEvent.class, recognitionListener);
        }
        else
        {
            eventBus.subscribe(MovingStateUpdateEvent.class, recognitionListener);
        }
    }
}
